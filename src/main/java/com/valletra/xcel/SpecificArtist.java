/*
 * Shows the tracks of the artist named in the launching intent's "artist" extra and controls their
 * playback through the AudioPlayer service, with a mini now-playing bar. Once storage permission
 * is held, the tracks are loaded into all_audioList, copied and shuffled into all_shuffledlist,
 * and listed by SpecificArtistAdapter. playAudio puts an activeAudio parcel in activeAudioBundle.
 * If the service is unbound it is launched with that bundle and bound; otherwise the bundle is
 * broadcast as PlayNewAudio. onServiceBounded hands both lists to the player and fills the bar,
 * two receivers react to new-audio and shake broadcasts, and a Handler polls the player every 100
 * ms for the progress bar.
 */
package com.valletra.xcel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class SpecificArtist extends ServiceMediator {
    STORAGE mDB;
    Intent artist_intent;
    /**
     * The chosen track's index in each list and the list size, which arrangeData writes to
     * SharedPreferences.
     */
    int unshuffledINDEX,shuffledINDEX,songs_count,count;
    boolean serviceBound=false;
    /**
     * isSendQueue is true once the queue has been sent or is due on bind, and onStop clears it.
     * insertedQueue is set when next, previous or play/pause has to start the service itself, so
     * onServiceBounded starts GetAllQueues. isHandlerCalled is true once polling has started and
     * guards each removeCallbacks; nothing sets it back to false.
     */
    boolean isServiceRunning =false,isSendQueue=false,insertedQueue=false,isHandlerCalled=false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    private List<Audio> all_audioList,all_shuffledlist;
    private AudioPlayer Mplayer;
    Intent playerIntent;
    private Context context;
    private ConstraintLayout background;
    ImageView artist_image;
    ImageButton option,back_nav,search;
    RecyclerView As_recycler;
    private SpecificArtistAdapter SpecificArtistAdapter;
    TextView artist,title,artist_count,artist_duration;
    Handler mHandler;
    UTILITIES utils;
    private FloatingActionButton actvity_fab;
    CardView activity_header;
    SONG_LIBRARY song_library;

    //Audio handlers
    TextView ominiTitle,ominiArtist;
    ImageView ominiImage;
    ImageButton ominiButton;
    private ConstraintLayout nowPlayingCover;
    ProgressBar ominiProgress;
    private activeAudio audioToPlay;
    activeAudio NOWPLAYINGAUDIO;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Holds the activeAudio to play under the key com.valletra.xcel.aa. arrangeData or
     * getLastAudio fills it, and it goes to LaunchService or into the PlayNewAudio broadcast.
     */
    Bundle activeAudioBundle;
    /**
     * Links the request made in checkPermissions to its branch in onRequestPermissionsResult.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;

    ACTIONS actions;


    /**
     * The lists and bundle are allocated at construction, so they exist before onCreate or any
     * callback reads them.
     */
    public SpecificArtist(){
        all_audioList=new ArrayList<>();
        all_shuffledlist=new ArrayList<>();
        activeAudioBundle=new Bundle();
        count=0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_artist);
        context = this;

        //standard usage
        artist_intent=getIntent();
        preferences=getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE);
        editor=preferences.edit();
        utils=new UTILITIES();
        mHandler=new Handler();
        mDB=new STORAGE(this);
        actions=new ACTIONS(this);
        actions.initActivityInterstitialAd(this,getLocalClassName());

        background=findViewById(R.id.specific_artist_background);
        artist_image=findViewById(R.id.specific_artist_activity_artist_image);
        artist=findViewById(R.id.specific_artist_activity_artist_name);
        artist_count=findViewById(R.id.specific_artist_activity_artist_count);
        artist_duration=findViewById(R.id.specific_artist_activity_artist_duration);
        back_nav=findViewById(R.id.specific_artist_activity_back_nav);
        title=findViewById(R.id.specific_artist_activity_title);
        search=findViewById(R.id.specific_artist_activity_search_btn);
        option=findViewById(R.id.specific_artist_activity_option_btn);

        utils.setBackground(this,background);
        song_library=new SONG_LIBRARY(this);
        actvity_fab=findViewById(R.id.specific_artist_activity_fab);
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));
        activity_header=findViewById(R.id.specific_artist_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));

        nowPlayingCover=findViewById(R.id.now_playing_cover_specific_artist_activity);
        ominiTitle=findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiArtist=findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(this));
        ominiImage=findViewById(R.id.omini_now_playing_albumart);
        ominiButton=findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress =findViewById(R.id.omini_now_playing_progressbar);

        //event listioning
        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playpause();
            }
        });
        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificArtist.this);
            }
        });
        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificArtist.this);
            }
        });
        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificArtist.this);
            }
        });

        actvity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Math.random() is below 1, so the index lies in 0..size-1; for 12 tracks that is
                // 0..11. An empty list has nothing to play.
                if (all_audioList.isEmpty()) return;
                playAudio((int)(Math.random()*all_audioList.size()));
                utils.setShuffle(true,SpecificArtist.this);
            }
        });
        // Swiping right on the bar skips forward and swiping left goes back; each starts the
        // service when it is unbound.
        nowPlayingCover.setOnTouchListener(new SwipeListener(SpecificArtist.this){
            public void onSwipeRight(){
                super.onSwipeRight();
                playNext();
            }
            public void onSwipeLeft(){
                super.onSwipeLeft();
                playPrevious();
            }
        });

        // Runs after every view lookup above, because loading songs fills the header and list, and
        // restoring the last audio fills the mini bar.
        checkPermissions();
        createAll();
        playerIntent=new Intent(this, AudioPlayer.class);
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SpecificArtist.this,SearchAudio.class);
                startActivity(intent);
            }
        });

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu=new PopupMenu(SpecificArtist.this,option);
                popupMenu.inflate(R.menu.main_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.main_popup_settings:
                                Intent intent=new Intent(SpecificArtist.this,SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(SpecificArtist.this);
                                break;
                            case R.id.main_popup_rateus:
                                actions.rateUs(SpecificArtist.this);
                                break;
                            case R.id.main_popup_share:
                                actions.shareApp(SpecificArtist.this);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Stores the player first, because sendQueue and setDataonCreate both use Mplayer. It then
     * sends the queue if playAudio asked before binding, starts GetAllQueues if a skip or
     * play/pause launched the service, and syncs the bar. serviceBound becomes true only after
     * setDataonCreate, which does not read it.
     */
    @Override
    protected void onServiceBounded(AudioPlayer audioPlayer) {
        Mplayer=audioPlayer;
        if(isSendQueue) {
            sendQueue();
        }
        if(insertedQueue){
            startService(new Intent(getApplicationContext(),GetAllQueues.class));
        }
        setDataonCreate();
        serviceBound=true;
    }

    /**
     * Stops the progress loop because updateProgress reads from Mplayer; the player reference
     * itself is kept.
     */
    @Override
    protected void onServiceunBounded() {
        if(isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }

    /**
     * An empty grantResults, from an interrupted request, counts as denied, like a refusal, and
     * only shows a toast. On a grant this does the same as checkPermissions does when the
     * permission is already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSION_REQUEST_CODE:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    getAllSongs();
                    if(!Constants.isServiceRunning){
                        restoreLastAudio();
                    }
                }else{
                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Shows the last played track from STORAGE in the mini bar and leaves it in activeAudioBundle,
     * so a later play/pause or skip that starts the service begins from it. Both callers run it
     * only when Constants.isServiceRunning is false, which keeps setNowPlayingData off its Mplayer
     * branch.
     */
    private void restoreLastAudio(){
        if(preferences.getInt("unshuffledINDEX",-1) != -1){
            getLastAudio("This");
        }
    }

    /**
     * Without READ_EXTERNAL_STORAGE nothing loads until onRequestPermissionsResult reports a
     * grant. If shouldShowRequestPermissionRationale is false, an explaining dialog comes first
     * and the system request runs only from its OK button; Cancel leaves the list empty. If it is
     * true, the request is made at once.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SpecificArtist.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_CODE);
        } else {
            getAllSongs();
            if(!Constants.isServiceRunning){
                restoreLastAudio();
            }
        }
    }
    /**
     * Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Must run after getAllSongs has filled all_audioList, because the count, total duration and
     * adapter are each taken from it here.
     */
    private void initAllSongRecycler(){
        int count=all_audioList.size();
        title.setTextColor(utils.getTextColor(this));
        artist.setText(artist_intent.getStringExtra("artist"));
        artist.setSelected(true);
        artist.setTextColor(utils.getTextColor(this));
        // Zero tracks leaves the count text as the layout set it; exactly one track gets the
        // singular form.
        if(count==1){
            artist_count.setText("1 track");
        }else if(count > 1){
            artist_count.setText(count+" tracks");
        }
        artist_count.setTextColor(utils.getTextColor(this));
        back_nav.setImageDrawable(utils.themeAccentImage(SpecificArtist.this,R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(SpecificArtist.this,R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(SpecificArtist.this,R.drawable.ic_more_vert));
        actvity_fab.setImageDrawable(utils.themeAccentImage(SpecificArtist.this,R.drawable.ic_shuffle_fab));
        // The artist image is always the bundled placeholder with rounded corners; on error the
        // same placeholder is requested again, without a callback.
        Picasso.with(context)
                .load(R.drawable.placeholder)
                .fit()
                .transform(new RoundedCornersTransformation(7,5))
                .into(artist_image, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(context).load(R.drawable.placeholder).fit().transform(new RoundedCornersTransformation(7,5)).into(artist_image);
                    }
                });
        // Sums durations in whatever unit Audio.getDuration uses and passes the total to
        // convertTimerString; tracks of 180000, 200000 and 220000 give 600000.
        long dur=0;
        for(Audio audio:all_audioList){
            dur=dur+audio.getDuration();
        }
        artist_duration.setTextColor(utils.getSubTextColor(this));
        artist_duration.setText(utils.convertTimerString(dur));
        As_recycler=findViewById(R.id.specific_artist_recycler);
        As_recycler.setLayoutManager(new LinearLayoutManager(context));
        SpecificArtistAdapter=new SpecificArtistAdapter(this,all_audioList);
        As_recycler.setAdapter(SpecificArtistAdapter);
    }

    /**
     * Prepends the artist's tracks to all_audioList, then rebuilds the shuffled copy and the
     * screen. The shuffle must follow the load so that both lists hold the same tracks, which
     * arrangeData relies on.
     */
    public void getAllSongs(){
        all_audioList.addAll(0,song_library.getSpecificArtist(this,artist_intent.getStringExtra("artist")));
        shuffleSongs();
        initAllSongRecycler();
    }

    /**
     * Clears first so repeated calls do not double the list; the result holds the same tracks as
     * all_audioList in random order.
     */
    public void shuffleSongs(){
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0,all_audioList);
        Collections.shuffle(all_shuffledlist);
    }

    /**
     * audioIndex indexes all_audioList and must lie in 0..size-1.
     */
    public void playAudio(int audioIndex) {
        // Cancels the pending tick, so polling restarted for the new track does not run beside the
        // old chain.
        if(isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
        arrangeData((all_audioList.get(audioIndex)));
        // Unbound: setting isSendQueue makes onServiceBounded send the queue, and the service
        // starts with the bundle just built.
        if(!serviceBound){
            isSendQueue=true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        }
        else{
            // Bound: the queue goes once per isSendQueue cycle, then PlayNewAudio carries the
            // bundle to the running player.
            if(!isSendQueue) {
                sendQueue();
                isSendQueue=true;
            }
            Intent broadcast =new Intent("com.valletra.xcel.PlayNewAudio");
            broadcast.putExtras(activeAudioBundle);
            sendBroadcast(broadcast);
        }
    }
    /**
     * Publishes the two lists by reference through static Constants fields, so later changes to
     * either list are also seen through Constants. Mplayer is set on both callers' paths before
     * this runs.
     */
    private void sendQueue(){
        Constants.unshuffledQueue=all_audioList;
        Constants.shuffledQueue=all_shuffledlist;
        Mplayer.setSongs();
    }

    /**
     * Finds the track in both lists with indexOf, which returns the first equal element, and moves
     * it to the front of the shuffled list so shuffled playback begins with it. With shuffled [C,
     * A, B] and A chosen, shuffledINDEX is 1, the list becomes [A, C, B], and shuffledINDEX
     * becomes 0. A track missing from all_shuffledlist would give -1 and make get throw.
     */
    private void arrangeData(Audio audio){
        unshuffledINDEX=all_audioList.indexOf(audio);
        shuffledINDEX=all_shuffledlist.indexOf(audio);
        Audio moved = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0,moved);
        shuffledINDEX=0;
        songs_count=all_audioList.size();

        // These keys are read back elsewhere; restoreLastAudio treats a stored unshuffledINDEX of -1 as
        // nothing played yet.
        editor.putInt("unshuffledINDEX",unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX",shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount",songs_count);
        editor.apply();

        // Copies the fields the player needs into a new activeAudio and stores it under
        // com.valletra.xcel.aa, replacing any earlier track in the bundle.
        Long id=audio.getId();
        String audioPath=audio.getPath();
        String audioTitle=audio.getTitle();
        String artist=audio.getArtist();
        Long album_id=audio.getAlbum_id();
        Long duration=audio.getDuration();
        audioToPlay=new activeAudio();
        audioToPlay.setId(id);
        audioToPlay.setPath(audioPath);
        audioToPlay.setTitle(audioTitle);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(duration);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",audioToPlay);
    }

    /**
     * Bound: the player skips itself. Unbound: the service starts with whatever activeAudioBundle
     * holds, from restoreLastAudio or the last arrangeData, and insertedQueue makes
     * onServiceBounded start GetAllQueues.
     */
    private void playNext(){
        if(serviceBound){
            Mplayer.skipToNext();
        }
        else{
            insertedQueue=true;
            LaunchService(activeAudioBundle);
            super.bindService();
        }
    }
    /**
     * When unbound, getLastAudio("getPrevious") must run before LaunchService, so the bundle
     * already holds the track STORAGE returns for that argument.
     */
    private void playPrevious(){
        if(serviceBound){
            Mplayer.skipToPrevious();
        }
        else{
            insertedQueue=true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            super.bindService();
        }
    }
    /**
     * When bound, toggles the player and swaps the button icon, tinted from the album art; pausing
     * stops the progress loop and resuming restarts it. The tint needs NOWPLAYINGAUDIO, which
     * setNowPlayingData sets. When unbound, starting the service replaces resume.
     */
    private void playpause(){
        if(serviceBound){
            if(Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow);
                if(isHandlerCalled){
                    mHandler.removeCallbacks(updateProgress);
                }
            }
            else {
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause);
                updateProgressbar();
            }
        }
        else{
            insertedQueue=true;
            LaunchService(activeAudioBundle);
            super.bindService();
        }
    }

    private void register_newAudioReciever() {
        IntentFilter intentFilter=new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio,intentFilter);
    }

    /**
     * Shows the track in the mini bar and keeps it as NOWPLAYINGAUDIO for playpause and
     * setDataonCreate.
     */
    private void setNowPlayingData(activeAudio activeAudio){
        NOWPLAYINGAUDIO=activeAudio;
        ominiTitle.setText(activeAudio.title);
        ominiArtist.setText(activeAudio.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);
        utils.dynamicProgressColor(this,utils.albumArt(SpecificArtist.this,NOWPLAYINGAUDIO.album_id),ominiProgress);
        utils.fabdynamicAccentImage(this,utils.albumArt(this, NOWPLAYINGAUDIO.album_id), actvity_fab, R.drawable.ic_shuffle_fab);

        // Mplayer is consulted only when Constants.isServiceRunning is true; a running but paused
        // track leaves the button icon untouched here. When dynamicAccentImage returns false, the
        // plain accent icon, fab image and progress colour are used.
        if(Constants.isServiceRunning){
            if(Mplayer.musicIsPlaying()) {
                if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause)) {
                    ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                    utils.setProgressColor(this,ominiProgress);
                }
            }
        }else {
            if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)) {
                ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                utils.setProgressColor(this,ominiProgress);
            }
        }

        //getAlbumArt
        if(activeAudio.album_id !=null) {
            Uri albumUri=ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),activeAudio.album_id);
            Picasso.with(this)
                    .load(albumUri)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(SpecificArtist.this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);
                        }
                    });
        }else{
            Picasso.with(this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);
            nowPlayingCover.setVisibility(View.GONE);
        }
    }
    private BroadcastReceiver newAudio=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            // Reads the track from the new_audio extra, refreshes the bar and restarts progress
            // polling.
            activeAudio audio=intent.getParcelableExtra("new_audio");
            setNowPlayingData(audio);
            updateProgressbar();
        }
    };

    /**
     * Polls the player by reposting itself every 100 ms. Once the computed progress reaches 100 it
     * stops without setting it, so the last value shown is the final one below 100.
     */
    private Runnable updateProgress=new Runnable() {
        @Override
        public void run() {
            Long totalDur=Mplayer.totalDur();
            Long currDur=Mplayer.currDur();
            int progress=utils.convertDurtoProgress(currDur,totalDur);
            if(progress < 100) {
                ominiProgress.setProgress(progress);
                mHandler.postDelayed(updateProgress,100);
            }
            else{
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    /**
     * The first tick comes after 100 ms. Calling this while a tick is pending adds a second chain,
     * unless the pending one was removed first, as playAudio, nextORprev and the pause branch do.
     */
    private void updateProgressbar(){
        mHandler.postDelayed(updateProgress,100);
        isHandlerCalled=true;
    }
    private BroadcastReceiver nextORprev=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the pending tick is cancelled; polling restarts the next time updateProgressbar
            // runs, for example from the newAudio receiver.
            if(isHandlerCalled){
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    private void register_nextOrprev(){
        IntentFilter intentFilter=new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev,intentFilter);
    }

    /**
     * Syncs the bar with a service that is already running: a playing track starts polling, while
     * a paused one gets a single progress value and the play icon. With no running service the bar
     * keeps what restoreLastAudio or the layout gave it.
     */
    private void setDataonCreate(){
        if(Constants.isServiceRunning){
            setNowPlayingData(Mplayer.playingAudio());
            if(Mplayer.musicIsPlaying()){
                updateProgressbar();
            }
            else{
                Long totalDur=Mplayer.totalDur();
                Long currDur=Mplayer.currDur();
                int progress=utils.convertDurtoProgress(currDur,totalDur);
                ominiProgress.setProgress(progress);
                if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)) {
                    ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                    utils.setProgressColor(this,ominiProgress);
                }
            }
        }
    }

    /**
     * The from argument is passed to STORAGE.getLastPlayedAudio unchanged. The result replaces the
     * bundle's track so the next LaunchService starts with it, and it is shown in the bar.
     */
    private void getLastAudio(String from){
        activeAudio activeAudio=mDB.getLastPlayedAudio(from,this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",activeAudio);
        setNowPlayingData(activeAudio);
    }

    /**
     * i indexes all_audioList. The shuffled list must be updated first, because it finds the track
     * through all_audioList.get(i). Removing one of two tracks shows "1 track"; removing the only
     * track shows "0 tracks".
     */
    public void deleteAudioFromArray(int i){
        all_shuffledlist.remove(all_audioList.get(i));
        all_audioList.remove(i);
        SpecificArtistAdapter.notifyDataSetChanged();
        artist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
    }
    /**
     * Every receiver registered here must be unregistered once; createAll and destroyAll keep the
     * two calls paired through receiversRegistered.
     */
    private void registerRecievers(){
        register_newAudioReciever();
        register_nextOrprev();
    }
    private void unRegisterRecievers(){
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }

    private void createAll(){
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }
    /**
     * Unregisters both receivers and stops polling. It relies on createAll having registered them,
     * which onResume ensures before any onStop.
     */
    private void destroyAll(){
        unRegisterRecievers();
        receiversRegistered = false;
        if(isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
    }

    /**
     * Registers the receivers again after onStop removed them; on the first resume after onCreate
     * the flag makes this do nothing.
     */
    @Override
    protected void onResume() {
        createAll();
        super.onResume();
    }

    /**
     * Clearing isSendQueue makes the next playAudio on a bound service send the queue again before
     * broadcasting.
     */
    @Override
    protected void onStop() {
        destroyAll();
        isSendQueue=false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
