/*
 * Activity that lists the tracks of one genre, picked by the long extra "genre" and titled by the
 * string extra "name", and drives a mini now-playing bar against an AudioPlayer service. onCreate
 * wires the views and listeners, then a storage permission check loads the tracks into an ordered
 * list and a shuffled copy, which feed the RecyclerView adapter and the header totals. A track tap
 * or the shuffle button goes through playAudio, which saves positions to shared preferences and
 * puts the track into activeAudioBundle. If the service is not bound, playAudio calls
 * LaunchService and bindService, and the queue is sent later in onServiceBounded; if it is bound,
 * playAudio sends the queue and broadcasts PlayNewAudio. Two broadcast receivers, registered in
 * onCreate and onResume and removed in onStop, refresh the mini bar and stop the progress
 * Runnable, which reposts itself on mHandler every 100 ms while the service is bound.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Extends ServiceMediator, whose onServiceBounded and onServiceunBounded hooks are overridden
 * below to receive the AudioPlayer instance and to drop it again.
 */
public class SpecificGenre extends ServiceMediator {
    //Media Player
    private AudioPlayer Mplayer;
    //Declare Activity Widgets
    RecyclerView As_recycler;
    CardView activity_header;
    ImageView genre_image;
    ImageButton back_nav, search, option;
    TextView title, genre, genre_genre, genre_count, genre_duration;
    STORAGE mDB;
    private FloatingActionButton actvity_fab;
    /**
     * Genre tracks in library order. Positions here are adapter positions and the value saved as
     * unshuffledINDEX.
     */
    private List<Audio> all_audioList = new ArrayList<>();
    /**
     * Holds the same Audio objects as all_audioList in random order. arrangeData moves the
     * selected track to index 0, so the shuffled queue begins with it.
     */
    private List<Audio> all_shuffledlist = new ArrayList<>();
    private SpecificGenreAdapter SpecificGenreAdapter;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * genre_intent supplies the extras read by getAllSongs and initAllSongRecycler: long "genre",
     * defaulting to -1 when absent, and string "name".
     */
    Intent playerIntent, genre_intent;
    /**
     * Created in onCreate with no looper argument, so it posts updateProgress to the main thread.
     */
    Handler mHandler;
    ACTIONS actions;
    /**
     * Set true only at the end of onServiceBounded and false in onServiceunBounded. playAudio,
     * playNext, playPrevious, playpause and updateProgress all branch on it.
     */
    boolean serviceBound = false;
    boolean isServiceRunning = false;
    /**
     * playAudio sets it before binding so that onServiceBounded sends the queue. In the bound
     * branch it makes sendQueue run once, and onStop clears it so the queue is sent again after
     * the screen returns.
     */
    boolean isSendQueue = false;
    /**
     * The mini bar controls set this when they start the service themselves. onServiceBounded then
     * starts the GetAllQueues service.
     */
    boolean insertedQueue = false;
    /**
     * updateProgressbar sets this and nothing resets it. The guards before removeCallbacks only
     * skip that call until the first post.
     */
    boolean isHandlerCalled = false;
    /** True while the receivers are registered, so onCreate and onResume register them once. */
    boolean receiversRegistered = false;
    UTILITIES utils;
    SONG_LIBRARY song_library;
    private Context context;
    private ConstraintLayout background;
    /**
     * Matched in onRequestPermissionsResult to pick out the storage request made in
     * checkPermissions.
     */
    static final int MY_PERMISSION_REQUEST_CODE = 123;
    /**
     * The track most recently built by arrangeData and stored in activeAudioBundle.
     */
    private activeAudio audioToPlay;
    private ConstraintLayout nowPlayingCover;
    TextView ominiTitle, ominiArtist;
    ImageView ominiImage;
    ProgressBar ominiProgress;
    ImageButton ominiButton;
    /**
     * The track shown in the mini bar, set by setNowPlayingData. playpause and setDataonCreate
     * read its album_id to colour the play button, so they depend on it having been set.
     */
    activeAudio NOWPLAYINGAUDIO;
    int shuffledINDEX, unshuffledINDEX, songs_count;
    int count = 0;
    /**
     * Holds the current track under the key com.valletra.xcel.aa. arrangeData or getLastAudio fill
     * it, and it goes to LaunchService and to the PlayNewAudio broadcast. A later put replaces the
     * earlier track.
     */
    Bundle activeAudioBundle = new Bundle();

    /**
     * Setup runs in a fixed order: preferences and helpers, then views and listeners, then the
     * permission check that loads the tracks, then receiver registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_genre);
        context = this;
        genre_intent = getIntent();
        // The same "MyPref" file stores the unshuffledINDEX, shuffledINDEX and songsCount values
        // written in arrangeData and read in restoreLastAudio.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);
        actions.initActivityInterstitialAd(this, getLocalClassName());
        background = findViewById(R.id.specific_genre_background);
        genre_image = findViewById(R.id.specific_genre_activity_artist_image);
        genre = findViewById(R.id.specific_genre_activity_title);
        genre_genre = findViewById(R.id.specific_genre_activity_genre_name);
        genre_count = findViewById(R.id.specific_genre_activity_genre_count);
        genre_duration = findViewById(R.id.specific_genre_activity_duration);
        back_nav = findViewById(R.id.specific_genre_activity_back_nav);
        // title and genre look up the same view id, so both fields refer to one header text view.
        title = findViewById(R.id.specific_genre_activity_title);
        search = findViewById(R.id.specific_genre_activity_search_btn);
        option = findViewById(R.id.specific_genre_activity_option_btn);
        utils.setBackground(this, background);
        song_library = new SONG_LIBRARY(this);
        actvity_fab = findViewById(R.id.specific_genre_activity_fab);
        // The FAB tint and the header card both take utils.getDominantColor. setNowPlayingData may
        // recolour the FAB later from album art.
        actvity_fab.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(SpecificGenre.this)));
        activity_header = findViewById(R.id.specific_genre_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(SpecificGenre.this));
        nowPlayingCover = findViewById(R.id.now_playing_cover_specific_genre_activity);
        ominiTitle = findViewById(R.id.omini_now_playing_title);
        ominiTitle.setTextColor(utils.getTextColor(this));
        ominiArtist = findViewById(R.id.omini_now_playing_artist);
        ominiArtist.setTextColor(utils.getSubTextColor(this));
        ominiImage = findViewById(R.id.omini_now_playing_albumart);
        ominiButton = findViewById(R.id.omini_now_playing_playpauseBtn);
        ominiProgress = findViewById(R.id.omini_now_playing_progressbar);
        // Toggles playback, or starts the service when it is not bound.
        ominiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playpause();
            }
        });
        // Tapping the title, artist or art in the mini bar opens the now-playing screen.
        ominiTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificGenre.this);
            }
        });
        ominiArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificGenre.this);
            }
        });
        ominiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.lauchNowPlayingActivity(SpecificGenre.this);
            }
        });

        actvity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a uniform index in [0, size). With 5 tracks, Math.random() * 5 lies in [0,
                // 5) and the cast gives 0 to 4. An empty list has nothing to play.
                if (all_audioList.isEmpty()) return;
                int playIndex = (int) (Math.random() * all_audioList.size());
                playAudio(playIndex);
                utils.setShuffle(true, SpecificGenre.this);
            }
        });

        // A right swipe on the mini bar skips forward and a left swipe goes back. Each goes
        // through the service when it is bound and starts the service otherwise.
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
        // This must run after the views and genre_intent are set, because getAllSongs fills the
        // header and the list from them.
        checkPermissions();
        // The receivers are registered before any bind completes. A NEWAUDIO broadcast that
        // arrives earlier therefore reaches newAudio, which ignores it while Mplayer is null.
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
                Intent intent = new Intent(SpecificGenre.this, SearchAudio.class);
                startActivity(intent);
            }
        });

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(SpecificGenre.this, option);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.main_menu);
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Ids not listed fall through, and the click is still reported as handled
                        // by returning true.
                        switch (item.getItemId()) {
                            case R.id.main_popup_share: {
                                actions.shareApp(SpecificGenre.this);
                                break;
                            }
                            case R.id.main_popup_feedback: {
                                actions.sendFeedBack(SpecificGenre.this);
                                break;
                            }
                            case R.id.main_popup_rateus: {
                                actions.rateUs(SpecificGenre.this);
                                break;
                            }
                            case R.id.main_popup_settings: {
                                Intent i = new Intent(SpecificGenre.this, SettingsActivity.class);
                                startActivity(i);
                                break;
                            }
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });
    }

    /**
     * Runs when the bind completes. The queue is handed over before setDataonCreate, and
     * serviceBound is set last. Any updateProgress post made inside setDataonCreate fires 100 ms
     * later, by which time serviceBound is already true, so the loop keeps running.
     */
    @Override
    protected void onServiceBounded(AudioPlayer audioPlayer) {
        this.Mplayer = audioPlayer;
        if (isSendQueue)
            sendQueue();
        if (insertedQueue) {
            Intent intent = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(intent);
        }
        setDataonCreate();
        serviceBound = true;
    }

    /**
     * Stops the progress loop, because its run reads Mplayer, before marking the service unbound.
     */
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
            case MY_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAllSongs();
                    if (!Constants.isServiceRunning) {
                        restoreLastAudio();
                    }
                } else
                    Toast.makeText(SpecificGenre.this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * -1 is the default when arrangeData has never saved a position, so nothing is restored on a
     * first run. The string "This" is passed through to STORAGE.getLastPlayedAudio.
     */
    private void restoreLastAudio() {
        int indexFetched = preferences.getInt("unshuffledINDEX", -1);
        if (indexFetched != -1) {
            getLastAudio("This");
        }
    }


    /**
     * When the rationale flag is false (on a first request, for example), a dialog appears first
     * and the system request runs only on OK; Cancel leaves the list empty. When the flag is true,
     * the request goes out at once. If the permission is already held, the tracks load
     * immediately.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SpecificGenre.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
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
     * The Cancel button has a null listener, so it only dismisses the dialog.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SpecificGenre.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Fills the header from all_audioList and the intent, then attaches a new adapter built over
     * all_audioList. It must run after the list is filled, because the count and total duration
     * are computed once here.
     */
    private void initAllSongRecycler() {
        int songCounts = all_audioList.size();
        title.setTextColor(utils.getTextColor(this));
        genre_genre.setText(genre_intent.getStringExtra("name"));
        genre_genre.setTextColor(utils.getTextColor(this));
        genre_genre.setSelected(true);
        genre.setTextColor(utils.getTextColor(this));
        // For an empty genre neither branch runs, so the count text keeps its layout value.
        if (songCounts == 1)
            genre_count.setText("1 track");
        else if (songCounts > 1)
            genre_count.setText(songCounts + " tracks");
        genre_count.setTextColor(utils.getTextColor(this));
        back_nav.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_nav));
        search.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_search));
        option.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_more_vert));
        option.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_more_vert));
        actvity_fab.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_shuffle_fab));
        // Rounded corners use radius 7 and margin 5. If loading fails, the same placeholder is
        // loaded again without a callback.
        Picasso.with(context)
                .load(R.drawable.placeholder)
                .fit()
                .transform(new RoundedCornersTransformation(7, 5))
                .into(genre_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(context)
                                .load(R.drawable.placeholder)
                                .fit()
                                .transform(new RoundedCornersTransformation(7, 5))
                                .into(genre_image);
                    }
                });

        // Summed into a long so that many tracks cannot overflow an int. For example, durations
        // 180000 and 240000 give 420000, which convertTimerString formats.
        long songcount_duration = 0;
        for (Audio audio : all_audioList) {
            songcount_duration += audio.getDuration();
        }
        genre_duration.setTextColor(utils.getSubTextColor(this));
        genre_duration.setText(utils.convertTimerString(songcount_duration));
        As_recycler = findViewById(R.id.specific_genre_recycler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        As_recycler.setLayoutManager(mLayoutManager);
        SpecificGenreAdapter = new SpecificGenreAdapter(this, all_audioList);
        As_recycler.setAdapter(SpecificGenreAdapter);
    }


    /**
     * Hides the button while content is scrolled toward its end (dyConsumed > 0) and shows it when
     * scrolled back. Each call is made only when the current visibility differs from the target.
     */
    public class ScrollFABBehaviour extends FloatingActionButton.Behavior {

        public ScrollFABBehaviour(Context context) {

        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child,
                                   @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                                   int dyUnconsumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide();
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }

    /**
     * Inserts the genre's tracks at the front of all_audioList, using genre id -1 when the extra
     * is missing, then rebuilds the shuffled copy and the screen. Both steps read the filled list,
     * so they must follow the insert.
     */
    public void getAllSongs() {
        all_audioList.addAll(0, song_library.getSpecificGenre(this,
                genre_intent.getLongExtra("genre", -1)));
        shuffleSongs();
        initAllSongRecycler();
    }

    /**
     * Copies the ordered list and shuffles only the copy, so adapter positions in all_audioList
     * stay unchanged.
     */
    public void shuffleSongs() {
        all_shuffledlist.clear();
        all_shuffledlist.addAll(0, all_audioList);
        Collections.shuffle(all_shuffledlist);
    }

    /**
     * audioIndex is a position in all_audioList, and values outside [0, size) throw from get. The
     * method stops the progress loop, fills the bundle, then either starts and binds the service
     * or, if already bound, broadcasts PlayNewAudio with the bundle.
     */
    public void playAudio(int audioIndex) {
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        Audio selectedAudio = all_audioList.get(audioIndex);
        arrangeData(selectedAudio);
        if (!serviceBound) {
            isSendQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        } else {
            // Sends the queue once per bind; the flag stops later taps from sending it again until
            // onStop clears it.
            if (!(isSendQueue)) {
                sendQueue();
                isSendQueue = true;
            }
            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Hands over the list objects themselves, so removals made by deleteAudioFromArray show up in
     * Constants too. Mplayer must be set, so this runs only from onServiceBounded or the bound
     * branch of playAudio.
     */
    private void sendQueue() {
        Constants.unshuffledQueue = all_audioList;
        Constants.shuffledQueue = all_shuffledlist;
        //update queues here
        Mplayer.setSongs();
    }

    /**
     * Example: list [A,B,C,D] and shuffled [C,A,D,B]. Selecting D gives unshuffledINDEX 3 and
     * shuffledINDEX 2; D moves to the front, giving [D,C,A,B], and shuffledINDEX becomes 0.
     * indexOf finds the first equal entry.
     */
    private void arrangeData(Audio selectedAudio) {

        unshuffledINDEX = all_audioList.indexOf(selectedAudio);
        shuffledINDEX = all_shuffledlist.indexOf(selectedAudio);
        Audio currentItem = all_shuffledlist.get(shuffledINDEX);
        all_shuffledlist.remove(shuffledINDEX);
        all_shuffledlist.add(0, currentItem);
        shuffledINDEX = 0;
        songs_count = all_audioList.size();
        // These positions are read back later. restoreLastAudio tests "unshuffledINDEX" against -1.
        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();
        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();
        editor.putInt("songsCount", songs_count);
        editor.apply();

        // Copies the Audio fields into a parcelable activeAudio so the track can travel in the
        // bundle and the broadcast.
        Long id = selectedAudio.getId();
        String path = selectedAudio.getPath();
        String title = selectedAudio.getTitle();
        String artist = selectedAudio.getArtist();
        Long album_id = selectedAudio.getAlbum_id();
        Long duration = selectedAudio.getDuration();

        audioToPlay = new activeAudio();
        audioToPlay.setId(id);
        audioToPlay.setPath(path);
        audioToPlay.setTitle(title);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(duration);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);
    }

    /**
     * When bound, the service chooses the next track. Otherwise the service is launched with the
     * current activeAudioBundle, and insertedQueue makes onServiceBounded start GetAllQueues.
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

    /**
     * Unlike playNext, the unbound path first loads the "getPrevious" track from STORAGE into the
     * bundle and mini bar, then launches the service with it.
     */
    private void playPrevious() {
        if (serviceBound) {
            Mplayer.skipToPrevious();
        } else {
            insertedQueue = true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }

    /**
     * The icon shows the action a tap will take next: a play arrow after pausing and a pause icon
     * after resuming. Pausing stops the progress loop and resuming restarts it.
     */
    private void playpause() {
        if (serviceBound) {
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();
                utils.dynamicAccentImage(SpecificGenre.this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow);
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            } else {
                Mplayer.resumeMedia();
                utils.dynamicAccentImage(SpecificGenre.this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause);
                updateProgressbar();
            }
        } else {
            insertedQueue = true;
            LaunchService(activeAudioBundle);
            bindService();
        }
    }

    private void register_newAudioReciever() {
        IntentFilter intentFilter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, intentFilter);
    }

    /**
     * Fired when the service announces a new track. It refreshes the mini bar and restarts the
     * progress loop.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio activeAudio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(activeAudio);
            updateProgressbar();
        }
    };

    /**
     * Makes the mini bar visible and recolours it from the album art. Where
     * utils.dynamicAccentImage returns false, fixed accent icons and colours are used instead. The
     * else branch is the one restoreLastAudio reaches, since it runs only when no service is
     * running and Mplayer may still be null.
     */
    private void setNowPlayingData(final activeAudio new_activeAudio) {
        NOWPLAYINGAUDIO = new_activeAudio;
        ominiTitle.setText(new_activeAudio.title);
        ominiArtist.setText(new_activeAudio.artist);
        nowPlayingCover.setVisibility(View.VISIBLE);
        utils.dynamicProgressColor(SpecificGenre.this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiProgress);
        utils.fabdynamicAccentImage(SpecificGenre.this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), actvity_fab, R.drawable.ic_shuffle_fab);
        // A running but paused service leaves the button unchanged here; setDataonCreate sets the
        // play icon for that case.
        if (Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {
                if (!(utils.dynamicAccentImage(SpecificGenre.this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_pause))) {
                    ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_pause));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                    utils.setProgressColor(SpecificGenre.this, ominiProgress);
                }
            }
        } else {
            if (!(utils.dynamicAccentImage(SpecificGenre.this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow))) {
                ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                utils.setProgressColor(SpecificGenre.this, ominiProgress);
            }
        }

        if (new_activeAudio.album_id != null) {
            Uri AAuri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), new_activeAudio.album_id);
            Picasso.with(this)
                    .load(AAuri)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(ominiImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(SpecificGenre.this)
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
            // With no album id the bar is hidden again, even though it was made visible above.
            nowPlayingCover.setVisibility(View.GONE);
        }

    }

    /**
     * Schedules the first tick 100 ms ahead. updateProgress then keeps itself going.
     */
    private void updateProgressbar() {
        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;
    }

    /**
     * Each run reposts itself while the service is bound and progress is below 100. At 100, or
     * when unbound, nothing is reposted, so the loop ends until updateProgressbar is called again.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (serviceBound) {
                Long totalDur = Mplayer.totalDur();
                Long currentPos = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(currentPos, totalDur);
                if (progress < 100) {
                    ominiProgress.setProgress(progress);
                    mHandler.postDelayed(updateProgress, 100);
                } else
                    mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    /**
     * Listens for the DeviceShaken broadcast.
     */
    private void register_nextOrprev() {
        IntentFilter filterin = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filterin);

    }

    /**
     * Only stops the progress loop. If the service then announces a new track through NEWAUDIO,
     * newAudio starts the loop again.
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
     * Does nothing unless the service is running. A playing track starts the loop; a paused track
     * gets a single progress update and the play icon.
     */
    private void setDataonCreate() {
        if (Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());
            if (Mplayer.musicIsPlaying()) {
                updateProgressbar();
            } else {
                Long totalDur = Mplayer.totalDur();
                Long currentPos = Mplayer.currDur();
                int progress = utils.convertDurtoProgress(currentPos, totalDur);
                ominiProgress.setProgress(progress);
                if (!(utils.dynamicAccentImage(SpecificGenre.this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), ominiButton, R.drawable.ic_play_arrow))) {
                    ominiButton.setImageDrawable(utils.accentImage(this, R.drawable.ic_play_arrow));
                    utils.fabAccentImage(actvity_fab, R.drawable.ic_shuffle_fab, this);
                    utils.setProgressColor(SpecificGenre.this, ominiProgress);
                }
            }
        }
    }

    /**
     * Passes the condition string to STORAGE, stores the result in the bundle, and shows it in the
     * mini bar.
     */
    private void getLastAudio(String condition) {
        activeAudio activeAudio = mDB.getLastPlayedAudio(condition , this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", activeAudio);
        setNowPlayingData(activeAudio);
    }

    /**
     * The shuffled list is updated first because position must still point at the track in
     * all_audioList; after the index removal it would point at another track. remove(Object) drops
     * the first equal entry. A count of 1 reads "1 track", and 0 reads "0 tracks".
     */
    public void deleteAudioFromArray(int position) {
        all_shuffledlist.remove(all_audioList.get(position));
        all_audioList.remove(position);
        SpecificGenreAdapter.notifyDataSetChanged();
        genre_count.setText(all_audioList.size() == 1 ? "1 track" : all_audioList.size() + " tracks");
    }

    /**
     * Registers both receivers; unRegisterRecievers removes the same two.
     */
    private void registerRecievers() {
        register_newAudioReciever();
        register_nextOrprev();
    }

    private void unRegisterRecievers() {
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }

    /**
     * Registers only when the flag is clear, then sets the flag.
     */
    private void createAll() {
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }

    /**
     * Unregisters both receivers and clears the flag so the next onResume registers them again. It
     * also stops the progress loop while the screen is hidden.
     */
    private void destroyAll() {
        unRegisterRecievers();
        receiversRegistered = false;
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
    }

    /**
     * Re-registers receivers removed by onStop. On first start onCreate has already registered
     * them, and the flag prevents a second registration.
     */
    @Override
    protected void onResume() {
        createAll();
        super.onResume();
    }

    /**
     * Clearing isSendQueue makes the next playAudio in the bound branch send this screen's queue
     * again.
     */
    @Override
    protected void onStop() {
        destroyAll();
        isSendQueue = false;
        super.onStop();
    }

    /**
     * Receivers and the progress loop were already released in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
