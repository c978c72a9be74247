/*
 * Runs the music player's home screen. It asks for storage read access, then loads three
 * horizontal strips (recently added, history, most played) on background tasks and shows the last
 * played track in a now-playing bar. Playback goes through the service reached via
 * ServiceMediator. A tap stores queue indexes in shared preferences, packs an activeAudio into
 * activeAudioBundle, and then does one of two things. If the service is unbound, it launches and
 * binds the service, and the queue is sent in onServiceBounded. If it is bound, it sends the queue
 * through Constants and broadcasts PlayNewAudio. Receivers follow onCreate/onResume and
 * onStop/onDestroy, and a Remote Config value is compared to versionCode to offer an update.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Extends ServiceMediator, which supplies LaunchService, bindService and the
 * onServiceBounded/onServiceunBounded callbacks. Implements AnimationListener only so the album
 * image animation can restart itself in onAnimationEnd.
 */
public class MainActivity extends ServiceMediator implements Animation.AnimationListener {

    Button option;
    Button nowplaying_activity;
    Button search_activity;
    RelativeLayout Ra_cover;
    RecyclerView Ra_recyclerView;
    RecyclerView Rh_recyclerView;
    RecyclerView Rm_recyclerView;
    RecyclerView Mp_recyclerView;
    /**
     * Holds the "MyPref" file. The arrange methods write the unshuffledINDEX, shuffledINDEX and
     * songsCount keys to it, and restoreLastAudio reads unshuffledINDEX back.
     */
    SharedPreferences preferences;
    ACTIONS actions;
    SharedPreferences.Editor editor;
    UTILITIES utils;
    /**
     * These three hold the values most recently written by an arrange method. After any arrange
     * call, shuffledINDEX is always 0, because the tapped song is moved to the front of the
     * shuffled list.
     */
    int songs_count;
    int unshuffledINDEX;
    int shuffledINDEX;
    private Last_addedAdapter lastAddedAdapter;
    /**
     * Marks that this strip's queue is the one last sent to the service. Each play method sets its
     * own flag and clears the other two, so after a tap at most one of the three is true.
     */
    boolean isSendQueueLastAdded = false;
    private HistoryAdapter historyAdapter;
    boolean isSendQueueHistory = false;
    private mostplayedAdapter mostplayedAdapter;
    boolean isSendQueueMostplayed = false;
    boolean receiversRegistered = false;
    TextView recentlyAddedtitle;
    TextView historyTitle;
    TextView mostplayedTitle;
    private Context context;
    private ConstraintLayout background;
    private ConstraintLayout nowPlayingBgCover;
    private AudioPlayer Mplayer;
    private activeAudio audioToPlay;
    /**
     * Set to true in onCreate before checkPermissions runs, so restoreLastAudio sees it during
     * launch. Nothing in this class sets it back to false.
     */
    boolean isFirstLaunched = false;
    /**
     * True only after onServiceBounded has stored Mplayer. The play methods and playpause use it
     * to choose between starting the service and talking to the bound player.
     */
    boolean serviceBound = false;

    ImageButton playPauseBtn;
    ProgressBar nowPlayingBar;
    ImageView nowPlayingImage_main;
    Animation NowPlayingImageAnimation;
    TextView nowPlayingSongTitle;
    TextView nowPlayingSongArtist;
    /**
     * Set the first time updateProgressbar posts the progress runnable. It gates every
     * removeCallbacks(updateProgress) call in this class.
     */
    boolean isHandlerCalled = false;
    /**
     * Set when playpause has to start the service itself. onServiceBounded then requests a full
     * queue if both Constants queues are still empty.
     */
    boolean insertedQueue = false;
    /**
     * Reused across taps. Each arrange method and getLastAudio overwrite the same
     * "com.valletra.xcel.aa" entry, so the bundle only ever carries the latest track.
     */
    Bundle activeAudioBundle = new Bundle();
    STORAGE mDB;
    SONG_LIBRARY song_library;
    /**
     * Each strip keeps a list in display order and a shuffled copy of it, and sendQueue hands both
     * to the service. Only the recently added strip also has a sub-list, which caps what it
     * displays at 20 items.
     */
    private List<Audio> recentlyAddedList = new ArrayList<>();
    private List<Audio> recentlyAddedListShuffled = new ArrayList<>();
    private List<Audio> recentlyAddedsuBList = new ArrayList<>();
    private List<Audio> historyList = new ArrayList<>();
    private List<Audio> historyShuffledList = new ArrayList<>();
    private List<Audio> historysuBList = new ArrayList<>();
    private List<Audio> mostplayedList = new ArrayList<>();
    private List<Audio> mostplayedShuffledList = new ArrayList<>();
    private List<Audio> mostplayedsuBList = new ArrayList<>();
    Handler mHandler;
    Intent launchIntent;
    boolean isPermissionAccepted = false;
    FloatingActionButton openMore;
    FRAGMENTS.main_Btm_sheet mainBts;
    Bundle fragmentBundle;
    /**
     * Set only by setNowPlayingData. Its album_id drives the album-art-based tinting of the
     * buttons and the progress bar.
     */
    activeAudio NOWPLAYINGAUDIO;
    ImageButton power_off;
    AdView adContainer;
    boolean restartPlayer = false;
    boolean sendError = false;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Compared against the remote "latest_app_version" in checkForUpdate. defaultMap supplies 1 as
     * the fallback for that key.
     */
    int versionCode;
    HashMap<String, Object> defaultMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adContainer = findViewById(R.id.main_activity_ads_cover);
        launchIntent = getIntent();
        // Read here and acted on in restoreLastAudio, which starts playback when this extra is true.
        restartPlayer = launchIntent.getBooleanExtra("swiftplay", false);
        song_library = new SONG_LIBRARY(this);
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);
        // Uses the application context, so the same "MyPref" file is shared with any other
        // component that opens it by that name.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();
        option = findViewById(R.id.main_activity_option);
        power_off = findViewById(R.id.main_activity_power_off);
        nowplaying_activity = findViewById(R.id.main_activity_nowplaying_activity);
        search_activity = findViewById(R.id.main_activity_search_activity);
        recentlyAddedtitle = findViewById(R.id.recently_added_title);
        historyTitle = findViewById(R.id.history_played_title);
        mostplayedTitle = findViewById(R.id.most_played_title);
        background = findViewById(R.id.activity_main_background);
        nowPlayingBgCover = findViewById(R.id.now_playingBg_cover);
        playPauseBtn = findViewById(R.id.play_pausebtn_main);
        nowPlayingBar = findViewById(R.id.song_progress_now_playing_main);
        nowPlayingImage_main = findViewById(R.id.now_playing_imageBg_main);
        NowPlayingImageAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.now_playing_image_updown);
        NowPlayingImageAnimation.setAnimationListener(this);
        // The animation is started once here. onAnimationEnd restarts it each time it finishes,
        // which keeps it looping.
        nowPlayingImage_main.startAnimation(NowPlayingImageAnimation);
        openMore = findViewById(R.id.open_more);
        // Tints the "more" button with the dominant color. setNowPlayingData re-tints it later
        // from album art once a track is known.
        openMore.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));
        openMore.setImageDrawable(utils.accentImage(this,R.drawable.ic_more));
        nowPlayingSongTitle = findViewById(R.id.song_name_now_playing_main);
        nowPlayingSongArtist = findViewById(R.id.song_artist_now_playing_main);
        // A TextView only scrolls a marquee ellipsize while it is selected. This lets a long title
        // scroll if the layout uses marquee.
        nowPlayingSongTitle.setSelected(true);
        // A single bottom-sheet instance is reused. The isVisible check in the click handler stops
        // it from being shown twice at once.
        mainBts = new FRAGMENTS.main_Btm_sheet();
        openMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mainBts.isVisible()) {
                    if (isPermissionAccepted) {
                        try {
                            // Before any track is known, NOWPLAYINGAUDIO is null. The exception is
                            // swallowed and fragmentBundle keeps its previous value, which is null
                            // on the first open, so the sheet may get no album_id.
                            if (NOWPLAYINGAUDIO.album_id != null) {
                                fragmentBundle = new Bundle();
                                long albumid = NOWPLAYINGAUDIO.album_id;
                                fragmentBundle.putLong("album_id", albumid);
                            }
                        } catch (Exception ex) {
                        }
                        mainBts.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomBottomSheetDialogTheme);
                        mainBts.setArguments(fragmentBundle);
                        mainBts.show(getSupportFragmentManager(), mainBts.getTag());
                    } else {
                        // Without read permission, the sheet is not opened. Instead the user gets
                        // the snackbar that leads back to checkPermissions.
                        grantPermission();
                    }
                }
            }
        });
        option.setBackground(utils.convertToDrawable(this, R.drawable.ic_more_vert));
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(MainActivity.this, option);
                popup.inflate(R.menu.main_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.main_popup_settings:
                                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.main_popup_rateus:
                                actions.rateUs(MainActivity.this);
                                break;
                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(MainActivity.this);
                                break;
                            case R.id.main_popup_share:
                                actions.shareApp(MainActivity.this);
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        nowplaying_activity.setBackground(utils.convertToDrawable(this, R.drawable.ic_playing_queue));
        nowplaying_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PlayingQueue.class);
                startActivity(intent);
            }
        });
        search_activity.setBackground(utils.convertToDrawable(this, R.drawable.ic_search));
        search_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SearchAudio.class);
                startActivity(intent);
            }
        });

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playpause();
            }
        });
        // Must come before checkPermissions. When permission is already granted, that call reaches
        // restoreLastAudio synchronously, and restoreLastAudio tests this flag.
        isFirstLaunched = true;

        // checkPermissions may already load the strips and restore the last track here. createAll
        // then registers the two broadcast receivers and sets receiversRegistered.
        checkPermissions();
        createAll();

        Intent intent = getIntent();
        // finish() does not return from onCreate, so the lines below still run before the activity
        // closes.
        if (intent.getBooleanExtra("SHUTDOWN", false)) {
            finish();
        }
        Constants.isactive = true;
        power_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shutDownService();
            }
        });
        initUpdateChecker();
    }

    /**
     * On API 19–20 it sets the translucent status and navigation flags. On API 21 and above it
     * clears those flags and colors the bars directly instead. On every version from 19 up,
     * content is laid out behind the status bar.
     */
    private void transparentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the activity draw under the status bar
            // without the layout jumping when the bar's visibility changes.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(utils.getDominantColor(this));
        }
    }

    /**
     * Sets or clears a bitmask in the window's layout flags and reapplies the attributes; bits not
     * in the mask are left unchanged.
     */
    private void setWindowFlag(final int bits, boolean setFlag) {
        final Window win = getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (setFlag) {
            // Example: flags 0b0001 with bits 0b0110 become 0b0111 here. Clearing the same bits
            // from 0b0111 in the else branch gives 0b0001 again.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Uses a stored unshuffledINDEX of -1, the default when the key is absent, to mean that no
     * song has ever been chosen. In that case the now-playing controls stay as the layout defines
     * them.
     */
    private void restoreLastAudio() {
        int unshuffledINDEX = preferences.getInt("unshuffledINDEX", -1);
        if (unshuffledINDEX != -1) {
            playPauseBtn.setVisibility(View.VISIBLE);
            playPauseBtn.setBackground(utils.DominantaccentImage(this,R.drawable.fab_bg_circle));
            nowPlayingBar.setVisibility(View.VISIBLE);
            // Loads the saved track into activeAudioBundle and the now-playing bar, passing "This"
            // as getLastAudio's playFrom argument.
            getLastAudio("This");
            if (isFirstLaunched) {
                // On first launch, playback starts if the swift-play setting is on. The separate
                // restartPlayer check honours the "swiftplay" launch extra.
                if (utils.isSwiftPlayEnabled(this)) {
                    playpause();
                }
            }
            if (restartPlayer) {
                playpause();
            }
        }
    }

    /**
     * Only request code 123, the storage read request made in checkPermissions, is handled.
     * Results for the 7000 write request match no case and are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                //FOR READ EXTERNAL STORAGE
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // While the service runs, the track shown comes from onServiceBounded instead
                    // of the saved last audio.
                    if (!Constants.isServiceRunning) {
                        restoreLastAudio();
                    }
                    // The write permission is requested only after read access has been granted,
                    // so the two system prompts never overlap.
                    requestForWritePermission();
                    MobileAds.initialize(this, getString(R.string.admob_app_id));
                    actions.initActivityBannerAds(this,adContainer);
                    transparentStatus();
                    getAllSongs();
                    isPermissionAccepted = true;
                } else {
                    // On denial the snackbar is shown again. Its GRANT action restarts the whole
                    // check.
                    grantPermission();
                }
            }
        }
    }

    /**
     * Has three outcomes. Without permission and with no rationale flagged, it shows an
     * explanatory dialog whose OK sends the request. Without permission and with the rationale
     * flagged, it requests directly. With permission granted, it initialises ads, the status bar,
     * the last track and the strips straight away.
     */
    private void checkPermissions() {
        int hasperm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasperm != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        123);
                            }
                        });
                // The return keeps the request from being made both from the dialog and directly
                // below it.
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    123);
        } else {
            // Mirrors the granted branch of onRequestPermissionsResult, except that no write
            // permission request is made here.
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            actions.initActivityBannerAds(this,adContainer);
            if (!Constants.isServiceRunning) {
                restoreLastAudio();
            }
            transparentStatus();
            isPermissionAccepted = true;
            getAllSongs();
        }
    }

    private void grantPermission() {

        // The third argument is the snackbar duration in milliseconds, so the prompt stays for 10
        // seconds unless acted on.
        Snackbar.make(findViewById(R.id.activity_main_background), "You need to grant permission", 10000).setActionTextColor(Color.parseColor("#ffffff"))
                .setAction("GRANT", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkPermissions();
                    }
                }).show();

    }

    /**
     * Starts three independent AsyncTasks. Their onPostExecute calls can finish in any order, and
     * each one fills only its own strip.
     */
    public void getAllSongs() {

        utils.setBackground(this, background);
        getAllLastAdded();
        getHistory();
        getMostPlayed();
    }

    /**
     * Both branches make the same 7000 request. The only thing the rationale check changes is
     * which branch runs.
     */
    private void requestForWritePermission() {
        int hasperm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasperm != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat
                    .shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        7000);
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    7000);
        }
    }

    /**
     * The Cancel button has no listener, so pressing it only dismisses the dialog and no
     * permission request is made.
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
     * Loads the recently added songs off the main thread, then builds the strip in onPostExecute,
     * which runs on the main thread.
     */
    private void getAllLastAdded() {
        class AsyncRunner extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                try {
                    Thread.sleep(50);
                    recentlyAddedList = song_library.getLastAdded(MainActivity.this);
                    // Math.min keeps subList in range when fewer than 20 songs exist: with 7 songs
                    // this gives subList(0, 7). The strip keeps its own copy, so changes to the queue never reach it.
                    recentlyAddedsuBList = new ArrayList<>(recentlyAddedList.subList(0, Math.min(20, recentlyAddedList.size())));
                    // Refilled in place instead of replaced. sendQueue stores this same object in
                    // Constants.shuffledQueue, so a reload also changes that queue.
                    recentlyAddedListShuffled.clear();
                    recentlyAddedListShuffled.addAll(recentlyAddedList);
                    // The order is random here. arrangeRecentlyAddedData later moves the tapped
                    // song to index 0 of this list.
                    Collections.shuffle(recentlyAddedListShuffled);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Errors are only logged. onPostExecute still runs, and if the list is still
                    // empty the strip and its title stay hidden.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                intRecentlyAddedrecyclerView();
            }
        }
        // doInBackground never reads the "50" argument.
        new AsyncRunner().execute("50");
    }
    /**
     * Same pattern as getAllLastAdded. historyList is replaced with a new list, while the shuffled
     * copy is refilled in place.
     */
    private void getHistory() {
        class AsyncRunner extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                try {
                    Thread.sleep(50);
                    historyList = mDB.getAllHistory(MainActivity.this);
                    historyShuffledList.clear();
                    historyShuffledList.addAll(historyList);
                    Collections.shuffle(historyShuffledList);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                intHistoryView();
            }
        }
        new AsyncRunner().execute("50");
    }
    /**
     * Unlike the other two loaders, both mostplayedList and its shuffled copy are cleared and
     * refilled in place. A list stored earlier in Constants.unshuffledQueue therefore sees the new
     * contents too.
     */
    private void getMostPlayed() {
        class AsyncRunner extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                try {
                    Thread.sleep(50);
                    mostplayedList.clear();
                    mostplayedList.addAll(mDB.getAllMostplayed(MainActivity.this));
                    mostplayedShuffledList.clear();
                    mostplayedShuffledList.addAll(mostplayedList);
                    Collections.shuffle(mostplayedShuffledList);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                intmostplayedView();
            }
        }
        new AsyncRunner().execute("50");
    }

    /**
     * Does nothing when the list is empty. The adapter shows the copy of up to 20 items, while a
     * tap looks up recentlyAddedList. Because the copy is that list's own prefix, tapping item 3
     * plays recentlyAddedList.get(3), which is the same song.
     */
    private void intRecentlyAddedrecyclerView() {
        if (recentlyAddedList.size() > 0) {
            recentlyAddedtitle.setVisibility(View.VISIBLE);
            recentlyAddedtitle.setTextColor(utils.getTextColor(this));
            Ra_recyclerView = findViewById(R.id.main_recentlyadded_recycler);
            lastAddedAdapter = new Last_addedAdapter(this, recentlyAddedsuBList);
            Ra_recyclerView.setAdapter(lastAddedAdapter);
            Ra_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            Ra_recyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), Ra_recyclerView, new onItemClickListener() {
                @Override
                public void onClick(View view, final int index) {
                    playLastAddedAudio(index);
                }
            }));
        }
    }
    /**
     * The adapter gets historyList itself, so tap positions index straight into the list that
     * playHistoryAudio reads.
     */
    private void intHistoryView() {
        if (historyList.size() > 0) {
            historyTitle.setVisibility(View.VISIBLE);
            historyTitle.setTextColor(utils.getTextColor(this));
            Rh_recyclerView = findViewById(R.id.main_history_recycler);
            historyAdapter = new HistoryAdapter(historyList, MainActivity.this);
            Rh_recyclerView.setAdapter(historyAdapter);
            Rh_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            Rh_recyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), Rh_recyclerView, new onItemClickListener() {
                @Override
                public void onClick(View view, final int index) {
                    playHistoryAudio(index);
                }
            }));
        }
    }
    /**
     * The adapter gets mostplayedList itself. Because getMostPlayed refills this object in place,
     * the adapter and the tap handler always read the same list.
     */
    private void intmostplayedView() {
        if (mostplayedList.size() > 0) {
            mostplayedTitle.setVisibility(View.VISIBLE);
            mostplayedTitle.setTextColor(utils.getTextColor(this));
            Rm_recyclerView = findViewById(R.id.main_mostplayed_recycler);
            mostplayedAdapter = new mostplayedAdapter(mostplayedList, MainActivity.this);
            Rm_recyclerView.setAdapter(mostplayedAdapter);
            Rm_recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            Rm_recyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), Rm_recyclerView, new onItemClickListener() {
                @Override
                public void onClick(View view, final int index) {
                    playMostplayedAudio(index);
                }
            }));
        }
    }

    /**
     * Stops progress polling, prepares the track, then hands it to the service. When unbound, it
     * launches and binds, and onServiceBounded sends the queue. When bound, it sends the queue
     * once per strip switch and broadcasts the track.
     */
    public void playLastAddedAudio(int position) {
            if(isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);
            }
            Audio audio = recentlyAddedList.get(position);

            arrangeRecentlyAddedData(audio);
            // A tap on another strip sends that strip's queue, so theirs must be sent again.
            isSendQueueHistory = false;
            isSendQueueMostplayed = false;
            // The flag is set before binding, so onServiceBounded knows which strip's queue to
            // send once Mplayer exists.
            if (!serviceBound) {
                isSendQueueLastAdded = true;
                super.LaunchService(activeAudioBundle);
                super.bindService();
            } else {
                // A second tap in the same strip skips sendQueue, because the service already
                // holds this queue, and only broadcasts the new track.
                if (!isSendQueueLastAdded) {
                    sendQueue(recentlyAddedListShuffled, recentlyAddedList);
                    isSendQueueLastAdded = true;
                }
                // activeAudioBundle carries the activeAudio parcel built by
                // arrangeRecentlyAddedData under "com.valletra.xcel.aa".
                Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
                broadcastIntent.putExtras(activeAudioBundle);
                sendBroadcast(broadcastIntent);
            }
    }

    /**
     * Same flow as playLastAddedAudio, using the history lists and isSendQueueHistory.
     */
    public void playHistoryAudio(int position) {
        if(isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        Audio audio = historyList.get(position);
        arrangeHistoryData(audio);
        isSendQueueLastAdded = false;
        isSendQueueMostplayed = false;

        if (!serviceBound) {
            isSendQueueHistory = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        } else {
            if(!isSendQueueHistory) {
                sendQueue(historyShuffledList, historyList);
                isSendQueueHistory = true;
            }
            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);
        }
    }
    /**
     * Same flow as playLastAddedAudio, using the most played lists and isSendQueueMostplayed.
     */
    public void playMostplayedAudio(int position) {
        if(isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        Audio audio = mostplayedList.get(position);
        arrangeMostplayedData(audio);
        isSendQueueLastAdded = false;
        isSendQueueHistory = false;

        if (!serviceBound) {
            isSendQueueMostplayed = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        } else {
            if(!isSendQueueMostplayed) {
                sendQueue(mostplayedShuffledList, mostplayedList);
                isSendQueueMostplayed = true;
            }
            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The tapped Audio is found in both lists with indexOf, so a match depends on Audio.equals.
     * Example: the display list [A,B,C] and the shuffled list [C,A,B], with A tapped.
     * unshuffledINDEX becomes 0, shuffledINDEX becomes 1, and A is moved to the front, giving
     * [A,C,B] with shuffledINDEX 0.
     */
    private void arrangeRecentlyAddedData(Audio audio) {
        unshuffledINDEX = recentlyAddedList.indexOf(audio);
        shuffledINDEX = recentlyAddedListShuffled.indexOf(audio);

        Audio moved = recentlyAddedListShuffled.get(shuffledINDEX);
        recentlyAddedListShuffled.remove(shuffledINDEX);
        recentlyAddedListShuffled.add(0, moved);
        shuffledINDEX = 0;
        songs_count = recentlyAddedList.size();
        // These three keys are read back elsewhere. restoreLastAudio treats a stored "unshuffledINDEX"
        // other than -1 as "a song has been chosen before".
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount", songs_count);
        editor.apply();

        // Copies the fields into a new activeAudio, which goes into activeAudioBundle as a
        // parcelable for the service and the PlayNewAudio broadcast.
        Long songId = audio.getId();
        String songPath = audio.getPath();
        String songTitle = audio.getTitle();
        String songartist = audio.getArtist();
        Long songalbum_id = audio.getAlbum_id();
        Long duration = audio.getDuration();

        audioToPlay = new activeAudio();
        audioToPlay.setId(songId);
        audioToPlay.setPath(songPath);
        audioToPlay.setTitle(songTitle);
        audioToPlay.setArtist(songartist);
        audioToPlay.setAlbum_id(songalbum_id);
        audioToPlay.setDuration(duration);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);
    }
    /**
     * Same steps as arrangeRecentlyAddedData, but on historyList and historyShuffledList. It
     * writes the same preference keys, so the last strip tapped wins.
     */
    private void arrangeHistoryData(Audio audio) {
        unshuffledINDEX = historyList.indexOf(audio);
        shuffledINDEX = historyShuffledList.indexOf(audio);

        Audio moved = historyShuffledList.get(shuffledINDEX);
        historyShuffledList.remove(shuffledINDEX);
        historyShuffledList.add(0, moved);
        shuffledINDEX = 0;
        songs_count = historyList.size();
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount", songs_count);
        editor.apply();

        Long songId = audio.getId();
        String songPath = audio.getPath();
        String songTitle = audio.getTitle();
        String songartist = audio.getArtist();
        Long songalbum_id = audio.getAlbum_id();
        Long duration = audio.getDuration();

        audioToPlay = new activeAudio();
        audioToPlay.setId(songId);
        audioToPlay.setPath(songPath);
        audioToPlay.setTitle(songTitle);
        audioToPlay.setArtist(songartist);
        audioToPlay.setAlbum_id(songalbum_id);
        audioToPlay.setDuration(duration);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);
    }
    /**
     * Same steps as arrangeRecentlyAddedData, but on mostplayedList and mostplayedShuffledList.
     */
    private void arrangeMostplayedData(Audio audio) {
        unshuffledINDEX = mostplayedList.indexOf(audio);
        shuffledINDEX = mostplayedShuffledList.indexOf(audio);

        Audio moved = mostplayedShuffledList.get(shuffledINDEX);
        mostplayedShuffledList.remove(shuffledINDEX);
        mostplayedShuffledList.add(0, moved);
        shuffledINDEX = 0;
        songs_count = mostplayedList.size();
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount", songs_count);
        editor.apply();

        Long songId = audio.getId();
        String songPath = audio.getPath();
        String songTitle = audio.getTitle();
        String songartist = audio.getArtist();
        Long songalbum_id = audio.getAlbum_id();
        Long duration = audio.getDuration();

        audioToPlay = new activeAudio();
        audioToPlay.setId(songId);
        audioToPlay.setPath(songPath);
        audioToPlay.setTitle(songTitle);
        audioToPlay.setArtist(songartist);
        audioToPlay.setAlbum_id(songalbum_id);
        audioToPlay.setDuration(duration);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);
    }
    /**
     * Stores the list references themselves in Constants and tells the player to read them.
     * Mplayer must already be set, which holds because the only callers are onServiceBounded and
     * the play methods' bound branches.
     */
    private void sendQueue(List<Audio> shuffled, List<Audio> unshuffled) {
        Constants.unshuffledQueue = unshuffled;
        Constants.shuffledQueue = shuffled;
        Mplayer.setSongs();
    }

    /**
     * When bound, it toggles between pause and resume, and sets the matching icon from album art
     * or falls back to the plain accent icon. When unbound, it only launches the service with the
     * current bundle; binding is not requested here.
     */
    private void playpause() {
        if (serviceBound) {
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();

                if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),playPauseBtn,R.drawable.ic_play_arrow)) {
                    playPauseBtn.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                }
                if(isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            } else {
                Mplayer.resumeMedia();
                if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),playPauseBtn,R.drawable.ic_pause)) {
                    playPauseBtn.setImageDrawable(utils.accentImage(this, R.drawable.ic_pause));
                }
                // Resuming restarts the polling loop that pausing stopped.
                updateProgressbar();
            }
        } else {
            insertedQueue = true;
            super.LaunchService(activeAudioBundle);

        }
    }
    /**
     * Mplayer is stored first because setDataonServiceConnected and sendQueue both call it.
     * serviceBound becomes true only at the end of this method.
     */
    @Override
    protected void onServiceBounded(AudioPlayer audioPlayer) {
        Mplayer = audioPlayer;
        setDataonServiceConnected();
        playPauseBtn.setVisibility(View.VISIBLE);
        // At most one of these flags is set after a tap, so only the queue of the strip the user
        // chose is sent.
        if(isSendQueueLastAdded) {
            sendQueue(recentlyAddedListShuffled, recentlyAddedList);
        }
        if(isSendQueueHistory) {
            sendQueue(historyShuffledList, historyList);
        }
        if(isSendQueueMostplayed) {
            sendQueue(mostplayedShuffledList, mostplayedList);
        }
        // The queue is requested only when playback was started from playpause and both Constants
        // queues are still empty.
        if(insertedQueue) {
            if(Constants.unshuffledQueue.size() <= 0 && Constants.shuffledQueue.size() <= 0) {
                setAudioQueue();
            }
        }
        showPowerbuton();
        serviceBound = true;
    }
    /**
     * Stops polling, because updateProgress calls Mplayer, and marks the service as unbound.
     */
    @Override
    protected void onServiceunBounded() {
        if(isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        if (Constants.isServiceRunning) {
            serviceBound = false;
        }
        serviceBound = false;
    }

    private void register_newAudioReciever() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, filter);
    }
    /**
     * Fired by the service when it moves to a new track. It refreshes the bar and restarts
     * polling, which the DeviceShaken receiver or a tap may have stopped.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio playingaudio = intent.getParcelableExtra("new_audio");
            // An intent without a "new_audio" extra is ignored.
            if (playingaudio != null) {
                setNowPlayingData(playingaudio);
                updateProgressbar();
                showPowerbuton();
            }
        }
    };
    /**
     * Besides the texts, it tints the progress bar and the "more" button from the track's album
     * art. The plain accent styling is used only where the album-art tint reports failure.
     */
    private void setNowPlayingData(activeAudio Playingaudio) {
        NOWPLAYINGAUDIO = Playingaudio;

        playPauseBtn.setVisibility(View.VISIBLE);
        nowPlayingBar.setVisibility(View.VISIBLE);

        nowPlayingSongTitle.setText(Playingaudio.title);
        nowPlayingSongArtist.setText(Playingaudio.artist);

        utils.dynamicProgressColor(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),nowPlayingBar);
        utils.fabdynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),openMore,R.drawable.ic_more);
        // While the service runs, the pause icon is set only if the player is playing. Otherwise
        // this method leaves the button icon unchanged.
        if(Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {
                if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), playPauseBtn, R.drawable.ic_pause)) {
                    playPauseBtn.setImageDrawable(utils.accentImage(this, R.drawable.ic_pause));
                    utils.fabAccentImage(openMore, R.drawable.ic_more, this);
                    utils.setProgressColor(this, nowPlayingBar);
                }
            }
        } else {
            if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),playPauseBtn,R.drawable.ic_play_arrow)) {
                playPauseBtn.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                utils.fabAccentImage(openMore, R.drawable.ic_more, this);
                utils.setProgressColor(this, nowPlayingBar);
            }
        }

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        if (Playingaudio.album_id != null) {
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Playingaudio.album_id);
            Picasso.with(this).load(albumArtUri).error(R.drawable.placeholder).fit().into(nowPlayingImage_main);
            nowPlayingImage_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actions.lauchNowPlayingActivity(MainActivity.this);
                }
            });
            nowplaying_activity.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(this).load(R.drawable.placeholder).error(R.drawable.placeholder).fit().into(nowPlayingImage_main);
            playPauseBtn.setVisibility(View.GONE);
            nowPlayingBar.setVisibility(View.GONE);
            nowplaying_activity.setVisibility(View.GONE);
        }
  }
    /**
     * Polls the player every 100 ms while bound. It stops rescheduling once progress reaches 100
     * or more, or when the service is not bound.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (serviceBound) {
                Long totalDuration = Mplayer.totalDur();
                Long currentDuration = Mplayer.currDur();

                int progress = utils.convertDurtoProgress(currentDuration, totalDuration);
                if (progress < 100) {
                    nowPlayingBar.setProgress(progress);
                    // Run again after 100 milliseconds
                    mHandler.postDelayed(updateProgress, 100);
                } else {
                    mHandler.removeCallbacks(updateProgress);
                }
            }
        }
    };
    /**
     * The first update runs 100 ms after the call; each run then schedules the next one itself.
     */
    private void updateProgressbar() {
        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;
    }
    private void register_nextOrprev() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filter);
    }
    /**
     * Stops polling only. Polling restarts when the newAudio receiver gets the next track.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };
    /**
     * Asks mDB for the saved last track. If there is none, the play button and the progress bar
     * are hidden. Otherwise the track goes into the bundle, the now-playing bar and
     * Constants.actveSong, and a queue is requested if either Constants queue is empty.
     */
    private void getLastAudio(String playFrom) {
        activeAudio lastPlayedAudio = mDB.getLastPlayedAudio(playFrom, MainActivity.this);
        if(lastPlayedAudio != null) {
            activeAudioBundle.putParcelable("com.valletra.xcel.aa", lastPlayedAudio);
            setNowPlayingData(lastPlayedAudio);
            Constants.actveSong = lastPlayedAudio;
            setAudioQueue();
        } else {
            playPauseBtn.setVisibility(View.GONE);
            nowPlayingBar.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing unless the service is running. A playing track gets live polling, while a
     * paused one gets a single progress value and the play icon.
     */
    private void setDataonServiceConnected() {
        if(Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());
            if (Mplayer.musicIsPlaying()) {
                updateProgressbar();
            } else {
                Long totalDuration = Mplayer.totalDur();
                Long currentDuration = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(currentDuration, totalDuration);
                nowPlayingBar.setProgress(progress);

                if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),playPauseBtn,R.drawable.ic_play_arrow)) {
                    playPauseBtn.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                    utils.fabAccentImage(openMore, R.drawable.ic_more, this);
                    utils.setProgressColor(this, nowPlayingBar);
                }
            }
        }
    }
    /**
     * The button becomes visible only when the service runs and the shut-down setting is on. Its
     * icon is tinted either way, and this method never hides it.
     */
    private void showPowerbuton() {
        if (Constants.isServiceRunning) {
            if (utils.isShutDownButton(this)) {
                power_off.setVisibility(View.VISIBLE);
            }
        }

        if(!utils.dynamicAccentImage(this,utils.albumArt(this,NOWPLAYINGAUDIO.album_id),power_off,R.drawable.ic_power2)) {
            power_off.setImageDrawable(utils.accentImage(this, R.drawable.ic_power2));
        }
    }

    /**
     * Asks for confirmation in a 6-second snackbar. YES stops polling and broadcasts action STOP
     * on the NOTIFICATION intent.
     */
    private void shutDownService() {

        Snackbar.make(findViewById(R.id.activity_main_background), "Do you want to shutdown " + Constants.APP_NAME +" ?", 6000).setActionTextColor(utils.getAccentColor(this))
                .setAction("YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isHandlerCalled) {
                            mHandler.removeCallbacks(updateProgress);
                        }
                        Intent in = new Intent("com.valletra.xcel.NOTIFICATION");
                        in.putExtra("action", "STOP");
                        sendBroadcast(in);
                    }
                }).show();

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
    /**
     * Restarting only the now-playing image animation keeps it looping for as long as the activity
     * runs it.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == NowPlayingImageAnimation) {
            nowPlayingImage_main.startAnimation(NowPlayingImageAnimation);
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void registerRecievers() {
        register_newAudioReciever();
        register_nextOrprev();
    }
    private void unRegisterRecievers() {
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }
    /**
     * receiversRegistered is true while both receivers are registered. This lets destroyAll unregister
     * only once, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void createAll() {
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }
    /**
     * Unregisters only when receiversRegistered is true, then also stops polling so the runnable
     * does not keep running against a hidden screen.
     */
    private void destroyAll() {
        if (receiversRegistered) {
            unRegisterRecievers();
        }
        receiversRegistered = false;
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
    }

    /**
     * Re-registers the receivers that onStop removed. The guard in createAll prevents a second
     * registration right after onCreate.
     */
    @Override
    protected void onResume() {
        createAll();
        actions.resumeAds(adContainer);
        super.onResume();
    }

    /**
     * Clearing the queue flags makes the first tap after the screen returns send that strip's
     * queue again, rather than only broadcasting the track.
     */
    @Override
    protected void onStop() {
            destroyAll();
        isSendQueueHistory = false;
        isSendQueueLastAdded = false;
        isSendQueueMostplayed = false;
        insertedQueue = false;
        actions.pauseAds(adContainer);
            super.onStop();
    }
    /**
     * After onStop has already run destroyAll, receiversRegistered is false, so the receivers are
     * not unregistered a second time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        actions.destoryAds(adContainer);
        destroyAll();
    }
    /**
     * Starts the GetAllQueues service when either Constants queue is empty.
     */
    private void setAudioQueue() {
        if(Constants.shuffledQueue.size() == 0 || Constants.unshuffledQueue.size() == 0) {
            startService(new Intent(getApplicationContext(), GetAllQueues.class));
        }
    }


    /**
     * With the default of 1 and a versionCode of 2, no prompt appears unless Remote Config
     * supplies a value above 2. fetchAndActivate is called only after the first fetch succeeds,
     * and checkForUpdate then reads the config.
     */
    private void initUpdateChecker() {
        defaultMap = new HashMap<>();
        versionCode = 2;
        defaultMap.put("latest_app_version", 1);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(defaultMap);
        firebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.fetchAndActivate();
                    checkForUpdate();
                }
            }
        });

    }

    private void checkForUpdate() {
        // The remote number is read as a double and cast to int, so 3.0 gives 3, which is above 2
        // and shows the prompt, while 2.9 gives 2 and shows nothing.
        int updatenumber = (int) firebaseRemoteConfig.getDouble("latest_app_version");
        final String updateUrl = firebaseRemoteConfig.getString("update_url");
        if (updatenumber > versionCode) {
            new AlertDialog.Builder(this)
                    .setTitle("Please Update the App")
                    .setMessage("A new version of this app is available. Please update it now")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // FLAG_ACTIVITY_NEW_TASK plus a chooser lets the user pick which app
                            // opens update_url.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent, "Update via"));
                        }
                    }).setCancelable(true).show();
        }
    }
}
