/*
 * Shows the most recently added songs in a list and drives a mini player that talks to the
 * AudioPlayer service. getAllSongs loads the songs on a background task into all_audioList and a
 * shuffled copy, then initAllSongRecycler fills the count, duration and RecyclerView. Picking a
 * song goes through playAudio and arrangeData, which build activeAudioBundle and save the indices.
 * The song is then either handed to a newly launched and bound service or broadcast to the bound
 * one. NEWAUDIO broadcasts refresh the mini player through setNowPlayingData, and the
 * updateProgress runnable polls the service every 100 ms while music plays. Receivers are
 * registered in onCreate or onResume and unregistered in onStop, with receiversRegistered
 * preventing a second registration.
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
import android.os.AsyncTask;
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

import androidx.annotation.NonNull;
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

/**
 * This Activity shows the list of last added songs
 * It also hides and shows the floating button while the list scrolls
 * This activity has a mini player that shows info of the currently playing song
 * It also has a search button
 */
public class LastAddedActivity extends ServiceMediator
{
    ImageButton back_nav , search ,  option , ominiButton;
    RecyclerView As_recycler;
    private FloatingActionButton actvity_fab ;
    private ConstraintLayout background , nowPlayingCover;
    CardView activity_header;
    TextView title , playlist , playlist_count , playlist_duration , ominiTitle , ominiArtist;
    /**
     * Source of the last-added song list read in getAllSongs.
     */
    SONG_LIBRARY song_library;
    private Context context;
    UTILITIES utils;
    private LastAddedActivityAdapter LastAddedActivityAdapter;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    STORAGE mDB;
    ACTIONS actions;
    /**
     * Parcelable built by arrangeData for the song about to play; it is stored in
     * activeAudioBundle.
     */
    private activeAudio audioToPlay;
    /**
     * Track currently shown in the mini player, set only by setNowPlayingData; playpause and
     * setDataonCreate read its album_id for tinting, so they need it set first.
     */
    activeAudio NOWPLAYINGAUDIO;
    ProgressBar ominiProgress;
    ImageView ominiImage;
    /**
     * Bound service instance; null until onServiceBounded runs, which is why newAudio returns
     * early while it is null.
     */
    private AudioPlayer Mplayer;
    Intent playerIntent;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request made by
     * checkPermissions.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;
    ProgressBar loader;
    /**
     * Display order of the list and the reference for unshuffledINDEX; the adapter and
     * Constants.unshuffledQueue are given this same list object.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    /**
     * Same songs as all_audioList in random order; arrangeData moves the chosen song to its front.
     */
    private List<Audio> all_shuffledlist = new ArrayList<>();
    int unshuffledINDEX, shuffledINDEX, songs_count;
    /**
     * isSendQueue marks that the queue must be, or already was, handed to the service;
     * insertedQueue marks a launch from the mini player; isHandlerCalled marks that updateProgress
     * may be pending.
     */
    boolean serviceBound = false, isServiceRunning = false, isSendQueue = false, insertedQueue = false, isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    int count = 0;
    Handler mHandler ;
    /**
     * Holds the song to play under the key "com.valletra.xcel.aa"; it is passed both to
     * LaunchService and to the PlayNewAudio broadcast.
     */
    Bundle activeAudioBundle = new Bundle();

    /**
     * Wires views, theme colours and listeners, then asks for storage access, which may start
     * loading songs, and registers the broadcast receivers through createAll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_added);

        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();
        utils = new UTILITIES();
        mHandler = new Handler() ;
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);

        loader = findViewById(R.id.all_last_added_activity_loader) ;
        background = findViewById(R.id.all_last_added_background) ;
        playlist = findViewById(R.id.all_last_added_activity_playlist_name) ;
        playlist_count = findViewById(R.id.all_last_added_activity_playlist_count) ;
        playlist_duration = findViewById(R.id.all_last_added_activity_playlist_duration) ;
        back_nav = findViewById(R.id.all_last_added_activity_back_nav) ;
        title = findViewById(R.id.all_last_added_activity_title) ;
        search = findViewById(R.id.all_last_added_activity_search_btn) ;
        option = findViewById(R.id.all_last_added_activity_option_btn) ;
        song_library = new SONG_LIBRARY(this);
        actvity_fab = findViewById(R.id.all_last_added_activity_fab);
        actvity_fab.setImageDrawable(utils.accentImage(this,R.drawable.ic_shuffle_fab));
        activity_header = findViewById(R.id.all_last_added_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));
        /// Mini Player
        nowPlayingCover = findViewById(R.id.now_playing_cover_all_last_added_activity);
        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);

        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);
        // In the mini player the button toggles playback, while the title, artist and art all open
        // the now-playing screen.
        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playpause();
            }
        });
        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(LastAddedActivity.this);
            }
        });
        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(LastAddedActivity.this);
            }
        });
        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(LastAddedActivity.this);
            }
        });
        /// End of Mini Player
        title.setTextColor(utils.getTextColor(this));
        playlist.setText("Last added");
        playlist.setSelected(true);
        playlist.setTextColor(utils.getTextColor(this));
        playlist_count.setTextColor(utils.getTextColor(this));
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back_nav.setImageDrawable(utils.themeAccentImage(this,R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(this,R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(this,R.drawable.ic_more_vert));
        actvity_fab.setImageDrawable(utils.themeAccentImage(this , R.drawable.ic_shuffle_fab));
        // Swiping the mini player right skips forward and swiping left goes back, even when no
        // service is bound yet.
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

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LastAddedActivity.this, SearchAudio.class);
                startActivity(intent);
            }
        });

        // The popup returns true for every item, including ids that none of the cases match.
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(LastAddedActivity.this, option);
                popupMenu.inflate(R.menu.main_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.main_popup_settings: {
                                Intent intent = new Intent(LastAddedActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case R.id.main_popup_feedback: {
                                actions.sendFeedBack(LastAddedActivity.this);
                                break;
                            }
                            case R.id.main_popup_share: {
                                actions.shareApp(LastAddedActivity.this);
                                break;
                            }
                            case R.id.main_popup_rateus: {
                                actions.rateUs(LastAddedActivity.this);
                                break;
                            }
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


        // Permission handling comes before receiver registration; the receivers do not depend on
        // the song list.
        checkPermissions();
        createAll();
        playerIntent = new Intent(this, AudioPlayer.class);
    }

    /**
     * Hook that receives the bound service. A pending queue from playAudio is sent first. Then, if
     * the service was launched from the mini player, GetAllQueues is started. Finally the mini
     * player is synced. serviceBound becomes true only at the end, but updateProgress first runs
     * 100 ms later, so it already sees the flag.
     */
    @Override
    protected void onServiceBounded(AudioPlayer audioService) {
        Mplayer = audioService;
        if (isSendQueue) {
            sendQueue();
        }
        if (insertedQueue) {
            Intent intent = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(intent);

        }
        setDataonCreate();
        serviceBound = true;
    }

    /**
     * Stops progress polling; Mplayer keeps its old reference, so code paths must check
     * serviceBound rather than null.
     */
    @Override
    protected void onServiceunBounded() {
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }

    /**
     * Only one permission is requested, so only the first result is checked; an empty result array
     * counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAllSongs();
                    // The stored last track is shown only when no service is running; otherwise
                    // setDataonCreate fills the mini player from the service after binding.
                    if (!Constants.isServiceRunning)
                        restoreLastAudio();
                } else {
                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * -1 is the default when "unshuffledINDEX" was never saved by arrangeData, so in that case
     * nothing is restored and the mini player stays as laid out.
     */
    private void restoreLastAudio() {
        int savedIndex = preferences.getInt("unshuffledINDEX", -1) ;
        if(savedIndex != -1){
            getLastAudio("This");
        }
    }

    /**
     * Three paths are possible. Without permission and with no rationale flag, which is the case
     * on the first request, an explanation dialog is shown whose OK requests access. With the
     * rationale flag set, access is requested directly. With permission already granted, songs
     * load immediately.
     */
    private void checkPermissions(){
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                showMessageOkCancel("You need to allow access to audio files",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(LastAddedActivity.this,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSION_REQUEST_CODE);
                    }
                });
                return;
            }

            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSION_REQUEST_CODE);
        }
        else{
            getAllSongs();
            if (!Constants.isServiceRunning)
                restoreLastAudio();
        }
    }

    /**
     * Cancel has no listener, so dismissing the dialog leaves the list unloaded until the
     * permission is granted some other way.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListerner){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK",okListerner)
                .setNegativeButton("Cancel",null)
                .create()
                .show();
    }

    /**
     * Runs on the UI thread from onPostExecute. With zero songs the count text is left as laid
     * out. For example, three songs of 200000 each give a total of 600000 passed to
     * convertTimerString.
     */
    private void initAllSongRecycler() {
        /// Sub TextColor and Text
        int size = all_audioList.size();
        if (size == 1)
            playlist_count.setText("1 track");
        else if (size > 1)
            playlist_count.setText(size + " tracks");
        long totalSongDuration = 0;
        for (Audio song : all_audioList) {
            totalSongDuration += song.getDuration();
        }
        playlist_duration.setTextColor(utils.getSubTextColor(this));
        playlist_duration.setText(utils.convertTimerString(totalSongDuration));
        /// Recycler View
        As_recycler = findViewById(R.id.all_last_added_recycler);
        As_recycler.setLayoutManager(new LinearLayoutManager(context));
        LastAddedActivityAdapter = new LastAddedActivityAdapter(this, all_audioList);
        As_recycler.setAdapter(LastAddedActivityAdapter);
        // Picks a uniform random position: Math.random() is in [0,1), so for 5 songs, 0.93 × 5 =
        // 4.65 truncates to index 4. An empty list returns before playAudio.
        actvity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int songs = all_audioList.size();
                if (songs == 0) return;
                int index = (int) (Math.random() * songs);
                playAudio(index);
                // Shuffle mode is turned on only after playAudio has already sent the song.
                utils.setShuffle(true,LastAddedActivity.this);
            }
        });

    }


    /**
     * Shows the loader and loads on an AsyncTask. Any exception is printed and swallowed, and
     * onPostExecute still builds the recycler, possibly from an empty list.
     */
    public void getAllSongs(){
        utils.setBackground(this,background);
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));
        loader.setVisibility(View.VISIBLE);
        class AsyncRunner extends AsyncTask<String,String,String>
        {
            @Override
            protected String doInBackground(String... params) {
                try {
                    Thread.sleep(50L);

                    // Inserts the library's last-added songs at the front; shuffleSongs must
                    // follow so the shuffled copy holds the same songs.
                    all_audioList.addAll(0,song_library.getLastAdded(LastAddedActivity.this));
                    shuffleSongs();
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                initAllSongRecycler();
                loader.setVisibility(View.GONE);
            }
        }
        new AsyncRunner().execute("50");
    }

    /**
     * Rebuilds the shuffled copy from the full list, so both lists contain the same elements.
     */
    public void shuffleSongs(){
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0,all_audioList);
        Collections.shuffle(all_shuffledlist);
    }

    /**
     * The progress loop is stopped before switching tracks. When unbound, isSendQueue is set so
     * onServiceBounded hands over the queue after binding. When bound, the queue is sent once per
     * start of the activity, since onStop clears the flag, and the song goes out as a PlayNewAudio
     * broadcast.
     */
    public void playAudio(int audioIndex) {
        if(isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
        // audioIndex must be a valid position in all_audioList.
        arrangeData(all_audioList.get(audioIndex));
        if (!serviceBound) {
            isSendQueue = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        } else {
            if (!isSendQueue){
                sendQueue();
                isSendQueue = true;
            }

            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Shares the list objects themselves through Constants, so later removals in
     * deleteAudioFromArray are visible there too; Mplayer must already be bound.
     */
    private void sendQueue() {
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;   
        Mplayer.setSongs();
    }

    /**
     * Finds the song in both lists by equals, then moves it to the front of the shuffled order.
     * For example, with shuffled [C,A,B] and song A, index 1 is removed to give [C,B], A is
     * reinserted at 0 to give [A,C,B], and shuffledINDEX becomes 0. The song must be present in
     * the shuffled list, or get(-1) throws.
     */
    private void arrangeData(Audio audio) {
        unshuffledINDEX = all_audioList.indexOf(audio);
        shuffledINDEX = all_shuffledlist.indexOf(audio);
        Audio temp = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0, temp);
        shuffledINDEX = 0;
        songs_count = all_audioList.size();
        // These indices are persisted for other screens and for restoreLastAudio. "unshuffledINDEX" still
        // being -1 there means this key was never written.
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount",songs_count);
        editor.apply();
        // Copies the song's fields into a fresh activeAudio so it can travel in the bundle.
        Long id = audio.getId() ;
        String path = audio.getPath() ;
        String title = audio.getTitle() ;
        String artist = audio.getArtist();
        Long albumId = audio.getAlbum_id();
        Long duration = audio.getDuration();
        audioToPlay = new activeAudio();
        audioToPlay.setId(id);
        audioToPlay.setPath(path);
        audioToPlay.setTitle(title);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(albumId);
        audioToPlay.setDuration(duration);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa" , audioToPlay);

    }

    // Next Previous
    private void playNext(){
        if(serviceBound)
            Mplayer.skipToNext();
        else{
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            super.bindService();
        }
    }

    /**
     * When unbound, first reloads the "getPrevious" entry from STORAGE into the bundle and the
     * mini player, then launches with it.
     */
    private void playPrevious() {
        if(serviceBound)
            Mplayer.skipToPrevious();
        else{
            insertedQueue = true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            super.bindService();
        }
    }
    // Next || Previous end

    // Play || Pause for mini Player
    private void playpause() {
        if (serviceBound) {
            if(Mplayer.musicIsPlaying()){
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(LastAddedActivity.this, utils.albumArt(LastAddedActivity.this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow);
                if(isHandlerCalled){
                    mHandler.removeCallbacks(updateProgress);
                }
            }else{
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(LastAddedActivity.this, utils.albumArt(LastAddedActivity.this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_pause);
                updateProgressbar();

            }
        } else {
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            super.bindService();
        }
    }
    // Play || Pause for mini Player end


    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio fromService = intent.getParcelableExtra("new_audio");
            setNowPlayingData(fromService);
            updateProgressbar();

        }
    };

    private void register_newAudioReciever(){
        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio,filter);

    }

    /**
     * dynamicAccentImage returns false when it cannot tint from album art, so theme accents are
     * used as a fallback. When the service is running but paused, the button icon is left
     * untouched here. A null album_id loads the placeholder and hides the whole mini player,
     * undoing the earlier VISIBLE.
     */
    private void setNowPlayingData(activeAudio fromService) {
        NOWPLAYINGAUDIO = fromService;
        ominiTitle.setText(fromService.title);
        ominiArtist.setText(fromService.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);
        utils.dynamicProgressColor(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiProgress);
        utils.fabdynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), actvity_fab ,  R.drawable.ic_shuffle_fab);
        if (Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {
                if(!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_pause)){
                    ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab , R.drawable.ic_shuffle_fab , this);
                    utils.setProgressColor(this, ominiProgress);
                }

            }
        } else {
            if(!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)){
                ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab , R.drawable.ic_shuffle_fab , this);
                utils.setProgressColor(this, ominiProgress);
            }
        }

        if (fromService.album_id != null) {
            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), fromService.album_id);
            Picasso.with(this)
                    .load(albumArtUri)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Picasso.with(LastAddedActivity.this)
                                    .load(R.drawable.placeholder)
                                    .fit()
                                    .transform(new CropCircleTransformation())
                                    .into(ominiImage);
                        }
                    });
        }
        else {
            Picasso.with(this)
                    .load(R.drawable.placeholder)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage);

            nowPlayingCover.setVisibility(View.GONE);

        }
    }

    /**
     * The first tick comes 100 ms later; isHandlerCalled tells other methods that removeCallbacks
     * may be needed.
     */
    private void updateProgressbar(){
        long delay= 100 ;
        mHandler.postDelayed(updateProgress,delay);
        isHandlerCalled = true ;
    }

    /**
     * Reposts itself every 100 ms while the service is bound and progress is under 100. A value of
     * 100 or more, or an unbound service, ends the loop until updateProgressbar is called again.
     */
    private Runnable updateProgress   = new Runnable() {
        public void run() {
            if(serviceBound){
                Long totalDur = Mplayer.totalDur();
                Long currDur = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(currDur,totalDur);
                if(progress < 100){
                    ominiProgress.setProgress(progress);
                    long delay = 100 ;
                    mHandler.postDelayed(updateProgress, delay);

                }else { mHandler.removeCallbacks(updateProgress);}
            }
        }
    };

    private void register_nextOrprev(){
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev,filter);
    }

    /**
     * Only stops polling; it restarts when newAudio or playpause call updateProgressbar.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isHandlerCalled){
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    /**
     * Called after binding. If the service is running, its current track is shown. Playing starts
     * the polling loop, while paused sets the progress once and shows the play icon.
     */
    private void setDataonCreate() {
        if (Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());

            if(Mplayer.musicIsPlaying()){
                updateProgressbar();
            }else{
                Long totalDur = Mplayer.totalDur();
                Long currDur = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(currDur,totalDur);
                ominiProgress.setProgress(progress);
                if(!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)){
                    ominiButton.setImageDrawable(utils.accentImage(this,R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab , R.drawable.ic_shuffle_fab , this);
                    utils.setProgressColor(this, ominiProgress);
                }
            }
        }
    }

    /**
     * Loads a stored track by option ("This" or "getPrevious") into the bundle, so a later
     * LaunchService plays it, and shows it in the mini player.
     */
    private void getLastAudio(String lastOption) {
        activeAudio fromDb =  mDB.getLastPlayedAudio(lastOption,this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa" , fromDb);
        setNowPlayingData(fromDb);
    }

    /**
     * Removes the song from the shuffled list by value first, while it can still be read at that
     * position, then by index from the main list. An empty result shows "0 tracks".
     */
    public void deleteAudioFromArray(int position){
        all_shuffledlist.remove(all_audioList.get(position));
        all_audioList.remove(position);
        LastAddedActivityAdapter.notifyDataSetChanged();
        playlist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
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
     * onCreate and onResume both call this, and the flag keeps the first resume after onCreate
     * from registering the receivers twice.
     */
    private void createAll() {
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }

    /**
     * Clears the flag so the next onResume registers the receivers again.
     */
    private void destroyAll() {
        unRegisterRecievers();
        receiversRegistered = false;
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
    }

    @Override
    protected void onResume() {
        createAll();
        super.onResume();
    }

    /**
     * Resetting isSendQueue makes the next playAudio while bound resend the queue.
     */
    @Override
    protected void onStop() {
        destroyAll();
        isSendQueue = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Hides the button when content scrolls down (dyConsumed > 0) and shows it again on upward
     * scrolls, checking visibility to avoid repeating the animation.
     */
    public class ScrollFABBehaviour extends FloatingActionButton.Behavior{
        public  ScrollFABBehaviour(Context context){

        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            if(dyConsumed > 0 && child.getVisibility() == View.VISIBLE){
                child.hide();
            }else if(dyConsumed < 0 && child.getVisibility() != View.VISIBLE){
                child.show();
            }
        }

    }
}
