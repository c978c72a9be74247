/*
 * Shows every song the library returns in a list, keeps a shuffled copy beside it, and drives a
 * mini now-playing bar for the AudioPlayer service. Songs load on a background task after the
 * storage permission check, then fill the RecyclerView. Playing a song reorders the shuffled copy,
 * saves indexes to preferences, and then does one of two things. If the service is not bound, it
 * starts and binds it and leaves the queue for onServiceBounded. If it is bound, it broadcasts the
 * track to it. The flags serviceBound, isSendQueue and insertedQueue carry state across that bind.
 * Two receivers and a 100 ms progress loop keep the bar current from onCreate/onResume until
 * onStop.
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
import android.widget.Button;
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

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * ServiceMediator supplies LaunchService and bindService, and this class overrides its
 * onServiceBounded and onServiceunBounded callbacks to track whether Mplayer can be used.
 */
public class All_songsActivity extends ServiceMediator {


    ProgressBar loader;
    private Context context;
    /**
     * Songs in library order; adapter positions, the fab's random index and unshuffledINDEX all
     * refer to this list.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    /**
     * The same songs in random order; arrangeData moves the chosen song to the front so the
     * shuffled queue begins with it.
     */
    private List<Audio> all_shuffledlist = new ArrayList<>();
    Intent playerIntent;
    int count = 0;
    /**
     * Position of the current song in all_audioList, saved to preferences by arrangeData.
     */
    int unshuffledINDEX;
    /**
     * Position in all_shuffledlist; arrangeData sets it to 0 after moving the song to the front.
     */
    int shuffledINDEX;
    int songs_count;


    /**
     * Set true in onServiceBounded and false in onServiceunBounded; the play controls and the
     * progress loop check it before calling Mplayer.
     */
    boolean serviceBound = false;
    boolean isServiceRunning = false;
    /**
     * True once the lists have been sent, or are due to be sent on the next bind; onStop clears it
     * so a later play sends them again.
     */
    boolean isSendQueue = false;
    /**
     * Set when a bar control is used before binding, so that onServiceBounded also starts the
     * GetAllQueues service.
     */
    boolean insertedQueue = false;
    /**
     * Set by updateProgressbar and never reset, so the removeCallbacks guards run on every call
     * once the loop has been started once.
     */
    boolean isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * checkPermissions.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;

    /**
     * Written by arrangeData and read by restoreLastAudio, where an unshuffledINDEX of -1 means no
     * index was ever saved.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private All_SongsAdapter allSongsAdapter;
    RecyclerView As_recycler;
    private FloatingActionButton actvity_fab;
    UTILITIES utils;
    STORAGE mDB;

    SONG_LIBRARY song_library;
    /**
     * Created with no Looper argument in onCreate, so it posts to the main thread and
     * updateProgress may touch views.
     */
    Handler mHandler;
    private AudioPlayer Mplayer;


    TextView ominiTitle, ominiArtist;
    ProgressBar ominiProgress;
    ImageButton ominiButton;
    private ConstraintLayout nowPlayingCover;
    ImageView ominiImage;
    /**
     * Holds the track to start under key com.valletra.xcel.aa; filled by arrangeData or
     * getLastAudio and handed to LaunchService or the PlayNewAudio broadcast.
     */
    Bundle activeAudioBundle = new Bundle();
    CardView activity_header;
    Button optionBtn, search_activity;
    TextView title;
    AdView adContainer;


    /**
     * Listens for com.valletra.xcel.NEWAUDIO, which carries the track under new_audio, then
     * redraws the bar and restarts the progress loop, which may have stopped at 100.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;

            activeAudio newActive;
            newActive = intent.getParcelableExtra("new_audio");
            setNowPlayingData(newActive);
            updateProgressbar();


        }
    };


    /**
     * Polls the player every 100 ms while the service is bound. It reposts itself only while
     * progress is below 100. At 100 or more the loop ends, and it restarts only through
     * updateProgressbar().
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (serviceBound) {
                // Its result is compared with 100 below, so the loop runs until the current
                // position reaches the end of the track.
                Long duration = Mplayer.totalDur();
                Long cDur = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(cDur, duration);

                if (progress < 100) {
                    ominiProgress.setProgress(progress);
                    mHandler.postDelayed(this, 100);

                } else {
                    // Drops any other pending post of this runnable, so no stray tick moves the
                    // bar after it has reached the end.
                    mHandler.removeCallbacks(updateProgress);
                }
            }


        }
    };
    private ConstraintLayout background;
    /**
     * Last track shown in the bar; playpause reads its album_id to tint the play and pause icon.
     */
    activeAudio NOWPLAYINGAUDIO;
    private activeAudio audioToPlay;
    ACTIONS actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_songs);


        // MyPref is the store where arrangeData saves the play indexes and song count.
        preferences = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);
        editor = preferences.edit();

        utils = new UTILITIES();
        mHandler = new Handler();

        mDB = new STORAGE(this);
        actions = new ACTIONS(this);

        loader = findViewById(R.id.all_songs_activity_loader);
        background = findViewById(R.id.all_songs_background);

        adContainer = findViewById(R.id.all_songs__activity_ads_cover);
        actions.initActivityBannerAds(this, adContainer);

        title = findViewById(R.id.all_songs_activity_title);
        title.setTextColor(utils.getTextColor(this));
        song_library = new SONG_LIBRARY(this);

        actvity_fab = findViewById(R.id.all_songs_activity_fab);
        actvity_fab.setImageDrawable(utils.accentImage(this, R.drawable.ic_shuffle_fab));
        activity_header = findViewById(R.id.all_songs_activity_header);


        nowPlayingCover = findViewById(R.id.now_playing_cover_all_song_activity);
        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);


        //menu
        optionBtn = findViewById(R.id.all_songs_activity_option);


        search_activity = findViewById(R.id.all_songs_activity_search_activity);
        search_activity.setBackground(utils.themeAccentImage(this, R.drawable.ic_search));
        search_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getApplicationContext(), SearchAudio.class);
                startActivity(intent);
            }
        });

        optionBtn.setBackground(utils.themeAccentImage(this, R.drawable.ic_more_vert));
        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(All_songsActivity.this, optionBtn);
                popupMenu.inflate(R.menu.main_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.main_popup_settings:
                                Intent settingsIntent = new Intent(All_songsActivity.this, SettingsActivity.class);
                                startActivity(settingsIntent);
                                break;

                            case R.id.main_popup_rateus:
                                actions.rateUs(All_songsActivity.this);
                                break;

                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(All_songsActivity.this);
                                break;

                            case R.id.main_popup_share:
                                actions.shareApp(All_songsActivity.this);
                                break;

                            default:
                                break;
                        }

                        // Returns true for every item, including ids with no case, so each click
                        // counts as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                playpause();


            }
        });


        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actions.lauchNowPlayingActivity(All_songsActivity.this);
            }
        });

        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actions.lauchNowPlayingActivity(All_songsActivity.this);
            }
        });

        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actions.lauchNowPlayingActivity(All_songsActivity.this);
            }
        });


        // Swiping right skips forward and swiping left goes back; either one starts and binds the
        // service first when it is not bound.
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


        // Runs after all views are found, because getAllSongs, reached directly when permission is
        // already held, styles the fab, header and loader.
        checkPermissions();

        // Registers the receivers now; onResume calls createAll again, and receiversRegistered
        // stops that second call from registering them twice.
        createAll();
        playerIntent = new Intent(this, AudioPlayer.class);


    }


    //CONNECT TO MY SERVICE

    @Override
    protected void onServiceBounded(AudioPlayer audioplayer) {
        // Mplayer is set first because sendQueue and setDataonCreate both call it.
        Mplayer = audioplayer;
        // A play requested before binding left the lists pending, so they are handed to the player
        // now.
        if (isSendQueue) {
            sendQueue();

        }
        if (insertedQueue) {
            Intent intent = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(intent);
        }

        setDataonCreate();
        // Set after setDataonCreate, but the loop posted there first runs 100 ms later, when this
        // flag is already true.
        serviceBound = true;

    }

    @Override
    protected void onServiceunBounded() {
        // Stops the loop so it cannot tick while Mplayer is no longer usable.
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }


    /**
     * Only the first result is checked because a single permission is requested. A grant loads the
     * songs and, when no player service runs, shows the last saved track in the bar.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getAllSongs();
                    if (!Constants.isServiceRunning) {
                        restoreLastAudio();
                    }

                } else {
                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
                break;
        }


    }

    /**
     * The local variable shadows the field and leaves it unchanged; -1 is the default when
     * arrangeData has never saved an index.
     */
    private void restoreLastAudio() {

        int unshuffledINDEX = preferences.getInt("unshuffledINDEX", -1);


        if (unshuffledINDEX != -1) {
            getLastAudio("This");

        }
    }


    /**
     * With permission held, songs load at once. Otherwise, when
     * shouldShowRequestPermissionRationale is false, the system request waits for the OK button of
     * a custom dialog; when it is true, the request is made straight away.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_songsActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });
                // Returns so that the request below is not also made before the user answers the
                // dialog.
                return;
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_CODE);
        } else {
            getAllSongs();
            if (!Constants.isServiceRunning) {
                restoreLastAudio();
            }
        }

    }

    /**
     * Cancel has no listener, so it only closes the dialog; no request is made and no songs load.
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
     * Runs from onPostExecute on the UI thread. A non-empty list gets the adapter and turns on the
     * shuffle fab; an empty one shows the refresh snackbar.
     */
    private void initAllSongRecycler() {


        if (all_audioList.size() > 0) {

            As_recycler = findViewById(R.id.all_songs_recycler);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            As_recycler.setLayoutManager(layoutManager);
            // The adapter gets the same list object, so deleteAudioFromArray changes appear after
            // notifyDataSetChanged.
            allSongsAdapter = new All_SongsAdapter(this, all_audioList);
            As_recycler.setAdapter(allSongsAdapter);

            // Only wired when the list is non-empty, so num_of_songs is at least 1. Math.random() is
            // in [0, 1), so the index ranges over 0..size-1. Example: size 10 and 0.97 give 9.
            actvity_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num_of_songs = all_audioList.size();
                    int index_selected = (int) (Math.random() * num_of_songs);
                    playAudio(index_selected);
                    utils.setShuffle(true,All_songsActivity.this);
                }
            });

        } else {

            refresh();
        }


    }

    /**
     * Themes the screen and shows the loader, then fills the lists on a background thread. The
     * recycler is set up and the loader hidden only in onPostExecute, on the UI thread.
     */
    public void getAllSongs() {
        utils.setBackground(this, background);
        utils.setBackground(this, background);
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));


        loader.setVisibility(View.VISIBLE);

        class AsyncRunner extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... params) {
                try {

                    // If this sleep is interrupted, the catch below skips the load and leaves the
                    // list unchanged.
                    Thread.sleep(50);

                    // Inserts at the front of whatever all_audioList already holds; shuffleSongs
                    // then rebuilds the shuffled copy from the whole list.
                    all_audioList.addAll(0, song_library.getAllSongs(All_songsActivity.this));

                    shuffleSongs();


                } catch (InterruptedException e) {

                    e.printStackTrace();
                } catch (Exception e) {

                    e.printStackTrace();
                }


                return null;
            }

            protected void onPostExecute(String result) {
                initAllSongRecycler();
                loader.setVisibility(View.GONE);

            }


        }

        new AsyncRunner().execute("50");


    }


    /**
     * Rebuilds the shuffled list as a new random order of all_audioList, so both lists hold the
     * same elements, which arrangeData depends on.
     */
    public void shuffleSongs() {
        all_shuffledlist.clear();
        this.all_shuffledlist.addAll(0, all_audioList);
        Collections.shuffle(all_shuffledlist);
    }


    /**
     * Stops the current loop and prepares the bundle. Unbound: starts and binds the service, and
     * isSendQueue tells onServiceBounded to send the lists. Bound: sends the lists once per
     * session, then broadcasts com.valletra.xcel.PlayNewAudio with the track.
     */
    public void playAudio(int index) {


        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }


        // The index comes from the fab or the adapter; get throws if it lies outside 0..size-1.
        arrangeData(all_audioList.get(index));

        if (!serviceBound) {
            isSendQueue = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();


        } else {

            // Sends the lists only on the first bound play; onStop clears the flag so the first
            // play after returning sends them again.
            if (!isSendQueue) {
                sendQueue();
                isSendQueue = true;
            }

            Intent transferIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            transferIntent.putExtras(activeAudioBundle);
            sendBroadcast(transferIntent);
        }

    }


    /**
     * Puts the two list references into static Constants fields, so later changes to these lists
     * are seen there too, then asks the player to load them. Mplayer must be bound first.
     */
    private void sendQueue() {
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;


        Mplayer.setSongs();
    }


    /**
     * Precondition: audio must be present in both lists. If it is missing from the shuffled
     * list, indexOf gives -1 and get(-1) throws.
     */
    private void arrangeData(Audio audio) {

        // indexOf uses Audio.equals and returns the first match when a song appears more than
        // once.
        unshuffledINDEX = all_audioList.indexOf(audio);
        shuffledINDEX = all_shuffledlist.indexOf(audio);

        // Example: shuffled [C, A, B] with audio A gives shuffledINDEX 1; A is removed and put
        // back at 0, leaving [A, C, B].
        Audio swapAUDIO = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0, swapAUDIO);
        shuffledINDEX = 0;
        //save the unshuffled and shuffled index
        songs_count = all_audioList.size();
        // Each apply queues an asynchronous write. restoreLastAudio later reads unshuffledINDEX to
        // decide whether a last track exists.
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount", songs_count);
        editor.apply();


        Long id = audio.getId();
        String location = audio.getPath();
        String name = audio.getTitle();
        String artist = audio.getArtist();
        Long albumId = audio.getAlbum_id();
        Long duration = audio.getDuration();


        //add info of passed index
        audioToPlay = new activeAudio();
        audioToPlay.setId(id);
        audioToPlay.setPath(location);
        audioToPlay.setTitle(name);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(albumId);
        audioToPlay.setDuration(duration);

        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);


    }


    /**
     * When bound, the service skips. Otherwise the service starts with whatever track the bundle
     * holds, and insertedQueue makes onServiceBounded start GetAllQueues.
     */
    private void playNext() {

        if (serviceBound) {
            Mplayer.skipToNext();
        } else {
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            super.bindService();

        }


    }

    /**
     * Unlike playNext, the unbound path first reloads the bundle from storage with the getPrevious
     * mode, so the service starts on that stored track.
     */
    private void playPrevious() {

        if (serviceBound) {
            Mplayer.skipToPrevious();


        } else {
            insertedQueue = true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            super.bindService();

        }
    }

    /**
     * Pausing stops the progress loop and resuming restarts it. The icon is tinted from the album
     * art of NOWPLAYINGAUDIO, so a track must already be shown. Unbound, it starts the service
     * with the bundle.
     */
    private void playpause() {
        if (serviceBound) {
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();

                utils.dynamicAccentImage(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow);

                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }

            } else {
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_pause);


                updateProgressbar();

            }

        } else {

            insertedQueue = true;
            LaunchService(activeAudioBundle);
            super.bindService();


        }


    }

    private void register_newAudioReciever() {
        IntentFilter intentFilter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, intentFilter);

    }


    /**
     * Stores the track, fills title and artist, tints the progress bar and fab from the album art,
     * chooses the pause or play icon, and loads a circular cover. When dynamicAccentImage returns
     * false, the plain accent icon, fab and progress colours are used instead.
     */
    private void setNowPlayingData(activeAudio NowPlaying) {
        NOWPLAYINGAUDIO = NowPlaying;
        ominiTitle.setText(NowPlaying.title);
        ominiArtist.setText(NowPlaying.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);

        utils.dynamicProgressColor(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id), ominiProgress);
        utils.fabdynamicAccentImage(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id), actvity_fab, R.drawable.ic_shuffle_fab);

        // Mplayer is read in this branch, so it needs the binding to be in place. A track that is
        // paused while the service runs leaves the icon unchanged.
        if (Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {

                if (!utils.dynamicAccentImage(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause)) {
                    ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                    utils.setProgressColor(this, ominiProgress);
                }
            }
        } else {
            if (!utils.dynamicAccentImage(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)) {
                ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                utils.setProgressColor(this, ominiProgress);
            }
        }


        //DISPLAY ALBUM ART
        if (NowPlaying.album_id != null) {
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), NowPlaying.album_id);

            Picasso.with(this)
                    .load(uri)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            Picasso.with(All_songsActivity.this)
                                    .load(R.drawable.placeholder)
                                    .fit()
                                    .transform(new CropCircleTransformation())
                                    .into(ominiImage);

                        }
                    });

        } else {
            Picasso.with(this)
                    .load(R.drawable.placeholder)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage);
            nowPlayingCover.setVisibility(View.GONE);
        }


    }

    /**
     * Posts the first tick 100 ms ahead and sets isHandlerCalled so that the removeCallbacks
     * guards elsewhere take effect.
     */
    private void updateProgressbar() {

        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;


    }

    /**
     * On com.valletra.xcel.DeviceShaken, stops the progress loop until updateProgressbar runs
     * again.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);
            }

        }
    };

    private void register_nextOrprev() {
        IntentFilter intentFilter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, intentFilter);

    }


    /**
     * Called once bound: shows the service's current track. If it is playing, the loop runs. If it
     * is paused, the bar is set once to the paused position and the play icon is shown.
     */
    private void setDataonCreate() {
        if (Constants.isServiceRunning) {
            activeAudio currentNP = Mplayer.playingAudio();
            setNowPlayingData(currentNP);
            if (Mplayer.musicIsPlaying()) {

                updateProgressbar();

            } else {
                Long duration = Mplayer.totalDur();
                Long cDur = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(cDur, duration);
                ominiProgress.setProgress(progress);
                if (!utils.dynamicAccentImage(this, utils.albumArt(this,NOWPLAYINGAUDIO.album_id),ominiButton,R.drawable.ic_play_arrow)) {
                    ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                    utils.setProgressColor(this, ominiProgress);
                }


            }
        }


    }


    /**
     * Asks storage for a saved track using the given mode string, puts it in the bundle for the
     * next LaunchService, and shows it in the bar.
     */
    private void getLastAudio(String missionTodo) {


        activeAudio lastPLaying = mDB.getLastPlayedAudio(missionTodo, this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", lastPLaying);
        setNowPlayingData(lastPLaying);

    }


    /**
     * Removes the song at this position from the list and from all_shuffledlist.
     */
    public void deleteAudioFromArray(int indexDeleted) {
        // Removes from the shuffled list by object before removing by index, because the index
        // removal would shift later songs. Example: deleting 2 from [A, B, C, D] removes C from
        // both lists, leaving [A, B, D].
        all_shuffledlist.remove(all_audioList.get(indexDeleted));
        all_audioList.remove(indexDeleted);
        allSongsAdapter.notifyDataSetChanged();
    }

    private void registerRecievers() {
        register_newAudioReciever();
        register_nextOrprev();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the first call is wrapped.
     */
    private void unRegisterRecievers() {
        try {
            unregisterReceiver(newAudio);
        } catch (Exception ignored) {
    }

        unregisterReceiver(nextORprev);

    }


    private void createAll() {

        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;

    }

    /**
     * Undoes createAll and stops the loop; it runs from onStop, so onResume can register again.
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


    @Override
    protected void onStop() {
        destroyAll();
        // Makes the next bound playAudio send the lists again.
        isSendQueue = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * The snackbar shows for 4000 ms; Refresh reruns getAllSongs, which again ends in
     * initAllSongRecycler.
     */
    private void refresh() {
        Snackbar.make(findViewById(R.id.all_songs_background), "List is empty!", 4000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("Refresh", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getAllSongs();
                    }
                }).show();
    }

}
