/*
 * Shows the user's most-played tracks in a list with a shuffle button and a small now-playing bar,
 * and drives playback through a bound AudioPlayer service. On create it checks storage read
 * permission, then loads the tracks from STORAGE in a background task into an ordered list plus a
 * shuffled copy, and builds the recycler. Picking a track saves its indices to preferences and
 * packs it into activeAudioBundle. It then either launches and binds the service, leaving flags
 * for onServiceBounded to act on, or broadcasts PlayNewAudio if already bound. Two receivers,
 * registered through createAll in onCreate and onResume and released in onStop, keep the bar in
 * sync, and a Handler polls playback progress every 100 ms while music plays.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class MostplayedActivity extends ServiceMediator {


    private Context context;

    UTILITIES utils;
    STORAGE mDB;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Handler mHandler;
    /**
     * Set true in onServiceBounded and false in onServiceunBounded; every playback method branches
     * on it to choose between calling Mplayer directly and launching the service.
     */
    boolean serviceBound = false;
    /**
     * isSendQueue means the queues must be (or already were) handed to the service, insertedQueue
     * asks onServiceBounded to start GetAllQueues, and isHandlerCalled records that the progress
     * runnable was posted at least once.
     */
    boolean isServiceRunning = false, isSendQueue = false, insertedQueue = false, isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;


    ACTIONS actions;

    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request made by
     * checkPermissions.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;
    /**
     * Tracks in the order STORAGE returns them; all_shuffledlist holds the same Audio objects in
     * random order, and sendQueue hands both lists to the service by reference.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    private List<Audio> all_shuffledlist = new ArrayList<>();

    private AudioPlayer Mplayer;
    private MostplayedActivityAdapter MostplayedActivityAdapter;
    RecyclerView As_recycler;
    ProgressBar loader;

    private ConstraintLayout background;
    CardView activity_header;
    TextView title, playlist, playlist_count, playlist_duration;
    ImageButton back_nav, search, option;
    private FloatingActionButton actvity_fab;
    int unshuffledINDEX, shuffledINDEX, songs_count;
    int count = 0;

    private activeAudio audioToPlay;
    activeAudio NOWPLAYINGAUDIO;
    /**
     * Carries the track to play under the key "com.valletra.xcel.aa"; arrangeData and getLastAudio
     * overwrite it, and every service launch sends its current contents.
     */
    Bundle activeAudioBundle = new Bundle();
    SONG_LIBRARY song_library;

    Intent playerIntent;

    private ConstraintLayout nowPlayingCover;
    TextView ominiTitle, ominiArtist;
    ImageView ominiImage;
    ImageButton ominiButton;
    ProgressBar ominiProgress;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mostplayed);

        // "MyPref" holds the last played indices and song count that arrangeData writes and
        // restoreLastAudio reads.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);
        loader = findViewById(R.id.all_mostplayed_activity_loader);
        background = findViewById(R.id.all_mostplayed_background);
        playlist = findViewById(R.id.all_mostplayed_activity_playlist_name);
        playlist_count = findViewById(R.id.all_mostplayed_activity_playlist_count);
        playlist_duration = findViewById(R.id.all_mostplayed_activity_playlist_duration);
        back_nav = findViewById(R.id.all_mostplayed_activity_back_nav);
        title = findViewById(R.id.all_mostplayed_activity_title);
        search = findViewById(R.id.all_mostplayed_activity_search_btn);
        option = findViewById(R.id.all_mostplayed_activity_option_btn);

        utils.setBackground(MostplayedActivity.this, background);
        song_library = new SONG_LIBRARY(this);

        actvity_fab = findViewById(R.id.all_mostplayed_activity_fab);
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(MostplayedActivity.this)));
        actvity_fab.setImageDrawable(utils.accentImage(MostplayedActivity.this, R.drawable.ic_shuffle_fab));

        activity_header = findViewById(R.id.all_mostplayed_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));

        nowPlayingCover = findViewById(R.id.now_playing_cover_all_mostplayed_activity);

        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);


        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playpause();
            }
        });

        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(MostplayedActivity.this);
            }
        });

        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(MostplayedActivity.this);
            }
        });

        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(MostplayedActivity.this);
            }
        });

        // A swipe right on the now-playing bar skips forward and a swipe left goes back.
        nowPlayingCover.setOnTouchListener(new SwipeListener(this) {
            public void onSwipeRight() {
                super.onSwipeRight();
                playNext();
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
                playPrevious();
            }
        });
        // Song loading starts here but finishes asynchronously, so the list and recycler are
        // filled some time after onCreate returns.
        checkPermissions();
        createAll();


        title.setTextColor(utils.getTextColor(this));
        playlist.setText("Most played");
        playlist.setSelected(true);
        playlist.setTextColor(utils.getTextColor(this));
        playlist_count.setTextColor(utils.getTextColor(this));
        back_nav.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_more_vert));
        playerIntent = new Intent(this, AudioPlayer.class);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search = new Intent(MostplayedActivity.this, SearchAudio.class);
                startActivity(search);
            }
        });

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(MostplayedActivity.this, option);
                popupMenu.inflate(R.menu.main_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.main_popup_share:
                                actions.shareApp(MostplayedActivity.this);
                                break;
                            case R.id.main_popup_rateus:
                                actions.rateUs(MostplayedActivity.this);
                                break;
                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(MostplayedActivity.this);
                                break;
                            case R.id.main_popup_settings:
                                Intent intent = new Intent(MostplayedActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Mplayer is stored first because sendQueue and setDataonCreate both call through it; a track
     * chosen before binding finished left isSendQueue set, so the queues are pushed now, and a
     * skip or play-pause from the unbound bar left insertedQueue set, which starts GetAllQueues.
     */
    @Override
    protected void onServiceBounded(AudioPlayer Mplayer) {
        this.Mplayer = Mplayer;
        if (isSendQueue) {
            sendQueue();

        }
        if (insertedQueue) {
            Intent queueIntent = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(queueIntent);

        }
        setDataonCreate();
        serviceBound = true;

    }


    @Override
    protected void onServiceunBounded() {
        // Stops the progress polling, since the runnable reads durations from Mplayer.
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // Only the first grant result is checked, since a single permission is requested;
                // on grant the songs load, and the last track is restored into the bar only if no
                // player service is running yet.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAllSongs();

                    if (!Constants.isServiceRunning) {
                        restoreLastAudio();
                    }
                } else {
                    Toast.makeText(MostplayedActivity.this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Loads the stored track through getLastAudio("This") and shows it in the bar without starting
     * playback.
     */
    private void restoreLastAudio() {
        // -1 means no previous song was saved
        if (preferences.getInt("unshuffledINDEX", -1) != -1) {
            // restore the last played song
            getLastAudio("This");
        }
    }

    /**
     * Without the permission and with no rationale to show (a first request, or the user chose not
     * to be asked again), it shows an OK/Cancel dialog whose OK sends the request; otherwise it
     * requests directly, and the answer arrives in onRequestPermissionsResult. With the permission
     * already granted, it takes the same path as a grant.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MostplayedActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);

                            }
                        });
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSION_REQUEST_CODE);
            }
        } else {
            getAllSongs();

            if (!Constants.isServiceRunning) {
                restoreLastAudio();
            }
        }
    }

    /**
     * Cancel only dismisses the dialog, so no request is made and the list stays unloaded.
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
     * Runs on the UI thread once loading ends; an empty list only shows the Refresh Snackbar. The
     * count reads "1 track" for one item and, say, "12 tracks" for twelve, and the summed duration
     * label is hidden when the total is zero or less.
     */
    private void initAllSongRecycler() {

        if (all_audioList.size() > 0) {
            int numList = all_audioList.size();
            if (numList == 1)
                playlist_count.setText("1 track");
            else if (numList > 1)
                playlist_count.setText(numList + " tracks");

            long playlist_totalDuration = 0;
            for (Audio audio : all_audioList)
                playlist_totalDuration += audio.getDuration();
            //show the total duration
            playlist_duration.setTextColor(utils.getSubTextColor(this));
            playlist_duration.setText(utils.convertTimerString(playlist_totalDuration));
            if (playlist_totalDuration <= 0) {
                playlist_duration.setVisibility(View.GONE);
            }

            As_recycler = findViewById(R.id.all_mostplayed_recycler);
            As_recycler.setLayoutManager(new LinearLayoutManager(context));
            MostplayedActivityAdapter = new MostplayedActivityAdapter(MostplayedActivity.this, all_audioList);

            As_recycler.setAdapter(MostplayedActivityAdapter);
            actvity_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int length = all_audioList.size();
                    // Math.random() is below 1, so the index falls in 0 to length-1; with 5 tracks
                    // and a random value of 0.93, it picks index 4.
                    int random = (int) (Math.random() * length);
                    playAudio(random);
                    utils.setShuffle(true, MostplayedActivity.this);
                }
            });


        } else {
            refresh();
        }


    }

    /**
     * The background task prepends the stored tracks at index 0 and rebuilds the shuffled copy;
     * exceptions are printed and swallowed, so onPostExecute still runs and a failed load ends in
     * the empty-list Snackbar.
     */
    public void getAllSongs() {
        actvity_fab.setImageDrawable(utils.accentImage(MostplayedActivity.this, R.drawable.ic_shuffle_fab));
        loader.setVisibility(View.VISIBLE);

        class AsyncRunner extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    Thread.sleep(50);
                    all_audioList.addAll(0, mDB.getAllMostplayed(MostplayedActivity.this));
                    shuffleSongs();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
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
        AsyncRunner runner = new AsyncRunner();
        runner.execute("50");

    }

    /**
     * Copies before shuffling so both lists hold the same Audio objects, which arrangeData relies
     * on when it looks a track up with indexOf in each list.
     */
    public void shuffleSongs() {
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0, all_audioList);
        Collections.shuffle(all_shuffledlist);
    }

    /**
     * Any running progress chain is removed before switching tracks. When unbound, isSendQueue
     * makes onServiceBounded send the queues after the launch; when bound, the queues are sent
     * only once until onStop clears the flag, and the new track goes out as a PlayNewAudio
     * broadcast carrying the bundle.
     */
    public void playAudio(int index) {
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        arrangeData(all_audioList.get(index));
        if (!serviceBound) {
            isSendQueue = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        } else {
            if (!isSendQueue) {
                sendQueue();
                isSendQueue = true;
            }
            Intent intent = new Intent("com.valletra.xcel.PlayNewAudio");
            intent.putExtras(activeAudioBundle);
            sendBroadcast(intent);
        }
    }

    /**
     * The static queues reference these same lists, so later changes to them, such as
     * arrangeData's reordering or deleteAudioFromArray, are visible through Constants; Mplayer
     * must already be bound here.
     */
    private void sendQueue() {
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;
        Mplayer.setSongs();
    }

    /**
     * Moves the chosen track to the front of the shuffled list so shuffled playback begins with
     * it. For example, with shuffled [C, A, B] and A chosen, shuffledINDEX is 1, the list becomes
     * [A, C, B], and the saved shuffled index is 0.
     */
    private void arrangeData(Audio audio) {
        //sending the song's index
        unshuffledINDEX = all_audioList.indexOf(audio);
        shuffledINDEX = all_shuffledlist.indexOf(audio);
        //moving the selected song to the front of the shuffled list
        Audio temp = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0, temp);
        shuffledINDEX = 0;
        //sending the songs count
        songs_count = all_audioList.size();

        //saving the song's index
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        // apply writes asynchronously; the three values end up together in "MyPref" for
        // restoreLastAudio and the service to read.
        editor.apply();
        //saving the shuffled index
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        //saving the songs count
        editor.putInt("songsCount", songs_count);
        editor.apply();

        //sending song data
        Long audioId = audio.getId();
        String audioPath = audio.getPath();
        String audioTitle = audio.getTitle();
        String audioArtist = audio.getArtist();
        Long album_id = audio.getAlbum_id();
        Long duration = audio.getDuration();
        // A fresh activeAudio is built from the Audio fields because the bundle carries
        // activeAudio parcelables, not Audio objects.
        audioToPlay = new activeAudio();
        audioToPlay.setId(audioId);
        audioToPlay.setPath(audioPath);
        audioToPlay.setTitle(audioTitle);
        audioToPlay.setArtist(audioArtist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(duration);

        //storing the song_data in a bundle
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);
    }

    /**
     * Bound, the service skips itself. Unbound, the service is launched with whatever track the
     * bundle last received, which is empty if neither arrangeData nor getLastAudio has run, and
     * insertedQueue makes onServiceBounded start GetAllQueues.
     */
    private void playNext() {

        if (serviceBound) {
            Mplayer.skipToNext();
        }

        else {
            insertedQueue = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        }
    }

    /**
     * Unbound, it first loads the previous track from STORAGE with "getPrevious", so the bundle
     * holds that track when the service launches.
     */
    private void playPrevious() {

        if (serviceBound)
            Mplayer.skipToPrevious();

        else {
            insertedQueue = true;
            getLastAudio("getPrevious");
            super.LaunchService(activeAudioBundle);
            super.bindService();
        }
    }

    /**
     * The bound path reads NOWPLAYINGAUDIO, so setNowPlayingData must have run before it. Pausing
     * stops the progress polling, resuming restarts it, and each case tints the button from the
     * album art.
     */
    private void playpause() {

        if (serviceBound) {
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(this, utils.albumArt(MostplayedActivity.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow);
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            } else {
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(this, utils.albumArt(MostplayedActivity.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause);
                updateProgressbar();

            }
        }

        else {
            insertedQueue = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        }
    }


    private void register_newAudioReciever() {
        IntentFilter updateIntentFilter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, updateIntentFilter);
    }


    /**
     * Fires when the service announces a new track; it refreshes the bar and restarts progress
     * polling for that track.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio audio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(audio);
            updateProgressbar();
        }
    };

    /**
     * dynamicAccentImage returns false when it could not tint from the album art, and the code
     * then falls back to the theme accent for the button, the shuffle FAB and the progress bar.
     * When the service runs but is paused, the button icon is left as it is here.
     */
    private void setNowPlayingData(activeAudio audio) {

        NOWPLAYINGAUDIO = audio;
        ominiTitle.setText(audio.title);
        ominiArtist.setText(audio.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);
        utils.dynamicProgressColor(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiProgress);
        utils.fabdynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), actvity_fab , R.drawable.ic_shuffle_fab);
        if (Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {
                if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause)) {
                    ominiButton.setImageDrawable(utils.accentImage(MostplayedActivity.this, R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab,MostplayedActivity.this);
                    utils.setProgressColor(MostplayedActivity.this, ominiProgress);
                }
            }
        } else if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)) {
            ominiButton.setImageDrawable(utils.accentImage(MostplayedActivity.this, R.drawable.ic_play_arrow));
            utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab,MostplayedActivity.this);
            utils.setProgressColor(MostplayedActivity.this, ominiProgress);
        }

        if (audio.album_id != null) {
            // Builds the MediaStore album-art content URI from the album id; Picasso crops it to a
            // circle and loads the placeholder instead if it fails.
            Uri albumart = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), audio.album_id);
            Picasso.with(this).load(albumart).fit().transform(new CropCircleTransformation()).into(ominiImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(MostplayedActivity.this).load(R.drawable.placeholder).fit()
                            .transform(new CropCircleTransformation()).into(ominiImage);

                }
            });
        } else {
            Picasso.with(this).load(R.drawable.placeholder).fit().transform(new CropCircleTransformation()).into(ominiImage);
            // A null album id also hides the bar, undoing the setVisibility(VISIBLE) made above.
            nowPlayingCover.setVisibility(View.GONE);
        }

    }

    /**
     * The first tick comes 100 ms later; updateProgress then reposts itself.
     */
    private void updateProgressbar() {
        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;
    }

    /**
     * Each run reposts itself after 100 ms while bound and while the progress is below 100. A
     * progress of 100 or more, or an unbound service, ends the chain until updateProgressbar is
     * called again.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (serviceBound) {
                Long total = Mplayer.totalDur();
                Long current = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(current, total);
                if (progress < 100) {
                    ominiProgress.setProgress(progress);
                    mHandler.postDelayed(updateProgress, 100);


                } else {
                    mHandler.removeCallbacks(updateProgress);

                }
            }
        }
    };

    /**
     * Listens for the DeviceShaken broadcast, which only halts progress polling; polling resumes
     * when updateProgressbar runs again, for example from the newAudio receiver.
     */
    private void register_nextOrprev() {
        IntentFilter updateIntentFilter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, updateIntentFilter);
    }


    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);

            }
        }
    };

    /**
     * Only acts if the player service is running. When playing, it polls the progress; when
     * paused, it sets the progress once and shows the play icon, with the same accent fallback as
     * setNowPlayingData.
     */
    private void setDataonCreate() {
        if (Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());
            if (Mplayer.musicIsPlaying()) {
                updateProgressbar();
            } else {
                Long total = Mplayer.totalDur();
                Long current = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(current, total);
                ominiProgress.setProgress(progress);
                if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)) {
                    ominiButton.setImageDrawable(utils.accentImage(MostplayedActivity.this, R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab,MostplayedActivity.this);
                    utils.setProgressColor(MostplayedActivity.this, ominiProgress);
                }
            }
        }
    }

    /**
     * Shows a 4000 ms Snackbar whose Refresh action retries getAllSongs.
     */
    private void refresh() {

        Snackbar.make((findViewById(R.id.all_mostplayed_background)), "List is empty!", 4000).setActionTextColor(utils.getAccentColor(MostplayedActivity.this)).setAction("Refresh", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllSongs();
            }
        }).show();
    }

    /**
     * lastOption is passed straight to STORAGE; callers use "This" for the saved track and
     * "getPrevious" for the one before it. The result fills the bundle and the bar.
     */
    private void getLastAudio(String lastOption) {
        activeAudio audio = mDB.getLastPlayedAudio(lastOption, MostplayedActivity.this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audio);
        setNowPlayingData(audio);
    }

    /**
     * Hides the FAB while content scrolls down (positive dyConsumed) and shows it again on an
     * upward scroll; the context argument is not used.
     */
    public class ScrollFABBehaviour extends FloatingActionButton.Behavior {
        public ScrollFABBehaviour(Context context) {
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide();
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }

    public void deleteAudioFromArray(int pos) {
        // The Audio at pos is removed from the shuffled list by object before it leaves
        // all_audioList, because afterwards pos no longer points to it. Once sendQueue has run,
        // the service's static queues see this deletion as well.
        all_shuffledlist.remove(all_audioList.get(pos));
        all_audioList.remove(pos);
        MostplayedActivityAdapter.notifyDataSetChanged();
        // An empty list reads "0 tracks" here.
        playlist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");

    }

    private void registerRecievers() {

        register_newAudioReciever();
        register_nextOrprev();
    }

    /**
     * unregisterReceiver throws if a receiver is not registered, so this must only follow
     * registerRecievers; receiversRegistered tracks that pairing.
     */
    private void unRegisterRecievers() {

        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);


    }

    /**
     * onCreate and onResume both call this, and the flag keeps a receiver from being registered
     * twice in one visible period.
     */
    private void createAll() {
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }

    /**
     * Runs from onStop, releasing the receivers and the progress chain while the activity is not
     * visible.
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
        // After onStop has released the receivers, this registers them again when the activity
        // returns.
        createAll();
        super.onResume();
    }

    @Override
    protected void onStop() {
        destroyAll();
        // Cleared so the first playAudio after the activity returns sends the queues to the
        // service again.
        isSendQueue = false;
        super.onStop();
    }

    /**
     * No cleanup is needed here because onStop has already released the receivers and the handler
     * callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
