/*
 * Shows the tracks of one album, named by the "album" intent extra, and plays them through the
 * bound AudioPlayer service. After the storage permission is granted, getAllSongs loads the
 * tracks, builds a shuffled copy and fills the header and the list. Playback requests go through
 * arrangeData, which writes the chosen track into activeAudioBundle. The bundle then goes either
 * to a newly launched service or, once bound, to the service by broadcast. Both lists are handed
 * to the service by reference through Constants. A mini now-playing bar is refreshed by broadcasts
 * and by a 100 ms polling Runnable. Receivers are registered in onCreate and onResume and released
 * in onStop.
 */
package com.valletra.xcel;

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

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Relies on the ServiceMediator base for LaunchService, bindService and the bound and unbound
 * hooks overridden below.
 */
public class SpecificAlbum extends ServiceMediator{

    /**
     * Holds the last playing position under "unshuffledINDEX", "shuffledINDEX" and "songsCount",
     * written by arrangeData and checked by restoreLastAudio.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    SONG_LIBRARY song_library;
    UTILITIES utils;
    private SpecificAlbumAdapter specificAlbumAdapter;
    private FloatingActionButton actvity_fab;
    Intent album_intent;
    ImageView album_image;
    TextView album, album_artist, album_count, album_duration,title;
    ImageButton back_nav,search,option;
    ACTIONS actions;
    private ConstraintLayout background;
    RecyclerView As_recycler;
    CardView activity_header;
    private Context context;
    private ConstraintLayout nowPlayingCover;
    TextView ominiTitle, ominiArtist;
    ImageButton ominiButton;
    ImageView ominiImage;
    ProgressBar ominiProgress;
    Intent playerIntent;
    private AudioPlayer Mplayer;
    STORAGE mDB;
    boolean serviceBound = false;
    boolean isServiceRunning=false;
    Handler mHandler;
    /**
     * Position of the current track in each list, as written by arrangeData; shuffledINDEX is
     * always 0 after that call.
     */
    int unshuffledINDEX,shuffledINDEX,songs_count,count;
    /**
     * Built fresh by arrangeData for each track that is played, then stored in activeAudioBundle.
     */
    private activeAudio audioToPlay;
    /**
     * Last track shown in the mini bar; setDataonCreate reads its album_id for the paused icon.
     */
    activeAudio NOWPLAYINGAUDIO;
    /**
     * Album tracks in library order; the adapter, the shuffled copy and Constants.unshuffledQueue
     * all use this same list object.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    private List<Audio> all_shuffledlist = new ArrayList<>();
    /**
     * Carries the track to start under the key "com.valletra.xcel.aa", filled either by
     * arrangeData or by getLastAudio.
     */
    Bundle activeAudioBundle= new Bundle();
    /**
     * The same code is checked in onRequestPermissionsResult to know the answer belongs to this
     * request.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;
    /**
     * isSendQueue asks for the queue to be sent once the service binds, insertedQueue asks for
     * GetAllQueues to be started then, and isHandlerCalled marks that progress polling has been
     * posted at least once.
     */
    boolean isSendQueue = false,insertedQueue=false,isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_album);
        context = this;
        album_intent = getIntent();
        preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);
        actions.initActivityInterstitialAd(this,this.getLocalClassName());
        background =findViewById(R.id.specific_album_background);
        album_image= findViewById(R.id.specific_album_activity_album_image);
        album = findViewById(R.id.specific_album_activity_album_name);
        album_artist = findViewById(R.id.specific_album_activity_album_artist);
        album_count = findViewById(R.id.specific_album_activity_album_count);
        album_duration =  findViewById(R.id.specific_album_activity_album_duration);
        back_nav = findViewById(R.id.specific_album_activity_back_nav);
        title = findViewById(R.id.specific_album_activity_title);
        search= findViewById(R.id.specific_album_activity_search_btn);
        option = findViewById(R.id.specific_album_activity_option_btn);
        utils.setBackground(this,background);
        song_library = new SONG_LIBRARY(this);
        actvity_fab = findViewById(R.id.specific_album_activity_fab);
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));
        activity_header = findViewById(R.id.specific_album_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));
        nowPlayingCover =  findViewById(R.id.now_playing_cover_specific_album_activity);
        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress  = findViewById(R.id.omini_now_playing_progressbar);
        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playpause();
            }
        });
        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificAlbum.this);
            }
        });
        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificAlbum.this);
            }
        });
        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificAlbum.this);
            }
        });
        actvity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = all_audioList.size();
                // With an empty album the shuffle button does nothing.
                if (size == 0) return;
                // Math.random() is below 1.0, so the cast truncates to an index from 0 up to size
                // - 1. The chosen track is then played and shuffle mode switched on.
                int audioIndex = (int) (Math.random() * size);
                playAudio(audioIndex);
                utils.setShuffle(true,SpecificAlbum.this);
            }
        });
        // A right swipe on the mini bar skips forward and a left swipe goes back.
        nowPlayingCover.setOnTouchListener(new SwipeListener(this){
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                playNext();
            }
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                playPrevious();
            }
        });
        // Song loading needs the permission, so with no grant yet the list stays empty until
        // onRequestPermissionsResult runs.
        checkPermissions();
        // Registers the receivers here; the flag set by createAll stops the onResume call that
        // follows from registering them a second time.
        createAll();
        playerIntent =  new Intent(this,AudioPlayer.class);
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search = new Intent(SpecificAlbum.this,SearchAudio.class);
                startActivity(search);
            }
        });
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(SpecificAlbum.this,option);
                popupMenu.inflate(R.menu.main_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {
                            case R.id.main_popup_settings:
                                Intent intent = new Intent(SpecificAlbum.this,SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(SpecificAlbum.this);
                                break;
                            case R.id.main_popup_share:
                                actions.shareApp(SpecificAlbum.this);
                                break;
                            case R.id.main_popup_rateus:
                                actions.rateUs(SpecificAlbum.this);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    protected void onServiceBounded(AudioPlayer Mplayer) {
        this.Mplayer = Mplayer;
        if(isSendQueue)sendQueue();
        if(insertedQueue){
            // Set by playNext, playPrevious or playpause when they had to start the service, so
            // the other queues get loaded as well.
            startService(new Intent(getApplicationContext(), GetAllQueues.class));
        }
        setDataonCreate();
        serviceBound = true;
    }

    @Override
    protected void onServiceunBounded() {
        // Stops polling, because updateProgress reads Mplayer only while serviceBound is true.
        if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
        serviceBound = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // A denial, or an empty result from a cancelled request, leaves the list empty and
                // restores nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAllSongs();
                    // Restoring only while the service is not running keeps setNowPlayingData from
                    // reaching Mplayer, which may still be null here.
                    if(!Constants.isServiceRunning)restoreLastAudio();
                }
                break;
        }
    }
    /**
     * -1 is the default when no position was ever saved, so a first run restores nothing.
     */
    private void restoreLastAudio(){ if(preferences.getInt("unshuffledINDEX",-1) != -1){getLastAudio("This"); }}
    private void checkPermissions() {
        // When the permission is missing and no rationale is due, a dialog is shown first and the
        // request is made from its OK button. When a rationale is due, the request is made at
        // once. In both cases loading waits for the result callback.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.READ_EXTERNAL_STORAGE)){
                showMessageOkCancel("You need to allow access to audio files", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(SpecificAlbum.this,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSION_REQUEST_CODE);
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSION_REQUEST_CODE);
            return;
        } else
        {
            getAllSongs();
            if(!Constants.isServiceRunning)restoreLastAudio();
        }
    }
    /**
     * Cancel has no listener, so it only closes the dialog and the permission stays ungranted.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK",okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Needs at least one track, since the artist, the accent colours and the cover all come from
     * all_audioList.get(0). The count label covers 1 and more than 1; zero never reaches it,
     * because the get(0) calls would throw first.
     */
    private void initAllSongRecycler(){
        int trackCount = all_audioList.size();
        title.setTextColor(utils.getTextColor(this));
        album.setText(album_intent.getStringExtra("album"));
        album.setSelected(true);
        album.setTextColor(utils.getTextColor(this));
        album_artist.setText(all_audioList.get(0).getArtist());
        album_artist.setSelected(true);
        album_artist.setTextColor(utils.getSubTextColor(this));
        if(trackCount == 1 ) album_count.setText("1 track"); else if(trackCount > 1 )album_count.setText(trackCount +" tracks");
        album_count.setTextColor(utils.getTextColor(this));
        // Each header control is tinted from the first track's album art, so all four share one
        // accent.
        utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),back_nav,R.drawable.ic_nav);
        utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),search,R.drawable.ic_search);
        utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),option,R.drawable.ic_more_vert);
        utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),actvity_fab,R.drawable.ic_shuffle_fab);
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),all_audioList.get(0).getAlbum_id());
        // If the album art cannot be loaded, the same rounded transform is applied to the bundled
        // placeholder.
        Picasso.with(context).load(albumArtUri).fit().transform(new RoundedCornersTransformation(7,5)).into(album_image, new Callback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onError() {
                Picasso.with(context).load(R.drawable.placeholder).fit().transform(new RoundedCornersTransformation(7,5)).into(album_image);
            }
        });
        long total_dura = 0;
        // Durations are added in a long, so a long album cannot overflow an int. For example,
        // 180000 and 240000 give 420000 for convertTimerString.
        for(Audio song : all_audioList){ total_dura+=song.getDuration();}
        album_duration.setTextColor(utils.getSubTextColor(this));
        album_duration.setText(utils.convertTimerString(total_dura));
        As_recycler = findViewById(R.id.specific_album_recycler);
        As_recycler.setLayoutManager(new LinearLayoutManager(context));
        specificAlbumAdapter = new SpecificAlbumAdapter(this,all_audioList);
        As_recycler.setAdapter(specificAlbumAdapter);
    }
    public void getAllSongs(){
        // Inserts at index 0 without clearing, so a second call would put the tracks in twice.
        all_audioList.addAll(0,song_library.getSpecificAlbum(this,album_intent.getStringExtra("album")));
        shuffleSongs();
        initAllSongRecycler();
    }
    /**
     * Refills the copy from the current list and shuffles it, so the shuffled order holds the same
     * tracks as all_audioList.
     */
    public void shuffleSongs(){
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0,all_audioList);
        Collections.shuffle(all_shuffledlist);
    }
    /**
     * pos indexes all_audioList. arrangeData must run first so the bundle holds the new track.
     * When unbound, the service is launched with that bundle, and isSendQueue makes
     * onServiceBounded send the queue. When bound, the queue is sent once per activity start and
     * the track goes out by broadcast.
     */
    public void playAudio(int pos){
        // Stops the old polling loop so two loops do not run at once after the track changes.
        if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
        arrangeData(all_audioList.get(pos));
        if (!serviceBound) {
            isSendQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        } else {
            if(!isSendQueue){ sendQueue(); isSendQueue=true;}
            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);
        }
    }
    /**
     * Assigns references, not copies, so later removals in deleteAudioFromArray are also seen
     * through Constants. Mplayer must be set before this runs.
     */
    private void sendQueue(){
        Constants.unshuffledQueue =  all_audioList;
        Constants.shuffledQueue = all_shuffledlist;
        Mplayer.setSongs();
    }
    /**
     * Finds the song in both lists with indexOf, which takes the first equal entry, and moves it
     * to the front of the shuffled list. For example, with a shuffled list [C, A, B] and song A,
     * the index is 1; A is removed and put back at 0, giving [A, C, B] and shuffledINDEX 0.
     */
    private void arrangeData(Audio song)
    {
        unshuffledINDEX = all_audioList.indexOf(song);
        shuffledINDEX = all_shuffledlist.indexOf(song);
        Audio temp = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0,temp);
        shuffledINDEX = 0;
        songs_count = all_audioList.size();
        // These saved values are read back through "unshuffledINDEX" in restoreLastAudio. They must be
        // written before the service starts.
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount", songs_count);
        editor.apply();
        // Only id, path, title, artist, album id and duration are copied into the activeAudio that
        // goes to the service.
        Long songID = song.getId();
        String songPATH = song.getPath();
        String songTITLE = song.getTitle();
        String songARTIST = song.getArtist();
        Long songALBUMID = song.getAlbum_id();
        Long songDURATION = song.getDuration();
        audioToPlay = new activeAudio();
        audioToPlay.setId(songID);
        audioToPlay.setPath(songPATH);
        audioToPlay.setTitle(songTITLE);
        audioToPlay.setArtist(songARTIST);
        audioToPlay.setAlbum_id(songALBUMID);
        audioToPlay.setDuration(songDURATION);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",audioToPlay);
    }
    /**
     * When the service is not bound, this starts it with whatever activeAudioBundle holds instead
     * of skipping, and asks for the queues to be loaded once it binds.
     */
    private void playNext() {
        if(serviceBound)Mplayer.skipToNext();
        else{
            insertedQueue=true;
            LaunchService(activeAudioBundle);
            bindService();
        }
    }
    /**
     * When unbound, the bundle is first refilled from the store with getLastAudio("getPrevious").
     * The service then starts on that track.
     */
    private void playPrevious() {
        if(serviceBound)Mplayer.skipToPrevious();
        else{
            insertedQueue=true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }
    /**
     * The icon follows the player state: pausing shows play and stops polling; resuming shows
     * pause and restarts polling. When unbound, it only starts the service with the current
     * bundle.
     */
    private void playpause(){
        if(serviceBound){
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),ominiButton,R.drawable.ic_play_arrow);
                if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
            } else {
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),ominiButton,R.drawable.ic_pause);
                updateProgressbar();
            }
        } else{
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        }
    }
    /**
     * Listens for "com.valletra.xcel.NEWAUDIO", reads the track from the "new_audio" extra, shows
     * it and restarts progress polling.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio new_audio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(new_audio);
            updateProgressbar();
        }
    };
    private void register_newAudioReciever(){
        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio,filter);
    }
    /**
     * The cover is shown on every call and hidden again when album_id is null. While the service
     * runs, the pause icon is set only if music is playing. When the service is not running,
     * Mplayer is not read and the play icon is used. Colours come from the first album track's
     * art, not from the playing track.
     */
    private void setNowPlayingData(activeAudio Active_Audio){
        NOWPLAYINGAUDIO = Active_Audio;
        ominiTitle.setText(Active_Audio.title);
        ominiArtist.setText(Active_Audio.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);
        utils.dynamicProgressColor(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),ominiProgress);
        if(Constants.isServiceRunning){
            if(Mplayer.musicIsPlaying()){
                // dynamicAccentImage returning false triggers the fallback: a plain accent icon,
                // the shuffle button restyled and the default progress colour.
                if(!utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),ominiButton,R.drawable.ic_pause)){
                    ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                    utils.setProgressColor(this,ominiProgress);
                }
            }}else{
                if(!utils.dynamicAccentImage(this, utils.albumArt(this,all_audioList.get(0).getAlbum_id()),ominiButton,R.drawable.ic_play_arrow)){
                    ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                    utils.setProgressColor(this,ominiProgress);
                }
            }
        // A null album_id gets the circular placeholder, and the mini bar is hidden.
        if(Active_Audio.album_id != null){
            Uri artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), Active_Audio.album_id);
            Picasso.with(this).load(artUri).fit().transform(new CropCircleTransformation()).into(ominiImage, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {
                    Picasso.with(SpecificAlbum.this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);
                }
            });
        }
        else{
            Picasso.with(this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);
            nowPlayingCover.setVisibility(View.GONE);
        }
    }
    /**
     * Sets isHandlerCalled so later paths know there may be a pending callback to remove.
     */
    private void updateProgressbar(){
        mHandler.postDelayed(updateProgress,100);
        isHandlerCalled = true;
    }
    /**
     * Reposts itself every 100 ms while bound and while the value from convertDurtoProgress stays
     * below 100. Once it reaches 100 or more, or the service is unbound, the loop ends until
     * updateProgressbar is called again.
     */
    private Runnable updateProgress= new Runnable() {
        @Override
        public void run() {
            if(serviceBound){
                Long total_duration = Mplayer.totalDur();
                Long current_position = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(current_position,total_duration);
                if(progress<100){
                    ominiProgress.setProgress(progress);
                    mHandler.postDelayed(updateProgress,100);
                }
                else{
                    mHandler.removeCallbacks(updateProgress);
                }
            }
        }
    };
    /**
     * Listens for "com.valletra.xcel.DeviceShaken"; the receiver only stops polling, and the
     * NEWAUDIO broadcast for the next track restarts it.
     */
    private void register_nextOrprev() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filter);
    }
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
        }
    };
    /**
     * Runs on each bind. If the service is playing, it starts polling. If paused, it sets the
     * progress bar once and shows the play icon, using NOWPLAYINGAUDIO that setNowPlayingData has
     * just set. With no running service the bar is left unchanged.
     */
    private void setDataonCreate(){
        if(Constants.isServiceRunning){
            setNowPlayingData(Mplayer.playingAudio());
            if(Mplayer.musicIsPlaying())updateProgressbar();
            else{
                Long total_duration = Mplayer.totalDur();
                Long current_position = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(current_position,total_duration);
                ominiProgress.setProgress(progress);
                if(!utils.dynamicAccentImage(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)){
                    ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                    utils.setProgressColor(this,ominiProgress);
                }
            }}
    }
    /**
     * fromFunction is passed to the store as given. The returned track both fills the launch
     * bundle and is shown in the mini bar.
     */
    private void getLastAudio(String fromFunction) {
        activeAudio last_played = mDB.getLastPlayedAudio(fromFunction,this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",last_played);
        setNowPlayingData(last_played);
    }
    /**
     * The shuffled copy is updated first, by object, while the index still points at the track
     * being removed. Removing by index first would drop the wrong entry from the shuffled list.
     * When the last track is removed the label reads "0 tracks".
     */
    public void deleteAudioFromArray(int index){
        all_shuffledlist.remove(all_audioList.get(index));
        all_audioList.remove(index);
        specificAlbumAdapter.notifyDataSetChanged();
        album_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
    }
    private void registerRecievers(){
        register_newAudioReciever();
        register_nextOrprev();
    }
    private void unRegisterRecievers(){
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }
    /**
     * The flag stays true after the first call, so repeated onResume calls do not register the
     * same receivers again.
     */
    private void createAll(){
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }
    /**
     * Unregisters unconditionally, so it must follow a createAll; onStop fits that order, because
     * onCreate and onResume always run first.
     */
    private void destroyAll(){
        unRegisterRecievers();
        receiversRegistered = false;
        if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
    }
    @Override
    protected void onResume() {
        // Registers again after an onStop; called before super so the receivers exist as the
        // activity returns to the foreground.
        createAll();
        super.onResume();
    }
    @Override
    protected void onStop() {
        destroyAll();
        // Resets the flag so the first playAudio after a restart sends the queue to the service
        // again.
        isSendQueue = false;
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
