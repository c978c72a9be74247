/*
 * Shows the tracks of one playlist, picked by the "playlist" id extra, and controls playback
 * through the AudioPlayer service that ServiceMediator binds. Once read-storage permission is
 * held, getAllSongs loads the tracks, builds a shuffled copy and fills the header and
 * RecyclerView. Picking a track runs arrangeData, which saves indices to preferences and packs the
 * track into activeAudioBundle. That bundle then either starts and binds the service or goes out
 * in a PlayNewAudio broadcast. onServiceBounded hands over the queues when isSendQueue is set and
 * fills the now-playing strip, which the NEWAUDIO receiver and the updateProgress loop keep
 * current. Receivers are registered in onCreate and onResume and removed in onStop.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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

/**
 * onServiceBounded and onServiceunBounded override ServiceMediator callbacks, which report the
 * bound AudioPlayer and its loss.
 */
public class SpecificPlaylist extends ServiceMediator {
    /**
     * Created on the UI thread in onCreate, so updateProgress runs there and may touch views
     * directly.
     */
    Handler mHandler;
    Intent playlist_intent;
    ImageView playlist_image;
    TextView playlist,playlist_count,playlist_duration,title;
    private Context context;
    ImageButton back_nav,search,option;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request sent by
     * checkPermissions.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;
    private FloatingActionButton actvity_fab;
    ACTIONS actions;
    Intent playerIntent;
    RecyclerView As_recycler;
    CardView activity_header;
    UTILITIES utils;
    SONG_LIBRARY song_library;
    STORAGE mDB;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Set only at the end of onServiceBounded and cleared in onServiceunBounded; every direct
     * Mplayer call in the playback methods is gated on it.
     */
    boolean serviceBound = false;
    boolean isServiceRunning = false;
    /**
     * True once the queues have been, or must be, handed to the service; onServiceBounded sends
     * them when it is set, and onStop clears it so the next pick resends them.
     */
    boolean isSendQueue = false;
    /**
     * Set when next, previous or play/pause start the service without a fresh pick;
     * onServiceBounded then also starts the GetAllQueues service.
     */
    boolean insertedQueue = false;
    /**
     * Set by the first updateProgressbar and never cleared, so it only tells whether
     * updateProgress may be pending before removeCallbacks is called.
     */
    boolean isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    /**
     * Tracks in playlist order; list positions from the adapter index into this list.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    /**
     * Holds the same tracks as all_audioList in random order; arrangeData moves the picked track
     * to its head.
     */
    private List<Audio> all_shuffledlist = new ArrayList<>();

    private SpecificPlaylistAdapter SpecificPlaylistAdapter;
    /**
     * Written to preferences by arrangeData each time a track is picked.
     */
    int unshuffledINDEX,shuffledINDEX,songs_count;
    private ConstraintLayout nowPlayingCover;
    TextView ominiTitle,ominiArtist;
    ImageView ominiImage;
    ProgressBar ominiProgress;
    ImageButton ominiButton;
    int count=0;
    private ConstraintLayout background;
    private activeAudio audioToPlay;
    /**
     * Last track shown in the strip; its album_id drives the dynamic colours in playpause and
     * setDataonCreate, so it must be set before those run.
     */
    activeAudio NOWPLAYINGAUDIO;
    /**
     * Carries the track to play under "com.valletra.xcel.aa"; filled by arrangeData or
     * getLastAudio and passed to LaunchService or the PlayNewAudio broadcast.
     */
    Bundle activeAudioBundle = new Bundle();
    private AudioPlayer Mplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_playlist);
        context = this;

        playlist_intent = getIntent();
        // The same "MyPref" file holds the playback indices that arrangeData writes and restoreLastAudio
        // reads.
        preferences = getApplicationContext().getSharedPreferences("MyPref",    Context.MODE_PRIVATE);
        // One editor is kept for the activity's lifetime and reused by arrangeData.
        editor = preferences.edit();
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB =new STORAGE(this);
        actions = new ACTIONS(this);
        actions.initActivityInterstitialAd(this,getLocalClassName());
        background = findViewById(R.id.specific_playlist_background);
        //playlist header widgets
        playlist_image = findViewById(R.id.specific_playlist_activity_playlist_image);
        playlist = findViewById(R.id.specific_playlist_activity_playlist_name);
        playlist_count = findViewById(R.id.specific_playlist_activity_playlist_count);
        playlist_duration = findViewById(R.id.specific_playlist_activity_playlist_duration);
        back_nav = findViewById(R.id.specific_playlist_activity_back_nav);
        title = findViewById(R.id.specific_playlist_activity_title);
        search = findViewById(R.id.specific_playlist_activity_search_btn);
        option = findViewById(R.id.specific_playlist_activity_option_btn);
        utils.setBackground(SpecificPlaylist.this,background);
        song_library = new SONG_LIBRARY(this);
        actvity_fab = findViewById(R.id.specific_playlist_activity_fab);
        // The FAB and header card take the dominant colour from utils before any track colours
        // replace it.
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));
        activity_header = findViewById(R.id.specific_playlist_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));
        //now playing cover
        nowPlayingCover = findViewById(R.id.now_playing_cover_specific_playlist_activity);
        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);
        //clicklisteners for NowPlayingactivity
        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playpause();
            }
        });
        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(SpecificPlaylist.this);
            }
        });
        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(SpecificPlaylist.this);
            }
        });
        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(SpecificPlaylist.this);
            }
        });
        // Shuffle play: with 5 tracks, Math.random() * 5 falls in [0, 5) and truncates to 0–4, so
        // the index is always valid. The early return keeps an empty list from reaching playAudio.
        actvity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int numberOfMusic = all_audioList.size();
                if (numberOfMusic == 0) return;
                int random = (int) (Math.random() * numberOfMusic);
                playAudio(random);
                utils.setShuffle(true,SpecificPlaylist.this);
            }
        });
        // On the now-playing strip, a swipe right plays the next track and a swipe left plays the
        // previous one.
        nowPlayingCover.setOnTouchListener(new SwipeListener(this) {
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
        // When permission is already held, checkPermissions loads the list synchronously, so it is
        // in place before the receivers are registered.
        checkPermissions();
        createAll();
        playerIntent = new Intent(this, AudioPlayer.class);
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SpecificPlaylist.this,SearchAudio.class);
                startActivity(intent);
            }
        });
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(SpecificPlaylist.this,option);
                menu.inflate(R.menu.main_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch(menuItem.getItemId()) {
                            case R.id.main_popup_settings:
                                Intent intent = new Intent(SpecificPlaylist.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(SpecificPlaylist.this);
                                break;
                            case R.id.main_popup_rateus:
                              actions.rateUs(SpecificPlaylist.this);
                                break;
                            case R.id.main_popup_share:
                                actions.shareApp(SpecificPlaylist.this);
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });
    }

    //service binding
    @Override
    protected void onServiceBounded(AudioPlayer player) {
        // Mplayer must be stored first because sendQueue and setDataonCreate both call it.
        Mplayer = player;
        if (isSendQueue){
            sendQueue();
        }
        // Playback was begun from the strip without a pick from this list, so queue rebuilding is
        // left to the GetAllQueues service.
        if (insertedQueue){
            Intent intent = new Intent(getApplicationContext(),GetAllQueues.class);
            startService(intent);
        }
        setDataonCreate();
        // serviceBound turns true only after setDataonCreate; any updateProgress it posts first
        // runs 100 ms later, when the flag is already true.
        serviceBound = true;
    }

    //service unbinding
    @Override
    protected void onServiceunBounded() {
        // Stops the progress loop, since the player can no longer be queried.
        if (isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE: {
                // An empty result array, as when the request is interrupted, is handled like a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Same sequence as the already-granted branch of checkPermissions: load
                        // the list, then restore the last track if no service is running.
                        getAllSongs();
                        if (!Constants.isServiceRunning){
                            restoreLastAudio();
                        }
                } else {
                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    private void restoreLastAudio(){
        //updating activity if database has data
        int unshuffled_Index = preferences.getInt("unshuffledINDEX",-1);
        if(unshuffled_Index != -1){
            getLastAudio("This");
        }
    }
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When shouldShowRequestPermissionRationale returns false, the request is made from
            // the OK button of an explanatory dialog; when it returns true, the request goes out
            // at once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SpecificPlaylist.this,
                                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST_CODE);
                return;
            }
        } else {
                getAllSongs();
            if (!Constants.isServiceRunning){
                restoreLastAudio();
            }
        }
    }

    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SpecificPlaylist.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    private void initAllSongRecycler(){
        // Header and list setup read all_audioList, so getAllSongs must fill it first.
        int count = all_audioList.size();
        //setting header widgets
        title.setTextColor(utils.getTextColor(this));
        playlist.setText(playlist_intent.getStringExtra("name"));
        playlist.setSelected(true);
        playlist.setTextColor(utils.getTextColor(SpecificPlaylist.this));
        // An empty playlist leaves the count text unchanged.
        if (count == 1){
            playlist_count.setText("1 track");
        } else if(count > 1){
            playlist_count.setText(count + " tracks");
        }
        playlist_count.setTextColor(utils.getTextColor(SpecificPlaylist.this));
        back_nav.setImageDrawable(utils.themeAccentImage(this,R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(this,R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(this,R.drawable.ic_more_vert));
        actvity_fab.setImageDrawable(utils.themeAccentImage(this,R.drawable.ic_shuffle_fab));
        // The playlist picture is the rounded placeholder drawable; the error callback loads the
        // same drawable again without a callback.
        Picasso.with(this).load(R.drawable.placeholder).fit().
                transform(new RoundedCornersTransformation(7, 5)).
                into(playlist_image,new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError() {
                        Picasso.with(context).load(R.drawable.placeholder).fit().
                                transform(new RoundedCornersTransformation(7, 5)).
                                into(playlist_image);
                    }
                });
        // Totals every track's duration, e.g. 180000 + 240000 = 420000, before convertTimerString
        // formats it for the header.
        long sumDuration = 0;
        for (Audio audio : all_audioList){
            sumDuration = sumDuration + audio.getDuration();
        }
        playlist_duration.setTextColor(utils.getSubTextColor(SpecificPlaylist.this));
        playlist_duration.setText(utils.convertTimerString(sumDuration));
        As_recycler = findViewById(R.id.specific_playlist_recycler);
        As_recycler.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the live all_audioList, so removals made by the delete methods show
        // after notifyDataSetChanged.
        SpecificPlaylistAdapter = new SpecificPlaylistAdapter(this, all_audioList);
        As_recycler.setAdapter(SpecificPlaylistAdapter);
    }
    /**
     * Hides the FAB when content scrolls down (positive dyConsumed) and shows it again on upward
     * scroll; the constructor ignores its context.
     */
    public class ScrollFABBehaviour extends FloatingActionButton.Behavior {
        public ScrollFABBehaviour(Context context) {
        }
        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

            if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE) {
                fab.hide();
            } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
                fab.show();
            }

        }
    }
    public void getAllSongs(){
        // Tracks come from song_library for the id in the "playlist" extra, or -1 when it is
        // absent, and are inserted at the front of the list.
        all_audioList.addAll(0,song_library.getSpecificPlaylist(this,playlist_intent.getLongExtra("playlist",-1)));
        // The shuffled copy must exist before any pick, because arrangeData looks the track up in
        // it.
        shuffleSongs();
        initAllSongRecycler();
    }
    public void shuffleSongs(){
        // Clearing before copying keeps the shuffled list to exactly the tracks of all_audioList.
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0,all_audioList);
        Collections.shuffle(all_shuffledlist);
    }
    // service controls
    //playing audio from select
    public void playAudio(int selectedIndex) {
        // Stops the loop for the old track before switching.
        if(isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
        //to work with AudioPlayer
        arrangeData(all_audioList.get(selectedIndex));
        // When unbound, the track goes to the service at launch, and isSendQueue makes
        // onServiceBounded send the queues once binding completes. When bound, the queues are sent
        // once per stay in the foreground and the track is broadcast.
        if(!serviceBound) {
            isSendQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        }else{
            if(!isSendQueue){
                sendQueue();
                isSendQueue = true;
            }
            Intent intent = new Intent("com.valletra.xcel.PlayNewAudio");
            intent.putExtras(activeAudioBundle);
            sendBroadcast(intent);
        }
    }
    //for service only
    private void sendQueue(){
        // The service is given these very list objects, not copies. Mplayer must be non-null,
        // which holds because both callers run only after binding.
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;
        Mplayer.setSongs();
    }
    //for service only
    private void arrangeData(Audio passedAudio) {
        // Both lookups use Audio equality; if a track appears twice, the first match wins.
        unshuffledINDEX = all_audioList.indexOf(passedAudio);
        shuffledINDEX = all_shuffledlist.indexOf(passedAudio);

        // Moves the pick to the head of the shuffled order. For example, picking A from [C, A, B]
        // takes index 1 and gives [A, C, B] with shuffledINDEX 0, so shuffled playback starts at
        // the picked track and the rest keep their order.
        Audio moved = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0,moved);
        shuffledINDEX = 0;
        songs_count = all_audioList.size();

        // Stores both indices and the track count; restoreLastAudio later checks "unshuffledINDEX"
        // to decide whether a last track exists.
        editor.putInt("unshuffledINDEX",unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX",shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount",songs_count);
        editor.apply();

        Long LOCALMEDIAID = passedAudio.getId();
        String AUDIOPATH = passedAudio.getPath();
        String AUDIOTITLE = passedAudio.getTitle();
        String AUDIOARTIST = passedAudio.getArtist();
        Long ALBUM_ID =  passedAudio.getAlbum_id();
        Long AUDIODURATION = passedAudio.getDuration();
        //passing to activeaudio
        audioToPlay = new activeAudio();
        audioToPlay.setId(LOCALMEDIAID);
        audioToPlay.setPath(AUDIOPATH);
        audioToPlay.setTitle(AUDIOTITLE);
        audioToPlay.setArtist(AUDIOARTIST);
        audioToPlay.setAlbum_id(ALBUM_ID);
        audioToPlay.setDuration(AUDIODURATION);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",audioToPlay);
    }
    //changing song
    private void playNext(){
        // When unbound, the service is relaunched with whatever activeAudioBundle holds from the
        // last pick or restored track.
        if(serviceBound){
            Mplayer.skipToNext();
        }else{
            insertedQueue = true;
        LaunchService(activeAudioBundle);
        bindService();
        }
    }
    private void playPrevious(){
        if( serviceBound){
            Mplayer.skipToPrevious();
        }else{
            // The stored previous track is loaded into the bundle and strip before the service is
            // launched with it.
            insertedQueue = true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }
    private void playpause(){
        if(serviceBound){
            // Pausing shows the play icon and stops the loop; resuming shows the pause icon and
            // restarts it. Both read NOWPLAYINGAUDIO's album colours.
            if(Mplayer.musicIsPlaying()){
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow);
                if (isHandlerCalled){
                    mHandler.removeCallbacks(updateProgress);
                }
            }else{
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_pause);
                updateProgressbar();
            }
        }else{
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        }
    }
    //get new audio
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            // A new track from the service refreshes the strip and starts progress polling for it.
            activeAudio activeAudio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(activeAudio);
            updateProgressbar();
        }
    };
    private void register_newAudioReciever() {
        //registering reciever for newly started audio
        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio,filter);
    }
    private void setNowPlayingData(activeAudio act_audio) {
        // Stored first, because the colour calls below read its album_id.
        NOWPLAYINGAUDIO = act_audio;
        ominiTitle.setText(act_audio.title);
        ominiArtist.setText(act_audio.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);
        // The progress bar and FAB icon are coloured from the track's album art.
        utils.dynamicProgressColor(this,utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiProgress);
        utils.fabdynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),actvity_fab,R.drawable.ic_shuffle_fab);
        //play/pause icon falls back to accent colours when no dynamic colour is available
        if(Constants.isServiceRunning){
            if(Mplayer.musicIsPlaying()){
                if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_pause)){
                    ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                    utils.setProgressColor(this,ominiProgress);
                }
            }
        }else{
            if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)){
                ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                utils.setProgressColor(this,ominiProgress);
            }
        }
        // Album art is read from the MediaStore albumart content URI with the album id appended,
        // cropped to a circle, with the placeholder used if loading fails. With no album id, the
        // placeholder is loaded and the strip is hidden.
        if(act_audio.album_id != null) {
            Uri art = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), act_audio.album_id);
            Picasso.with(this).
                    load(art).
                    fit().
                    transform(new CropCircleTransformation()).
                    into(ominiImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }
                        @Override
                        public void onError() {
                            Picasso.with(SpecificPlaylist.this).
                                    load(R.drawable.placeholder).
                                    fit().
                                    transform(new CropCircleTransformation()).
                                    into(ominiImage);
                        }
                    });
        } else {
            Picasso.with(this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);
            nowPlayingCover.setVisibility(View.GONE);
        }
    }
    private void updateProgressbar() {
        // The first tick comes after 100 ms, not at once.
        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;
    }
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run()
        {
            // Each tick turns the player's current and total duration into a progress value and
            // reposts itself every 100 ms while that value is below 100. Once it reaches 100, or
            // the service is unbound, the loop stops.
            if (serviceBound){
                Long total = Mplayer.totalDur();
                Long current = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(current,total);
                if(progress < 100){
                    ominiProgress.setProgress(progress);
                    mHandler.postDelayed(updateProgress, 100);
                }else{
                    mHandler.removeCallbacks(updateProgress);
                }
            }
        }
    };
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "DeviceShaken" broadcast only stops the loop; the NEWAUDIO broadcast for the
            // following track restarts it.
            if (isHandlerCalled){
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };
    private void register_nextOrprev() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev,filter);
    }
    private void setDataonCreate(){
        // Runs on each bind. A playing service starts the loop; a paused one gets a single
        // progress update and the play icon.
        if (Constants.isServiceRunning){
            setNowPlayingData(Mplayer.playingAudio());
            if (Mplayer.musicIsPlaying()){
                updateProgressbar();
            } else{
                Long total = Mplayer.totalDur();
                Long current = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(current,total);
                ominiProgress.setProgress(progress);
                if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)){
                    ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab,R.drawable.ic_shuffle_fab,this);
                    utils.setProgressColor(this,ominiProgress);
                }
            }
        }
    }
    private void getLastAudio(String reference){
        // The reference string ("This" or "getPrevious") chooses which stored track mDB returns;
        // it goes into the bundle and the strip.
        activeAudio activeAudio = mDB.getLastPlayedAudio(reference,this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",activeAudio);
        setNowPlayingData(activeAudio);
    }
    public void deleteAudioFromArray(int position) {
        // Only the displayed lists change here. Because of sendQueue, the service's queues may be
        // the same lists and change with them.
        all_shuffledlist.remove(all_audioList.get(position));
        all_audioList.remove(position);
        SpecificPlaylistAdapter.notifyDataSetChanged();
        // The count text is recomputed after removal, e.g. 2 tracks become "1 track".
        playlist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
    }
    private void registerRecievers(){
        //register reciever
        register_newAudioReciever();
        register_nextOrprev();
    }
    private void unRegisterRecievers(){
        //unregister reciever
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }
    private void createAll(){
        // The flag keeps onResume, which follows onCreate, from registering the same receivers
        // twice.
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }
    private void destroyAll(){
        // Clearing the flag lets the next onResume register again.
        unRegisterRecievers();
        receiversRegistered = false;
        if (isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
    }
    @Override
    protected void onResume() {
        // Re-registers the receivers after onStop removed them, so a resumed screen gets new-track
        // broadcasts again.
        createAll();
        super.onResume();
    }
    @Override
    protected void onStop() {
        destroyAll();
        // Clearing this forces the next pick to resend the queues, since the service may have been
        // given other lists while this screen was stopped.
        isSendQueue = false;
        super.onStop();
    }
    public void removeSongFromPlaylist(long id, Context context,final int position){
        // The playlist id comes from the same extra getAllSongs used. ACTIONS carries out the
        // removal from the stored playlist before the local lists are updated.
        long playlistId = playlist_intent.getLongExtra("playlist",-1);
        actions = new ACTIONS(this);
        actions.removeSongFromPlaylistCompleion(this,position,id,playlistId);
        // As in deleteAudioFromArray, the track is removed from the shuffled list before its
        // position is removed from all_audioList.
        all_shuffledlist.remove(all_audioList.get(position));
        all_audioList.remove(position);
        SpecificPlaylistAdapter.notifyDataSetChanged();
        playlist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
        Toast.makeText(this,"Audio removed from playlist",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
