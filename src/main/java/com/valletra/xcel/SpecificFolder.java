/*
 * Lists the audio tracks of one folder, whose name comes from the launching intent's "folder"
 * extra, and drives playback through a bound AudioPlayer together with a mini now-playing bar. The
 * permission check loads the tracks into all_audioList, builds a shuffled copy, and fills the
 * recycler. A track chosen in the list goes through playAudio and arrangeData, which save indices
 * and pack the track into activeAudioBundle. That bundle then either launches and binds the
 * service or rides on a PlayNewAudio broadcast. Once onServiceBounded supplies the player, the
 * queues are handed over through Constants and the mini bar is filled. A Handler polls playback
 * progress every 100 ms until pause, a shake broadcast, unbinding or onStop cancels it.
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

/**
 * Overrides ServiceMediator's onServiceBounded and onServiceunBounded hooks to keep the player
 * reference, hand over queues and stop polling.
 */
public class SpecificFolder extends ServiceMediator {


    /**
     * Runs on the "com.valletra.xcel.NEWAUDIO" broadcast: refreshes the mini bar for the new
     * track and starts progress polling again.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;

            // The sender must put the track under "new_audio", because setNowPlayingData reads its
            // title and artist at once.
            activeAudio receivedAudio = intent.getParcelableExtra("new_audio");

            setNowPlayingData(receivedAudio);

            // Restarts the 100 ms progress polling for the new track.
            updateProgressbar();
        }
    };

    /**
     * Progress loop: reads position and total from the player, converts them with
     * utils.convertDurtoProgress, and reposts itself every 100 ms while the result is under 100.
     * For example, a result of 42 sets the bar to 42 and runs again 100 ms later.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {

            // When the service is unbound the runnable neither touches Mplayer nor reposts itself,
            // so the loop ends on its own.
            if (serviceBound) {
                Long totaldur = Mplayer.totalDur();
                Long sofar = Mplayer.currDur();

                int progress = utils.convertDurtoProgress(sofar, totaldur);

                if (progress < 100){
                    ominiProgress.setProgress(progress);
                    mHandler.postDelayed(this, 100);
                }
                else {
                    // Reaching 100 ends the loop, and removeCallbacks also drops any copy posted
                    // by a second updateProgressbar call.
                    mHandler.removeCallbacks(updateProgress);
                }

            }
        }
    };

    /**
     * Runs on the "com.valletra.xcel.DeviceShaken" broadcast. It only cancels polling; polling
     * starts again only when newAudio or playpause calls updateProgressbar.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // isHandlerCalled turns true at the first updateProgressbar call and is never reset,
            // so this only skips the cancel when nothing was ever posted.
            if (isHandlerCalled){
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };



    /**
     * Created in onCreate on the main thread, so updateProgress runs on the UI thread and may set
     * the progress bar directly.
     */
    Handler mHandler;
    ImageButton ominiButton, back_nav, search, option;
    ImageView ominiImage, folder_image;
    /**
     * nowPlayingCover is the mini bar; setNowPlayingData shows it, and hides it again when the
     * track has no album id.
     */
    private ConstraintLayout nowPlayingCover, background;
    TextView ominiTitle, ominiartist, folder, title, folder_count, folder_duration;
    ProgressBar ominiProgress;
    private FloatingActionButton actvity_fab;


    CardView activity_header;
    /**
     * The "MyPref" private preferences hold the saved unshuffledINDEX, shuffledINDEX and
     * songsCount; editor is the single editor arrangeData writes through.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    RecyclerView As_recycler;
    Intent folder_intent;

    ACTIONS actions;

    Intent playerIntent;

    /**
     * Stays null until onServiceBounded assigns it, and onServiceunBounded does not clear it, so
     * callers test serviceBound before using the player.
     */
    private AudioPlayer Mplayer;
    /**
     * isSendQueue marks that the queues were, or will be on binding, handed to the player during
     * this visible session and onStop resets it. insertedQueue marks that playback started from
     * the mini bar while unbound, so binding starts GetAllQueues.
     */
    boolean serviceBound = false, isServiceRunning = false,
            isSendQueue = false, insertedQueue = false, isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    /**
     * The track shown in the mini bar; playpause and setDataonCreate read its album_id to color
     * the play/pause icon.
     */
    activeAudio NOWPLAYINGAUDIO;
    private activeAudio audioToPlay;

    STORAGE mDB;
    private Context context;

    private SpecificFolderAdapter As_adapter;

    UTILITIES utils;
    /**
     * Tracks in folder order; the adapter gets this same list object, so deleteAudioFromArray
     * changes show after notifyDataSetChanged.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    /**
     * The same tracks in random order, with the last chosen track moved to the front by
     * arrangeData.
     */
    private List<Audio> all_shuffledlist = new ArrayList<>();

    int count=0;

    /**
     * Set by arrangeData and saved to preferences; shuffledINDEX is always 0 after a selection.
     */
    int unshuffledINDEX, shuffledINDEX, songs_count;


    SONG_LIBRARY song_library;


    /**
     * Carries the track to play under key "com.valletra.xcel.aa" into LaunchService or the
     * PlayNewAudio broadcast; arrangeData and getLastAudio fill it.
     */
    Bundle activeAudioBundle = new Bundle();

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_folder);

        context = this;

        folder_intent = getIntent();

        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();

        utils = new UTILITIES();

        mHandler = new Handler();
        mDB = new STORAGE(this);

        actions = new ACTIONS(this);

        // Sets up an interstitial ad for this screen through ACTIONS, keyed by the activity's
        // local class name.
        actions.initActivityInterstitialAd(this, getLocalClassName());

        background = findViewById(R.id.specific_folder_background);
        folder_image = findViewById(R.id.specific_folder_activity_folder_image);
        folder = findViewById(R.id.specific_folder_activity_folder_name);
        folder_count = findViewById(R.id.specific_folder_activity_folder_count);
        folder_duration = findViewById(R.id.specific_folder_activity_folder_duration);
        back_nav = findViewById(R.id.specific_folder_activity_back_nav);
        title = findViewById(R.id.specific_folder_activity_title);
        search = findViewById(R.id.specific_folder_activity_search_btn);
        option = findViewById(R.id.specific_folder_activity_option_btn);

        utils.setBackground(this, background);

        song_library = new SONG_LIBRARY(this);

        actvity_fab = findViewById(R.id.specific_folder_activity_fab);
        // The FAB and header take the dominant color from utils; setNowPlayingData later recolors
        // the FAB from the track's album art.
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));

        activity_header = findViewById(R.id.specific_folder_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));


        nowPlayingCover = findViewById(R.id.now_playing_cover_specific_folder_activity);

        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiartist = findViewById(R.id.omini_now_playing_artist);
        ominiartist.setTextColor(utils.getSubTextColor(this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);





        // The button and the title, artist and art views split the mini bar: the button toggles
        // playback, the other three open the now-playing screen.
        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playpause();
            }
        });

        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificFolder.this);
            }
        });

        ominiartist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificFolder.this);
            }
        });

        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificFolder.this);

            }
        });


        actvity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a random index in [0, size): 10 tracks give 0 to 9. The shuffle flag is
                // stored after playback is requested. An empty list has nothing to play.
                if (all_audioList.isEmpty()) return;
                int audioIndex = (int) (Math.random() * all_audioList.size());

                playAudio(audioIndex);
                utils.setShuffle(true, SpecificFolder.this);
            }
        });

        // Swiping the mini bar right skips forward and left skips back; while unbound, both start
        // the service instead.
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

        // Storage Permissions
        checkPermissions();

        // Registers both receivers here; the createAll call in onResume after this one is then a
        // no-op thanks to receiversRegistered.
        createAll();

        playerIntent = new Intent(this, AudioPlayer.class);




        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(SpecificFolder.this, SearchAudio.class);
                startActivity(search);
            }
        });

        // Every menu click returns true, including items with no case, so the popup treats each
        // one as handled.
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(SpecificFolder.this, option);
                popup.inflate(R.menu.main_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()){
                            case R.id.main_popup_settings:
                                Intent settings = new Intent(SpecificFolder.this, SettingsActivity.class);
                                startActivity(settings);
                                break;

                            case R.id.main_popup_share:
                                actions.shareApp(SpecificFolder.this);
                                break;

                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(SpecificFolder.this);
                                break;

                            case R.id.main_popup_rateus:
                                actions.rateUs(SpecificFolder.this);
                                break;
                        }

                        return true;
                    }
                });
                popup.show();
            }
        });


    }



    /**
     * The order matters: queues go to the player before setDataonCreate reads its state.
     * serviceBound turns true only at the end, which is still before the first 100 ms progress
     * tick checks it.
     */
    @Override
    protected void onServiceBounded(AudioPlayer audioPlayer) {
        this.Mplayer = audioPlayer;

        // playAudio set isSendQueue before launching, and only now is Mplayer available to take
        // the queues.
        if (isSendQueue){
            sendQueue();
        }
        // Set when next, previous or play/pause started the service without a queue from this
        // screen.
        if (insertedQueue){
            Intent getQueueIntent = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(getQueueIntent);
        }

        setDataonCreate();

        serviceBound = true;
    }

    /**
     * Stops polling and marks the player unusable; Mplayer itself keeps its old reference.
     */
    @Override
    protected void onServiceunBounded() {

        if (isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }




    /**
     * An empty grantResults means the request was cancelled, and only index 0 is read because one
     * permission is requested. On a grant, the songs load and, if no player service runs, the last
     * track is restored into the mini bar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    getAllSongs();
                    if (!Constants.isServiceRunning){
                        restoreLastAudio();
                    }
                } else {
                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
        }
    }


    /**
     * -1 is the default when arrangeData has never saved an index, so nothing is restored on a
     * first run; otherwise STORAGE is asked for the last track with the "This" option.
     */
    private void restoreLastAudio(){
        int savedIndex = preferences.getInt("unshuffledINDEX", -1);
        if (savedIndex != -1){
            getLastAudio("This");
        }

    }


    /**
     * When rationale is not due, an explanation dialog asks first and OK sends the request. When
     * it is due, the request goes out at once. An already granted permission loads the songs
     * immediately.
     */
    private void checkPermissions(){
        if (ContextCompat.checkSelfPermission(SpecificFolder.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

            if (!ActivityCompat.shouldShowRequestPermissionRationale(SpecificFolder.this, Manifest.permission.READ_EXTERNAL_STORAGE)){

                showMessageOkCancel("You need to allow access to audio files", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(SpecificFolder.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_CODE);
                    }
                });
                // Returns so the request is not also sent while the dialog is still showing.
                return;
            }
            ActivityCompat.requestPermissions(SpecificFolder.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_CODE);
        }

        else {
            // already permission granted
            getAllSongs();
            if (!Constants.isServiceRunning){
                restoreLastAudio();
            }
        }
    }


    /**
     * Cancel has no listener, so it only closes the dialog; no request is made and the list stays
     * empty.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener onClickListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }



    /**
     * Fills the header and the recycler from all_audioList, so getAllSongs calls it only after the
     * list is loaded.
     */
    private void initAllSongRecycler(){
        int songs_size = all_audioList.size();

        title.setTextColor(utils.getTextColor(this));

        folder.setText(folder_intent.getStringExtra("folder"));
        folder.setSelected(true);
        folder.setTextColor(utils.getTextColor(this));

        // With zero tracks neither branch runs and folder_count keeps whatever text it already
        // had.
        if (songs_size == 1) {
            folder_count.setText("1 track");
        }
        else if (songs_size > 1) {
            folder_count.setText(songs_size + " tracks");
        }
        folder_count.setTextColor(utils.getTextColor(this));

        back_nav.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_more_vert));
        actvity_fab.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_shuffle_fab));

                // Uses RoundedCornersTransformation(7, 5), radius 7 and margin 5; on failure the
                // same placeholder is requested once more without a callback.
                Picasso.with(context)
                        .load(R.drawable.placeholder)
                        .fit()
                        .transform(new RoundedCornersTransformation(7, 5))
                        .into(folder_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                                Picasso.with(context)
                                        .load(R.drawable.placeholder)
                                        .fit()
                                        .transform(new RoundedCornersTransformation(7,5))
                                        .into(folder_image);


                            }
                        });




        // Sums each track's getDuration, e.g. 60000 + 90000 + 30000 = 180000, and the total goes
        // to utils.convertTimerString.
        long duration = 0;
        for (Audio duraAudio : all_audioList){
            duration = duration + duraAudio.getDuration();
        }
        folder_duration.setTextColor(utils.getSubTextColor(this));
        folder_duration.setText(utils.convertTimerString(duration));

        As_recycler = findViewById(R.id.specific_folder_recycler);

        As_recycler.setLayoutManager(new LinearLayoutManager(context));
        As_adapter = new SpecificFolderAdapter(this, all_audioList);
        As_recycler.setAdapter(As_adapter);

    }

    /**
     * Inserts the folder's tracks at the head of all_audioList, then builds the shuffled copy
     * before the views, since arrangeData later looks each chosen track up in both lists.
     */
    public void getAllSongs() {

        all_audioList.addAll(0, song_library.getSpecificFolder(this, folder_intent.getStringExtra("folder")));
        shuffleSongs();
        initAllSongRecycler();
    }

    /**
     * Copies the references and shuffles them, so both lists hold the same Audio objects in
     * different orders.
     */
    public void shuffleSongs() {
        all_shuffledlist.clear();

        all_shuffledlist.addAll(0, all_audioList);

        Collections.shuffle(all_shuffledlist);
    }


    /**
     * index is a position in all_audioList. Polling for the old track stops first; the NEWAUDIO
     * broadcast restarts it for the new one.
     */
    public void playAudio(int index) {

        if (isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }

        final Audio playAudio = all_audioList.get(index);

        arrangeData(playAudio);


        //Service is not active
        if (!serviceBound) {

            // Set before launching so onServiceBounded sends the queues once the player exists.
            isSendQueue = true;

            super.LaunchService(activeAudioBundle);
            super.bindService();

        }

        else {
            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO

            if (!isSendQueue){
                sendQueue();
                isSendQueue = true;
            }


            // Asks the running service to play the track packed in activeAudioBundle.
            Intent newAudio = new Intent("com.valletra.xcel.PlayNewAudio");
            newAudio.putExtras(activeAudioBundle);
            sendBroadcast(newAudio);

        }

    }

    /**
     * Needs a non-null Mplayer. The Constants fields are assigned these same list objects, and
     * Mplayer.setSongs is then called.
     */
    private void sendQueue(){
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;
        Mplayer.setSongs();
    }



    /**
     * Example: all_audioList [A,B,C,D] and shuffled [C,A,D,B]; choosing D gives unshuffledINDEX 3
     * and shuffledINDEX 2. The shuffled list becomes [D,C,A,B] and shuffledINDEX is set to 0, so
     * shuffle play starts with the chosen track.
     */
    private void arrangeData(Audio audio){

        unshuffledINDEX = all_audioList.indexOf(audio);
        shuffledINDEX = all_shuffledlist.indexOf(audio);
        Audio newFirstAudio = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0, newFirstAudio);
        shuffledINDEX = 0;
        songs_count = all_audioList.size();


        // These saved values let restoreLastAudio and later launches find the last selection.
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();

        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();

        editor.putInt("songsCount", songs_count);
        editor.apply();

        Long id = audio.getId();
        String path = audio.getPath();
        String title = audio.getTitle();
        String artist = audio.getArtist();
        Long album_id = audio.getAlbum_id();
        Long duration = audio.getDuration();

        // The six fields are copied into a new activeAudio, so later changes to this Audio object
        // do not affect the bundle.
        audioToPlay = new activeAudio();//copying the clicked song's details
        audioToPlay.setId(id);
        audioToPlay.setPath(path);
        audioToPlay.setTitle(title);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(duration);

        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);

    }


    /**
     * While unbound, the service is launched with whatever track activeAudioBundle last received
     * from arrangeData or getLastAudio.
     */
    private void playNext() {

        if (serviceBound) {
            Mplayer.skipToNext();
        }

        else {

            insertedQueue = true;

            LaunchService(activeAudioBundle);
            super.bindService();

        }


    }

    /**
     * While unbound, the stored track for "getPrevious" replaces the bundle and the mini bar
     * before the service is launched with it.
     */
    private void playPrevious() {

        if (serviceBound) {
            Mplayer.skipToPrevious();
        }

        else {

            insertedQueue = true;
            getLastAudio("getPrevious");

            LaunchService(activeAudioBundle);
            super.bindService();

        }
    }



    /**
     * Pausing swaps in the play icon and stops polling; resuming swaps in pause and restarts it.
     * Both read NOWPLAYINGAUDIO, which setNowPlayingData must have set.
     */
    private void playpause() {


        if (serviceBound) {
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();

                utils.dynamicAccentImage(SpecificFolder.this, utils.albumArt(SpecificFolder.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow);

                if (isHandlerCalled){
                    mHandler.removeCallbacks(updateProgress);
                }

            } else {
                Mplayer.resumeMedia();

                utils.dynamicAccentImage(SpecificFolder.this, utils.albumArt(SpecificFolder.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause);

                updateProgressbar();
            }
        }

        else {

            insertedQueue = true;

            LaunchService(activeAudioBundle);
            super.bindService();
        }
    }


    private void register_newAudioReciever() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");

        registerReceiver(newAudio, filter);
    }



    /**
     * dynamicAccentImage returning false means the album-art colors were not applied, so theme
     * accent icons and colors are used instead. A running service that is paused leaves the button
     * icon unchanged here.
     */
    private void setNowPlayingData(activeAudio activeAudio) {

        NOWPLAYINGAUDIO = activeAudio;
        ominiTitle.setText(activeAudio.title);
        ominiartist.setText(activeAudio.artist);

        nowPlayingCover.setVisibility(View.VISIBLE);

        utils.dynamicProgressColor(SpecificFolder.this, utils.albumArt(SpecificFolder.this, NOWPLAYINGAUDIO.album_id), ominiProgress);
        utils.fabdynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), actvity_fab, R.drawable.ic_shuffle_fab);


        if (Constants.isServiceRunning){
            // Mplayer is only reached when Constants.isServiceRunning is true, and callers then
            // call this only after binding.
            if (Mplayer.musicIsPlaying()){

                if (!utils.dynamicAccentImage(SpecificFolder.this, utils.albumArt(SpecificFolder.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause)){

                    ominiButton.setImageDrawable(utils.accentImage(SpecificFolder.this, R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                    utils.setProgressColor(this, ominiProgress);
                }


            }
        }
        else{

            if (!utils.dynamicAccentImage(SpecificFolder.this, utils.albumArt(SpecificFolder.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)){

                ominiButton.setImageDrawable(utils.accentImage(SpecificFolder.this, R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                utils.setProgressColor(this, ominiProgress);
            }


        }


        if (activeAudio.album_id != null) {

            Uri uri_album_art = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), activeAudio.album_id);

            Picasso.with(SpecificFolder.this)
                    .load(uri_album_art)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(SpecificFolder.this)
                                    .load(R.drawable.placeholder)
                                    .fit()
                                    .transform(new CropCircleTransformation())
                                    .into(ominiImage);

                        }
                    });
        }
        else{
            Picasso.with(SpecificFolder.this)
                    .load(R.drawable.placeholder)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage);

            // A track with no album id gets the placeholder and the whole mini bar is hidden.
            nowPlayingCover.setVisibility(View.GONE);

        }

    }



    /**
     * Schedules the first tick 100 ms ahead and records that a post exists, so the later cancel
     * calls actually run.
     */
    private void updateProgressbar() {

        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;

    }

    private void register_nextOrprev(){
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");

        registerReceiver(nextORprev, filter);
    }




    /**
     * Does nothing unless a player service runs. If it is playing, polling starts; if paused, the
     * bar is set once from the current position and the play icon is shown.
     */
    private void setDataonCreate(){

        if (Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());

            if (Mplayer.musicIsPlaying()) {

                updateProgressbar();

            } else {

                Long totaldur = Mplayer.totalDur();
                Long sofar = Mplayer.currDur();

                int progress = utils.convertDurtoProgress(sofar, totaldur);

                ominiProgress.setProgress(progress);

                if (!utils.dynamicAccentImage(SpecificFolder.this, utils.albumArt(SpecificFolder.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)){

                    ominiButton.setImageDrawable(utils.accentImage(SpecificFolder.this, R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                    utils.setProgressColor(this, ominiProgress);
                }

            }

        }

    }

    /**
     * The option string selects which stored track STORAGE returns; the result both fills the
     * bundle for a later launch and shows in the mini bar.
     */
    private void getLastAudio(String option){

        activeAudio lastPlayedAudio = mDB.getLastPlayedAudio(option, SpecificFolder.this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", lastPlayedAudio);
        setNowPlayingData(lastPlayedAudio);
    }

    /**
     * The shuffled list must lose the object before all_audioList removes the index, or get(index)
     * would return the next track. Example: [A,B,C] with index 1 removes B from both and shows "2
     * tracks"; removing the last track shows "0 tracks".
     */
    public void deleteAudioFromArray(int index) {
        all_shuffledlist.remove(all_audioList.get(index));
        all_audioList.remove(index);
        As_adapter.notifyDataSetChanged();
        folder_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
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
     * Registers only when not yet registered, then sets the flag, so calls from onCreate and
     * onResume never register twice.
     */
    private void createAll(){
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }


    /**
     * Unregisters both receivers and clears the flag so the next onResume registers again; polling
     * is cancelled too.
     */
    private void destroyAll() {

        unRegisterRecievers();
        receiversRegistered = false;

        if (isHandlerCalled){
            mHandler.removeCallbacks(updateProgress);
        }

    }


    @Override
    protected void onResume() {
        createAll();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // isSendQueue is cleared so the next playAudio after returning hands the queues to the
        // player again.
        destroyAll();
        isSendQueue = false;
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Receivers are already unregistered in onStop, so nothing else is released here.
        super.onDestroy();
    }


}
