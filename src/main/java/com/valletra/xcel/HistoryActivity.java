/*
 * Shows the user's play history as a list and drives playback of it through the AudioPlayer
 * service, with a mini now-playing bar at the bottom. onCreate wires the views and calls
 * checkPermissions; once storage access is granted, getAllSongs loads the history off the UI
 * thread and initAllSongRecycler builds the list and the shuffle button. A tap or shuffle goes
 * through playAudio and arrangeData, which save the position to SharedPreferences and pack the
 * track into activeAudioBundle. If the service is not bound, the track is handed to LaunchService
 * and bindService, and flags tell onServiceBounded what to do once it connects; if it is bound, a
 * PlayNewAudio broadcast is sent. Two broadcast receivers keep the bar and its 100 ms progress
 * loop in step; they are registered in createAll and removed in onStop.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * The bound AudioPlayer arrives through the onServiceBounded and onServiceunBounded callbacks of
 * ServiceMediator, and every playback control here branches on whether that has happened yet.
 */
public class HistoryActivity extends ServiceMediator {
    /**
     * Looked up only in initAllSongRecycler, and only when the history is not empty.
     */
    RecyclerView As_recycler;
    STORAGE mDB;
    ACTIONS actions;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    SONG_LIBRARY song_library;
    Handler mHandler;
    UTILITIES utils;
    /**
     * Passed with the storage request and matched again in onRequestPermissionsResult.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;
    private ConstraintLayout background;
    TextView playlist;
    TextView playlist_count;
    TextView playlist_duration;
    CardView activity_header;
    ProgressBar loader;
    ImageView playlist_image;
    private FloatingActionButton actvity_fab;
    ImageButton back_nav;
    TextView title;
    Intent playerIntent;
    ImageButton search;
    ImageButton option;
    /**
     * Track shown in the mini bar; it stays null until setNowPlayingData runs, which
     * initAllSongRecycler checks before tinting the FAB from its album art.
     */
    activeAudio NOWPLAYINGAUDIO;
    private activeAudio audioToPlay;
    /**
     * Set in onServiceBounded; null before that, which the newAudio receiver checks for.
     */
    private AudioPlayer Mplayer;
    /**
     * Chooses between calling Mplayer directly and launching and binding the service; it is set
     * true at the end of onServiceBounded and false in onServiceunBounded.
     */
    boolean serviceBound = false;
    boolean isServiceRunning = false;
    /**
     * When true at bind time, onServiceBounded pushes the queue; onStop resets it so the queue is
     * sent again after the activity returns.
     */
    boolean isSendQueue = false;
    /**
     * Set by next, previous and play/pause while unbound, so that onServiceBounded then starts the
     * GetAllQueues service.
     */
    boolean insertedQueue = false;
    /**
     * Set by updateProgressbar and used to guard every removeCallbacks of updateProgress.
     */
    boolean isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    private ConstraintLayout nowPlayingCover;
    TextView ominiTitle;
    TextView ominiArtist;
    ImageView ominiImage;
    ImageButton ominiButton;
    private HistoryActivityAdapter historyActivityAdapter;
    ProgressBar ominiProgress;
    private Context context;
    /**
     * History in the order STORAGE returns it; all_shuffledlist holds the same elements in random
     * order, with the track being played moved to its front.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    private List<Audio> all_shuffledlist = new ArrayList<>();


    /**
     * Positions of the current track in the two lists, plus the list size, written to preferences
     * by arrangeData.
     */
    int unshuffledINDEX;
    int shuffledINDEX;
    int songs_count;
    int count = 0;
    /**
     * Holds the track to play under the key "com.valletra.xcel.aa"; it is filled by arrangeData or
     * getLastAudio and reused for LaunchService and the PlayNewAudio broadcast.
     */
    Bundle activeAudioBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Holds unshuffledINDEX, shuffledINDEX and songsCount, which arrangeData writes and
        // restoreLastAudio reads.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();

        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(HistoryActivity.this);
        actions = new ACTIONS(HistoryActivity.this);
        loader = findViewById(R.id.all_history_activity_loader);
        background = findViewById(R.id.all_history_background);
        playlist = findViewById(R.id.all_history_activity_playlist_name);
        playlist_count = findViewById(R.id.all_history_activity_playlist_count);
        playlist_duration = findViewById(R.id.all_history_activity_playlist_duration);
        back_nav = findViewById(R.id.all_history_activity_back_nav);
        title = findViewById(R.id.all_history_activity_title);
        search = findViewById(R.id.all_history_activity_search_btn);
        option = findViewById(R.id.all_history_activity_option_btn);
        utils.setBackground(HistoryActivity.this, background);
        song_library = new SONG_LIBRARY(HistoryActivity.this);
        actvity_fab = findViewById(R.id.all_history_activity_fab);
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(HistoryActivity.this)));
        actvity_fab.setImageDrawable(utils.accentImage(HistoryActivity.this, R.drawable.ic_shuffle_fab));
        activity_header = findViewById(R.id.all_history_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(HistoryActivity.this));
        nowPlayingCover = findViewById(R.id.now_playing_cover_all_history_activity);
        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(HistoryActivity.this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(HistoryActivity.this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);
        // The play/pause button toggles playback, while tapping the title, artist or art opens the
        // now-playing screen.
        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playpause();
            }
        });
        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(HistoryActivity.this);
            }
        });
        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(HistoryActivity.this);
            }
        });
        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.lauchNowPlayingActivity(HistoryActivity.this);
            }
        });

        title.setTextColor(utils.getTextColor(HistoryActivity.this));
        playlist.setText("History");
        playlist.setSelected(true);
        playlist.setTextColor(utils.getTextColor(HistoryActivity.this));
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryActivity.this, SearchAudio.class);
                startActivity(intent);
            }
        });

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(HistoryActivity.this, option);
                menu.inflate(R.menu.main_menu);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.main_popup_share:
                                actions.shareApp(HistoryActivity.this);
                                break;

                            case R.id.main_popup_rateus:
                                actions.rateUs(HistoryActivity.this);
                                break;

                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(HistoryActivity.this);
                                break;

                            case R.id.main_popup_settings:
                                Intent intent = new Intent(HistoryActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });
        playlist_count.setTextColor(utils.getTextColor(HistoryActivity.this));
        back_nav.setImageDrawable(utils.themeAccentImage(HistoryActivity.this, R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(HistoryActivity.this, R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(HistoryActivity.this, R.drawable.ic_more_vert));
        // Swiping the mini bar left plays the previous track and swiping it right plays the next
        // one.
        nowPlayingCover.setOnTouchListener(new SwipeListener(HistoryActivity.this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                playPrevious();
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                playNext();
            }
        });


        // checkPermissions starts the history load or the permission request before the receivers
        // are registered; the list itself fills in later, from the background task.
        checkPermissions();
        createAll();
        playerIntent = new Intent(HistoryActivity.this, AudioPlayer.class);
    }

    @Override
    protected void onServiceBounded(AudioPlayer mService) {
        Mplayer = mService;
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

    @Override
    protected void onServiceunBounded() {
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAllSongs();
                    if (!Constants.isServiceRunning) {
                        restoreLastAudio();
                    }
                } else {
                    Toast.makeText(HistoryActivity.this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
    }

    /**
     * -1 is the default when arrangeData has never stored an index, and in that case nothing is
     * restored; otherwise the track STORAGE returns for "This" is shown in the bar.
     */
    private void restoreLastAudio() {
        int index = preferences.getInt("unshuffledINDEX", -1);
        if (index != -1)
            getLastAudio("This");
    }

    /**
     * There are three outcomes: if access is already granted, the history loads at once. If
     * Android reports no rationale is needed, a dialog comes first and the request is made only on
     * OK, so Cancel leaves the list unloaded. Otherwise the request is made directly.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(HistoryActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(HistoryActivity.this, READ_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(HistoryActivity.this,
                                        new String[]{READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });
                return;
            }

            ActivityCompat.requestPermissions(HistoryActivity.this,
                    new String[]{READ_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_CODE);
        } else {
            getAllSongs();
            if (!Constants.isServiceRunning) {
                restoreLastAudio();
            }
        }
    }

    //asks the user to allow access to the audio files before the permission is requested
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(HistoryActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Runs on the UI thread from onPostExecute. For example, 1 entry gives "1 track" and 3 entries
     * give "3 tracks".
     */
    private void initAllSongRecycler() {
        if (all_audioList.size() > 0) {
            int count = all_audioList.size();
            if (count == 1) {
                playlist_count.setText("1 track");
            } else if (count > 1) {
                playlist_count.setText(count + " tracks");
            }
            actvity_fab.setImageDrawable(utils.themeAccentImage(HistoryActivity.this, R.drawable.ic_shuffle_fab));
            // Sums the durations of all entries; the total is hidden when it is not positive, for
            // example when every entry reports 0.
            long totalDuration = 0;
            for (Audio audio : all_audioList) {
                totalDuration += audio.getDuration();
            }
            playlist_duration.setTextColor(utils.getSubTextColor(HistoryActivity.this));
            playlist_duration.setText(utils.convertTimerString(totalDuration));
            if (totalDuration <= 0)
                playlist_duration.setVisibility(View.GONE);

            As_recycler = findViewById(R.id.all_history_recycler);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.context);
            As_recycler.setLayoutManager(layoutManager);
            historyActivityAdapter = new HistoryActivityAdapter(HistoryActivity.this, all_audioList);
            As_recycler.setAdapter(historyActivityAdapter);


            actvity_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Math.random() is below 1, so the index is always in [0, count). For example,
                    // with 5 tracks a value of 0.99 gives 4.
                    int count = all_audioList.size();
                    int random_id = (int) (Math.random() * count);
                    playAudio(random_id);
                    // The shuffle flag is set after playAudio has already sent the track.
                    utils.setShuffle(true, HistoryActivity.this);
                }
            });

            if (NOWPLAYINGAUDIO != null)
                utils.fabdynamicAccentImage(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), actvity_fab, R.drawable.ic_shuffle_fab);

        } else
            refresh();
    }

    /**
     * The loader stays visible until onPostExecute runs, and onPostExecute runs even when the load
     * threw, in which case the list is built from whatever the list already holds.
     */
    public void getAllSongs() {
        loader.setVisibility(View.VISIBLE);
        class AsyncRunner extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    Thread.sleep(50);
                    utils.setBackground(HistoryActivity.this, background);
                    // The history is inserted at index 0, ahead of any entries already in the
                    // list, and the shuffled copy is rebuilt from the result.
                    all_audioList.addAll(0, mDB.getAllHistory(HistoryActivity.this));
                    shuffleSongs();

                } catch (InterruptedException e) {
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
        AsyncRunner runner = new AsyncRunner();
        runner.execute("50");
    }

    /**
     * The snackbar stays up for 4000 ms, and its Refresh action runs getAllSongs again.
     */
    private void refresh() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.all_history_background), "List is empty!", 4000);
        snackbar.setActionTextColor(utils.getAccentColor(HistoryActivity.this));
        snackbar.setAction("Refresh", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllSongs();
            }
        });
        snackbar.show();
    }

    /**
     * Clearing before copying keeps the shuffled list an exact permutation of all_audioList, with
     * no leftovers from an earlier load.
     */
    public void shuffleSongs() {
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0, all_audioList);
        Collections.shuffle(all_shuffledlist);
    }

    /**
     * The progress loop is stopped first so it does not keep reporting the old track while the new
     * one starts.
     */
    public void playAudio(int audioIndex) {
        if (isHandlerCalled)
            mHandler.removeCallbacks(updateProgress);
        arrangeData(all_audioList.get(audioIndex));
        if (!serviceBound) {
            isSendQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        } else {
            // While bound, the queue is pushed at most once until onStop resets isSendQueue; every
            // later tap only broadcasts the new track.
            if (!isSendQueue) {
                sendQueue();
                isSendQueue = true;
            }
            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The two Constants fields are set to these same list objects, not copies, so later removals
     * through deleteAudioFromArray also change them.
     */
    private void sendQueue() {
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;
        Mplayer.setSongs();
    }

    /**
     * The audio must be present in both lists. For example, with all_audioList [A,B,C], shuffled
     * [C,A,B] and audio B, unshuffledINDEX is 1 and shuffledINDEX is 2. B then moves to the front,
     * giving [B,C,A], shuffledINDEX becomes 0 and songs_count becomes 3.
     */
    private void arrangeData(Audio audio) {
        unshuffledINDEX = all_audioList.indexOf(audio);
        shuffledINDEX = all_shuffledlist.indexOf(audio);
        Audio moved = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0, moved);
        shuffledINDEX = 0;
        songs_count = all_audioList.size();
        // These keys are read back by restoreLastAudio and elsewhere to restore the last position. Each
        // put is applied asynchronously.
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
        Long Duration = audio.getDuration();

        // A fresh activeAudio is filled from the Audio's fields and replaces the previous entry
        // under the same bundle key.
        audioToPlay = new activeAudio();
        audioToPlay.setId(id);
        audioToPlay.setPath(path);
        audioToPlay.setTitle(title);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(Duration);

        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);
    }

    /**
     * When unbound, the service is started with whatever track the bundle last held, and
     * onServiceBounded then runs GetAllQueues.
     */
    private void playNext() {
        if (serviceBound) {
            Mplayer.skipToNext();
        } else {
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        }
    }

    private void playPrevious() {
        if (serviceBound) {
            Mplayer.skipToPrevious();
        } else {
            insertedQueue = true;
            // The previous track is loaded from STORAGE into the bundle and the bar before the
            // service is launched, so the service starts with that track.
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }

    /**
     * While bound, this toggles on musicIsPlaying: pausing stops the progress loop and swaps in
     * the play icon, while resuming restarts the loop and shows the pause icon.
     */
    private void playpause() {
        if (serviceBound) {
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow);
                if (isHandlerCalled)
                    mHandler.removeCallbacks(updateProgress);
            } else {
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause);
                updateProgressbar();
            }
        } else {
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
     * Colors for the progress bar, FAB and button come from the album art. When dynamicAccentImage
     * returns false, plain accent images and colors are used instead.
     */
    private void setNowPlayingData(activeAudio activeaudio) {
        NOWPLAYINGAUDIO = activeaudio;
        ominiTitle.setText(activeaudio.title);
        ominiArtist.setText(activeaudio.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);
        utils.dynamicProgressColor(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), ominiProgress);
        utils.fabdynamicAccentImage(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), actvity_fab, R.drawable.ic_shuffle_fab);
        // This relies on Mplayer being set whenever Constants.isServiceRunning is true. If the
        // service is running but paused, the button is left as it is.
        if (Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {
                if (!utils.dynamicAccentImage(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause)) {
                    ominiButton.setImageDrawable(utils.accentImage(HistoryActivity.this, R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, HistoryActivity.this);
                    utils.setProgressColor(HistoryActivity.this, ominiProgress);
                }
            }
        } else {
            if (!utils.dynamicAccentImage(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)) {
                ominiButton.setImageDrawable(utils.accentImage(HistoryActivity.this, R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, HistoryActivity.this);
                utils.setProgressColor(HistoryActivity.this, ominiProgress);
            }
        }

        // Album art is read from the MediaStore album-art URI with the album id appended; if it
        // fails to load, a circular placeholder is shown.
        if (activeaudio.album_id != null) {
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, activeaudio.album_id);
            Picasso.with(HistoryActivity.this)
                    .load(albumArtUri)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Picasso.with(HistoryActivity.this)
                                    .load(R.drawable.placeholder)
                                    .fit()
                                    .transform(new CropCircleTransformation())
                                    .into(ominiImage);
                        }
                    });
        } else {
            Picasso.with(HistoryActivity.this)
                    .load(R.drawable.placeholder)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage);
            // Without an album id the bar is hidden again, even though it was made visible above.
            nowPlayingCover.setVisibility(View.GONE);
        }

    }

    /**
     * Takes the track from the "new_audio" extra, redraws the bar and restarts the progress loop
     * for it.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio tempActiveAudio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(tempActiveAudio);
            updateProgressbar();
        }
    };

    private void updateProgressbar() {
        // The first tick runs 100 ms later; the flag records that callbacks may be queued and need
        // removing.
        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;
    }

    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // While unbound the runnable neither updates nor reposts itself, so the loop ends; it
            // also ends once progress reaches 100.
            if (serviceBound) {
                Long totalDuration = Mplayer.totalDur();
                Long currentDuration = Mplayer.currDur();

                int progress = utils.convertDurtoProgress(currentDuration, totalDuration);
                if (progress < 100) {
                    ominiProgress.setProgress(progress);
                    mHandler.postDelayed(updateProgress, 100);
                } else
                    mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    private void register_nextOrprev() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filter);
    }

    /**
     * On a DeviceShaken broadcast only the progress loop is stopped; the newAudio receiver
     * restarts it when the next track is announced.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHandlerCalled)
                mHandler.removeCallbacks(updateProgress);
        }
    };

    /**
     * Called from onServiceBounded and does nothing unless the service is running. A playing track
     * starts the loop; a paused one gets a single progress update and the play icon.
     */
    private void setDataonCreate() {
        if (Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());
            if (Mplayer.musicIsPlaying()) {
                updateProgressbar();
            } else {
                Long totalDuration = Mplayer.totalDur();
                Long currentDuration = Mplayer.currDur();

                int progress = utils.convertDurtoProgress(currentDuration, totalDuration);
                ominiProgress.setProgress(progress);

                if (!utils.dynamicAccentImage(HistoryActivity.this, utils.albumArt(HistoryActivity.this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow)) {
                    ominiButton.setImageDrawable(utils.accentImage(HistoryActivity.this, R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, HistoryActivity.this);
                    utils.setProgressColor(HistoryActivity.this, ominiProgress);
                }
            }
        }
    }

    private void getLastAudio(String which) {
        // The which selector is passed straight to STORAGE; the result fills the bundle so the
        // next LaunchService starts with it, and it is shown in the bar.
        activeAudio activeaudio = mDB.getLastPlayedAudio(which, HistoryActivity.this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", activeaudio);
        setNowPlayingData(activeaudio);
    }

    public void deleteAudioFromArray(int index) {
        // The element is removed from the shuffled list before the index removal, because
        // afterwards the index points at a different track. For example, index 1 in [A,B,C]
        // removes B from both lists, leaving [A,C] and "2 tracks"; an empty list shows "0 tracks".
        all_shuffledlist.remove(all_audioList.get(index));
        all_audioList.remove(index);
        historyActivityAdapter.notifyDataSetChanged();
        playlist_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
    }

    private void registerRecievers() {
        register_newAudioReciever();
        register_nextOrprev();
    }

    /**
     * Only called from destroyAll, and the receiversRegistered flag pairs it with a single earlier
     * registration.
     */
    private void unRegisterRecievers() {
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }


    private void createAll() {
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }

    /**
     * Clearing the flag lets the next onResume register the receivers again, and any queued
     * progress tick is cancelled.
     */
    private void destroyAll() {
        unRegisterRecievers();
        receiversRegistered = false;
        if (isHandlerCalled)
            mHandler.removeCallbacks(updateProgress);
    }

    @Override
    protected void onResume() {
        createAll();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Resetting isSendQueue makes the next play while bound push the queue to the service
        // again.
        destroyAll();
        isSendQueue = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the FAB while content scrolls forward (positive dyConsumed) and shows it again on a
     * backward scroll; the context argument is not used.
     */
    public class ScrollFABBehaviour extends FloatingActionButton.Behavior {

        public ScrollFABBehaviour(Context context) {
            super();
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
}
