/*
 * Shows the user's favourite tracks in a list and drives a bound AudioPlayer service from a mini
 * now-playing bar. onCreate wires the views and checks the storage permission. Once it is granted,
 * getAllSongs loads the favourites on a background task, builds a shuffled copy, and then
 * initAllSongRecycler fills the list and arms the shuffle button. Starting a track goes through
 * playAudio and arrangeData, which fill activeAudioBundle. The track is then either handed to a
 * newly launched and bound service, with the queue sent in onServiceBounded, or broadcast to the
 * running one. Broadcast receivers keep the bar in step with the service; they are registered
 * through createAll and removed in onStop, and the serviceBound, isSendQueue and insertedQueue
 * flags record what must happen once binding completes.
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
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Gets onServiceBounded and onServiceunBounded callbacks from ServiceMediator, whose LaunchService
 * and bindService start and bind the player.
 */
public class FavouriteActivity extends ServiceMediator {




    //bound player service
    private AudioPlayer Mplayer;
    //bound or not?
    boolean serviceBound = false;
    boolean isServiceRunning = false;
    /**
     * True once the queue has been sent, or is due to be sent on binding; onStop clears it so the
     * next playAudio sends the lists again.
     */
    boolean isSendQueue = false;
    /**
     * Set when a bar control is used while unbound, so that onServiceBounded also starts the
     * GetAllQueues service.
     */
    boolean insertedQueue = false;
    /**
     * Becomes true at the first updateProgressbar call and is never cleared here; it only guards
     * calls to removeCallbacks.
     */
    boolean isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    Handler mHandler;


    //shared preferences
    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    //Classes
    STORAGE mDB;
    UTILITIES utils;

    //variables
    Intent playerIntent;
    /**
     * Written to preferences by arrangeData; restoreLastAudio reads unshuffledINDEX, where -1
     * means nothing was saved.
     */
    int shuffledINDEX;
    int unshuffledINDEX;
    int songs_count;


    //layouts
    private ConstraintLayout nowPlayingCover;
    ImageView ominiImage;
    TextView ominiTitle;
    TextView ominiArtist;
    ImageButton ominiButton;
    ProgressBar ominiProgress;
    CardView activity_header;
    private ConstraintLayout background;
    private Context context;
    RecyclerView As_recycler;
    ProgressBar loader;
    private FavouriteActivityAdapter FavouriteActivityAdapter;
    TextView title;
    TextView playlist;
    TextView playlist_duration;
    TextView playlist_count;
    ImageButton back_nav;
    ImageButton search;
    ImageButton option;



    /**
     * Favourites in storage order, which is the order the adapter and playAudio indices use;
     * all_shuffledlist holds the same Audio objects in random order.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    private List<Audio> all_shuffledlist = new ArrayList<>();

    //FAB
    private FloatingActionButton actvity_fab;

    int count = 0;

    //now playing variables
    private activeAudio audioToPlay;
    /**
     * Track shown in the bar, set only by setNowPlayingData; its album_id chooses the art used to
     * tint the play button.
     */
    activeAudio NOWPLAYINGAUDIO;

    //player actions
    ACTIONS actions;

    //service communication
    Bundle activeAudioBundle = new Bundle();



    //song library
    SONG_LIBRARY song_library;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);



        /*
         * initialize variables
         * */
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();
        utils = new UTILITIES();
        mHandler =new Handler();
        mDB = new STORAGE(FavouriteActivity.this);
        actions = new ACTIONS(FavouriteActivity.this);
        loader = findViewById(R.id.all_favourite_activity_loader);
        background = findViewById(R.id.all_favourite_background);
        playlist = findViewById(R.id.all_favourite_activity_playlist_name);
        playlist_count = findViewById(R.id.all_favourite_activity_playlist_count);
        playlist_duration = findViewById(R.id.all_favourite_activity_playlist_duration);
        back_nav = findViewById(R.id.all_favourite_activity_back_nav);
        title = findViewById(R.id.all_favourite_activity_title);
        search= findViewById(R.id.all_favourite_activity_search_btn);
        option = findViewById(R.id.all_favourite_activity_option_btn);



        //apply the themed background
        utils.setBackground(FavouriteActivity.this,background);




        /*
         * Song library
         * */
        song_library = new SONG_LIBRARY(FavouriteActivity.this);







        /*
         * FAB
         * */
        actvity_fab = findViewById(R.id.all_favourite_activity_fab);
        // The FAB and the header card share the theme's dominant colour; setNowPlayingData later
        // retints the FAB from album art.
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(FavouriteActivity.this)));
        actvity_fab.setImageDrawable(utils.accentImage(FavouriteActivity.this,R.drawable.ic_shuffle_fab));






        /*
         * activity header
         * */
        activity_header = findViewById(R.id.all_favourite_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(FavouriteActivity.this));




        /*
         * Now playing cover
         * */
        nowPlayingCover = findViewById(R.id.now_playing_cover_all_favourite_activity);
        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(FavouriteActivity.this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(FavouriteActivity.this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);
        ominiButton.setOnClickListener(v -> playpause());
        ominiTitle.setOnClickListener(v -> actions.lauchNowPlayingActivity(FavouriteActivity.this));
        ominiArtist.setOnClickListener(v-> actions.lauchNowPlayingActivity(FavouriteActivity.this));
        ominiImage.setOnClickListener(v->actions.lauchNowPlayingActivity(FavouriteActivity.this));
        // A right swipe on the bar skips forward and a left swipe goes back; both launch the
        // service first if it is not bound.
        nowPlayingCover.setOnTouchListener(new SwipeListener( FavouriteActivity.this) {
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






        /*
         * Perform task
         * */
        checkPermissions();
        createAll();
        playerIntent = new Intent(FavouriteActivity.this, AudioPlayer.class);




        /*
         * set up interfaces based on background theme
         * */
        title.setTextColor(utils.getTextColor(FavouriteActivity.this));
        // The playlist name is fixed text for this screen; setSelected lets a long name scroll if
        // the layout enables marquee.
        playlist.setText("Favourites");
        playlist.setSelected(true);
        playlist.setTextColor(utils.getTextColor(FavouriteActivity.this));
        playlist_count.setTextColor(utils.getTextColor(FavouriteActivity.this));
        back_nav.setImageDrawable(utils.themeAccentImage(FavouriteActivity.this,R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(FavouriteActivity.this,R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(FavouriteActivity.this,R.drawable.ic_more_vert));
        back_nav.setOnClickListener(v -> FavouriteActivity.this.finish());
        search.setOnClickListener(v -> {
            Intent i = new Intent(FavouriteActivity.this,SearchAudio.class);
            startActivity(i);
        });
        // Popup with settings and feedback entries; every click returns true, so the menu treats
        // any item as handled.
        option.setOnClickListener(v->{
            PopupMenu menu = new PopupMenu(FavouriteActivity.this,option);
            menu.inflate(R.menu.main_menu);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.main_popup_settings:

                            Intent settingsIntent = new Intent(FavouriteActivity.this,SettingsActivity.class);
                            startActivity(settingsIntent);
                            break;
                        case R.id.main_popup_feedback:

                            actions.sendFeedBack(FavouriteActivity.this);

                            break;
                    }

                    return true;
                }
            });
            menu.show();
        });


    }

    /**
     * Mplayer must be stored first because sendQueue calls Mplayer.setSongs. serviceBound is set
     * last, so setDataonCreate runs while the flag may still read false.
     */
    @Override
    protected void onServiceBounded(AudioPlayer player) {
        Mplayer = player;
        if (isSendQueue) {
            sendQueue();
        }
        if (insertedQueue) {
            Intent intent = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(intent);
        }

        // Refreshes the bar from the service's current track when the service reports it is
        // running.
        setDataonCreate();

        serviceBound = true;
    }




    @Override
    protected void onServiceunBounded() {
        // Stops the progress loop, because updateProgress reads Mplayer and must not run once the
        // service is gone.
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }















    /**
     * Receives "com.valletra.xcel.NEWAUDIO" with the new track under "new_audio", updates the bar
     * and restarts progress polling.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio Rec_activeAudio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(Rec_activeAudio);
            updateProgressbar();

        }
    };

    /**
     * Polls the service's position. It converts current and total duration to a progress value and
     * reposts itself every 100 ms while that value is below 100; reaching 100 ends the loop until
     * updateProgressbar is called again.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            Long total = Mplayer.totalDur();
            Long current = Mplayer.currDur();

            int progress = utils.convertDurtoProgress(current,total);
            if (progress < 100) {
                ominiProgress.setProgress(progress);

                //mHandler is implemented to check every 100 millisecond
                mHandler.postDelayed(updateProgress, 100);
            } else {
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    /**
     * On "com.valletra.xcel.DeviceShaken" it only stops progress polling; the next NEWAUDIO
     * broadcast starts it again.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };


    static final int MY_PERMISSION_REQUEST_CODE = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // grantResults can be empty when the request is cancelled, so the length is
                // checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAllSongs();
                    // The last track is restored only when no service is running, since a running
                    // service supplies its own track through setDataonCreate.
                    if (!Constants.isServiceRunning) {
                        restoreLastAudio();
                    }
                } else {
                    Toast.makeText(FavouriteActivity.this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void restoreLastAudio() {

        // arrangeData saves this index whenever a track is started, so -1 means no track was ever
        // started from here.
        int value = preferences.getInt("unshuffledINDEX", -1);
        if (value != -1) {
            getLastAudio("This");
        }
    }

    private void checkPermissions() {
        int readPermission = ContextCompat.checkSelfPermission(FavouriteActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            // Without a rationale to show, the request goes out only after the OK button is
            // pressed. Otherwise it is requested directly. Both branches return so loading waits
            // for the result callback.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(FavouriteActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(FavouriteActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(FavouriteActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_CODE);
            return;
        }

        getAllSongs();
        if (!Constants.isServiceRunning) {
            restoreLastAudio();
        }

    }

    /**
     * Cancel has no listener, so the dialog simply closes and no permission request is made.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(FavouriteActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }



    private void initAllSongRecycler() {

        // An empty result shows the "List is empty!" snackbar, whose Refresh action runs the load
        // again.
        if(all_audioList.size()>0){

            int count = all_audioList.size();
            // One track gives "1 track"; any other count, for example 7, gives "7 tracks".
            if (count==1){
                playlist_count.setText("1 track");
            }
            else if(count>1){
                playlist_count.setText( String.valueOf(count)+ " tracks");
            }

            // Durations are summed into a long. For example, 180000 and 240000 give 420000, passed
            // to convertTimerString; a total of 0 or less hides the label.
            long duration = 0;
            for (Audio s:all_audioList) {
                duration+=s.getDuration();
            }
            playlist_duration.setTextColor(utils.getSubTextColor(FavouriteActivity.this));
            playlist_duration.setText(utils.convertTimerString(duration));
            if(duration<=0){
                playlist_duration.setVisibility(View.GONE);
            }

            As_recycler = findViewById(R.id.all_favourite_recycler);


            RecyclerView.LayoutManager all_song_layoutManager = new LinearLayoutManager(context);

            As_recycler.setLayoutManager(all_song_layoutManager);
            FavouriteActivityAdapter = new FavouriteActivityAdapter(FavouriteActivity.this, all_audioList);
            As_recycler.setAdapter(FavouriteActivityAdapter);
            // The shuffle FAB is wired only when there are tracks, so the random index always has
            // a list to pick from.
            actvity_fab.setOnClickListener(v -> {
                int songsCount =all_audioList.size();
                // Math.random is in [0,1), so the cast gives 0 to size-1. With 5 tracks and 0.93,
                // the result is (int)4.65, which is 4. The shuffle flag is set only after
                // playAudio has begun.
                int randomIndex = (int) (Math.random() * songsCount);
                playAudio(randomIndex);
                utils.setShuffle(true,FavouriteActivity.this);
            });
        }
        else {
            refresh();
        }

    }

    public void getAllSongs() {
        loader.setVisibility(View.VISIBLE);
        // doInBackground fills the lists off the UI thread, and onPostExecute runs on the UI
        // thread to build the list, so views are touched only there.
        class AsyncRunner extends AsyncTask<String, String, String> {


            @Override
            protected String doInBackground(String... params) {
                try {
                    Thread.sleep(50);
                    // The favourites are inserted at the front of the existing list, and the
                    // shuffled copy is rebuilt from the whole list right after.
                    all_audioList.addAll(0,mDB.getAllFavorites(FavouriteActivity.this));
                    shuffleSongs();
                } catch (InterruptedException e) {
                    // On any exception the trace is printed and onPostExecute still runs with
                    // whatever was loaded, possibly an empty list.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                loader.setVisibility(View.GONE);
                initAllSongRecycler();
            }
        }
        AsyncRunner run = new AsyncRunner();
        run.execute("50");
    }

    public void shuffleSongs() {
        // The shuffled list is rebuilt from scratch, so it always holds exactly the entries of
        // all_audioList in random order.
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0,all_audioList);
        Collections.shuffle(all_shuffledlist);
    }




    /**
     * index is a position in all_audioList, as used by the adapter and the FAB. Any pending
     * progress update is removed first, so the old track's loop stops.
     */
    public void playAudio(int index) {
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }

        // Must run before either branch, because both read activeAudioBundle.
        arrangeData(all_audioList.get(index));



        //Check if service is bound
        if (!serviceBound) {
            // Marks the queue as due, so onServiceBounded sends both lists once binding finishes.
            isSendQueue = true;
            LaunchService(activeAudioBundle);
            bindService();

        } else {
            // Bound but the lists have not been sent since the last onStop, so the queue is sent
            // before the new track is broadcast.
            if (!isSendQueue) {
                sendQueue();
                isSendQueue = true;
            }

            //Service is active, send a broadcast to the service with the new audio to play
            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);

        }





    }

    private void sendQueue() {
        // The lists are assigned, not copied, so later removals here also change the queues the
        // service reads.
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;
        Mplayer.setSongs();
    }

    /**
     * The item is removed from the shuffled list by object first, while get(position) still finds
     * it in all_audioList, and only then by position. The database row is deleted last.
     */
    public void removeSongFromFavourites( Long id,int position) {
        all_shuffledlist.remove(all_audioList.get(position));
        all_audioList.remove(position);
        FavouriteActivityAdapter.notifyDataSetChanged();
        playlist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
        mDB.deleteSpecificFavouriteSong(id);

    }
    /**
     * Saves the chosen track's positions and moves it to the front of the shuffled list, so
     * shuffled play starts with it. For example, shuffled [C, A, B] with A chosen becomes [A, C,
     * B] and shuffledINDEX becomes 0.
     */
    private void arrangeData(Audio audio) {

        unshuffledINDEX = all_audioList.indexOf(audio);
        shuffledINDEX = all_shuffledlist.indexOf(audio);
        Audio temp = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0,temp);
        shuffledINDEX=0;

        songs_count = all_audioList.size();

        // Saving the indices lets restoreLastAudio know a track was started from here.
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX",shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount",songs_count);
        editor.apply();

        Long id = audio.getId();
        String path = audio.getPath();
        String title = audio.getTitle();
        String artist = audio.getArtist();
        Long album_id = audio.getAlbum_id();
        Long duration = audio.getDuration();

        // Copies the fields into a new activeAudio so it can travel as a Parcelable in the bundle.
        audioToPlay = new activeAudio();
        audioToPlay.setId(id);
        audioToPlay.setPath(path);
        audioToPlay.setTitle(title);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(duration);

        activeAudioBundle.putParcelable("com.valletra.xcel.aa",audioToPlay);
    }

    /**
     * If unbound, the service is launched with whatever track the bundle holds, and insertedQueue
     * makes binding start GetAllQueues.
     */
    private void playNext() {
        if(serviceBound) {
            Mplayer.skipToNext();
        }
        else {
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        }

    }

    /**
     * If unbound, the bundle is first reloaded with getLastAudio("getPrevious"), so the launched
     * service receives that track rather than the last one arranged.
     */
    private void playPrevious() {
        if(serviceBound) {
            Mplayer.skipToPrevious();
        }
        else {
            insertedQueue = true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }
    /**
     * Toggles play and pause on the bound service and switches the button icon, tinted from the
     * current album art. Pausing stops polling and resuming restarts it; if unbound, the service
     * is launched like playNext.
     */
    private void playpause() {
        if(serviceBound) {
            if (Mplayer.musicIsPlaying()){
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(FavouriteActivity.this,utils.albumArt(FavouriteActivity.this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow);
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            }
            else {
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(FavouriteActivity.this,utils.albumArt(FavouriteActivity.this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_pause);
                updateProgressbar();

            }
        }
        else {
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        }
    }

    private void register_newAudioReciever() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, filter);
    }

    /**
     * Fills the bar from data. dynamicAccentImage returns false when it cannot tint from album
     * art, and then fixed accent images and colours are used instead. A running but paused service
     * leaves the button icon unchanged here.
     */
    private void setNowPlayingData(activeAudio data) {
        NOWPLAYINGAUDIO =data;
        ominiTitle.setText(data.title);
        ominiArtist.setText(data.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);





        utils.dynamicProgressColor(FavouriteActivity.this,utils.albumArt(FavouriteActivity.this, NOWPLAYINGAUDIO.album_id),ominiProgress);
        utils.fabdynamicAccentImage(FavouriteActivity.this,utils.albumArt(FavouriteActivity.this, NOWPLAYINGAUDIO.album_id),actvity_fab,R.drawable.ic_shuffle_fab);


        if(Constants.isServiceRunning){
            if (Mplayer.musicIsPlaying()){


                if (!utils.dynamicAccentImage(FavouriteActivity.this,utils.albumArt(FavouriteActivity.this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_pause)){
                    ominiButton.setImageDrawable(utils.accentImage(FavouriteActivity.this,R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab,FavouriteActivity.this);
                    utils.setProgressColor(FavouriteActivity.this, ominiProgress);

                }
            }

        }
        else {
            if (!utils.dynamicAccentImage(FavouriteActivity.this,utils.albumArt(FavouriteActivity.this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)){
                ominiButton.setImageDrawable(utils.accentImage(FavouriteActivity.this,R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab,FavouriteActivity.this);
                utils.setProgressColor(FavouriteActivity.this, ominiProgress);

            }
        }



        // Album art is loaded from the media store art URI for the album id, with the placeholder
        // used on error. A null album id shows the placeholder and hides the whole bar.
        if (data.album_id != null) {
            Uri uri = Uri.parse("content://media/external/audio/albumart");
            Uri albumUri = ContentUris.withAppendedId(uri, data.album_id);
            Picasso.with(FavouriteActivity.this).load(albumUri).fit().transform(new CropCircleTransformation()).into(ominiImage,new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(FavouriteActivity.this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);                }
            });
        } else {
            Picasso.with(FavouriteActivity.this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);
            nowPlayingCover.setVisibility(View.GONE);
        }
    }


    /**
     * The first tick runs 100 ms later, and updateProgress keeps rescheduling itself from then on.
     */
    private void updateProgressbar() {
        //mHandler is implemented to check every 100 millisecond
        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;
    }
    private void register_nextOrprev() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filter);
    }




    /**
     * Called after binding. If the service is running, the bar shows its track; playing starts
     * polling, while paused shows a single progress value and the play icon.
     */
    private void setDataonCreate() {
        if (Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());
            if (Mplayer.musicIsPlaying()) {

                updateProgressbar();
            } else {
                Long total = Mplayer.totalDur();
                Long current = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(current,total);
                ominiProgress.setProgress(progress);
                if (!utils.dynamicAccentImage(FavouriteActivity.this,utils.albumArt(FavouriteActivity.this, NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)){
                    ominiButton.setImageDrawable(utils.accentImage(FavouriteActivity.this,R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab,FavouriteActivity.this);
                    utils.setProgressColor(FavouriteActivity.this, ominiProgress);

                }
            }


        }
    }

    private void refresh() {
     // The snackbar stays for 4000 ms, and Refresh repeats the full load.
     Snackbar.make(findViewById(R.id.all_favourite_background),"List is empty!",4000).setActionTextColor(utils.getAccentColor(FavouriteActivity.this)).setAction("Refresh", v -> getAllSongs()).show();
    }

    /**
     * The bundle is filled as well as the bar, so a following LaunchService plays the track that
     * is shown.
     */
    private void getLastAudio(String value) {
        activeAudio data = mDB.getLastPlayedAudio(value,FavouriteActivity.this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",data);
        setNowPlayingData(data);
    }

    /**
     * Same list update as removeSongFromFavourites, but the database is left untouched.
     */
    public void deleteAudioFromArray(int position) {
        all_shuffledlist.remove(all_audioList.get(position));
        all_audioList.remove(position);
        FavouriteActivityAdapter.notifyDataSetChanged();
        playlist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
    }

    /**
     * Hides the FAB while content scrolls down (dyConsumed > 0) and shows it again when scrolling
     * up.
     */
    public class ScrollFABBehaviour extends FloatingActionButton.Behavior {

        public ScrollFABBehaviour(Context context) {
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide();
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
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
     * The flag makes this idempotent, so the call in onCreate and the one in the first onResume
     * register each receiver only once.
     */
    private void createAll(){
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }

    /**
     * Unregisters both receivers and clears the flag, so the next onResume registers them again;
     * the progress loop is stopped as well.
     */
    private void destroyAll(){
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
     * Receivers come off while the activity is not visible, and clearing isSendQueue means the
     * next playAudio resends the lists.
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




}
