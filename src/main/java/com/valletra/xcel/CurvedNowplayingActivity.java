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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CurvedNowplayingActivity extends ServiceMediator {

    //Service
    AudioPlayer Mplayer;
    AudioPlayer Mplayerx;
    boolean serviceBound = false;
    boolean isServiceRunning=false;
    boolean receiversRegistered = false;
    boolean insertedQueue=false;
    boolean autoSeek=false;
    Bundle activeAudioBundle = new Bundle();
    boolean isHandlerCalled=false;
    boolean isHeaderVisible=true;
    boolean canScreenShot=false;


    UTILITIES utils;
    ACTIONS actions;
    STORAGE mDB;
    Handler mHandler;
    File imagePath;
    Bitmap image;
    private Context context;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    //Layout Controls
    ConstraintLayout header, watermark,background;
    FloatingActionButton playPause;
    TextView nowPlayingTitleCurved, nowPlayingArtistCurved, totDurr1, curDurr1;
    ImageView nowPlayingBgCurved, BackgroundOmin;
    Button Bnext, Bprev, Brepeat, Bshuffle, favouriteBtn;
    SeekBar sKbar;
    CardView imgCover;
    activeAudio playingAudio;
    Uri albumart;

    String pathLink;
    private Long totalDuration,currentDuration;
    private int progress,Lastprogress;
    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curved_nowplaying);

        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);

        //init preferences
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();

        header = findViewById(R.id.nowplaying_activity_header);
        Bshuffle = findViewById(R.id.curved_now_playing_audio_shuffle_curve);
        favouriteBtn = findViewById(R.id.nowplaying_activity_favorite);
        nowPlayingTitleCurved = findViewById(R.id.curved_now_playing_audio_title_curve);
        Brepeat = findViewById(R.id.curved_now_playing_audio_repeat_curve);
        background = findViewById(R.id.curved_now_playing_cover_activity);

        //Init all Layout, Classes and Controls
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);


        actions.initNowPlayingInterstitialAd(this, getLocalClassName());

        initCurved();

        //init Backgroung Control
        BackgroundOmin = findViewById(R.id.curved_now_playing_Bg_image);


        registerRecievers();

        //Initialise that activity is running first
        receiversRegistered = true;

        //Determine db state
        if (!Constants.isServiceRunning) {
            restoreLastAudio();
        }

        //initPadding
        setpadding();
        try {
            initRepeatState();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            initShuffledState();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void transparentStatus() {
        // On API 19 and 20 the translucent flags are set here. On 21 and later they are cleared
        // below, so the transparent bar colours show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the layout draw behind the status and navigation bars and hides the navigation
            // bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private void setWindowFlag(final int bits, boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    private void setpadding() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int height = point.y;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) header.getLayoutParams();
        // setMargins takes pixels, so the 45 top margin is not scaled for screen density.
        params.setMargins(0, 45, 0, 0);
        header.setLayoutParams(params);
        transparentStatus();
    }

    /**
     * Checks the saved queue index in preferences;
     * if a queue exists, the last played audio is loaded from the db
     */
    private void restoreLastAudio() {

        // -1 means no queue has been saved, so nothing is loaded and the views keep their layout
        // defaults.
        int savedIndex = preferences.getInt("unshuffledINDEX", -1);
        if (savedIndex != -1) {
            getLastAudio("This");
        }
    }

    @Override
    protected void onServiceBounded(AudioPlayer Mplayer) {
        this.Mplayer = Mplayer;
        setDataonServiceConnected();
        // insertedQueue is set only when a control button started the service from this screen;
        // onStop clears it.
        if (insertedQueue) {
            startService(new Intent(getApplicationContext(), GetAllQueues.class));
        }
        //since the service is already running so make it true;
        serviceBound = true;
    }

    @Override
    protected void onServiceunBounded() {
        if (isHandlerCalled) {
            // The update loop reads Mplayer, so it is stopped when the service unbinds.
            mHandler.removeCallbacks(updateProgress);
        }
        serviceBound = false;
    }

    /**
     * This entire block are on click event for the control buttons i.e next, previous, play/pause
     * The logic here is simple, if service is running the play accordingly, if not, then start in according to the button pressed
     */

    public void playNext(View view) {

        if (serviceBound) {
            Mplayer.skipToNext();
        } else {
            // The next audio is read from the database into activeAudioBundle before the service
            // is launched with it.
            insertedQueue = true;
            getLastAudio("getNext");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }

    public void playPrevious(View view) {

        if (serviceBound) {
            Mplayer.skipToPrevious();
        } else {
            // The previous audio is read from the database into activeAudioBundle first, as for
            // next.
            insertedQueue = true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }

    private void reset() {

        serviceBound = false;
    }

    public void playpause(View view) {

        if (serviceBound) {
            int duration = Mplayer.totalDur2();
            int proToDur = utils.progressToDurr(sKbar.getProgress(),duration);
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();
                playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
                if (isHandlerCalled) {
                    //remove thread if handler is called
                    mHandler.removeCallbacks(updateProgress);
                }
            } else {
                Mplayer.resumeMedia2(proToDur);
                playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_pause, Color.parseColor("#000000")));
                updateProgressbar();
            }
        }else {
            // Without a bound service, the current seekbar position is kept in Lastprogress and
            // autoSeek is set. When the service announces the new audio, the receiver seeks to
            // that position once.
            autoSeek = true;
            insertedQueue = true;
            Lastprogress = sKbar.getProgress();
            LaunchService(activeAudioBundle);
            bindService();
            // Keeps the bar at the remembered position until the service seeks there.
            sKbar.setProgress(Lastprogress);

        }
    }

    /**
     * Runs once per request. It converts the remembered bar position to a media position using the
     * current track length, seeks, and clears the flag so later tracks start from the beginning.
     */
    private void autoSeek() {

        if (autoSeek) {
            int duration = Mplayer.totalDur2();
            int proToDur = utils.progressToDurr(Lastprogress, duration);
            Mplayer.seekMediaPlayer(proToDur);
            autoSeek = false;
        }

    }

    /**
     * setNowPlayingData(); is used to set all the tvs and ivs and controls data,
     * either from the last played audio in the database or from the running service.
     * When the audio player starts a song, it sends a broadcast which the receivers below handle.
     * setDataonServiceConnected(); takes the current playing song from the service once it is bound.
     */

    /**
     * ----BROADCAST RECEIVERS
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio acAud = intent.getParcelableExtra("new_audio");
            if (acAud != null) {
                setNowPlayingData(acAud);
            }
            // The pending seek is applied here, after the service has announced the loaded audio.
            // The seekbar updates are restarted for every new track.
            if (autoSeek) {
                autoSeek();
            }
            updateProgressbar();
        }
    };

    //stops the seekbar updates when the device is shaken
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A DeviceShaken broadcast stops the seekbar updates; they resume when the next
            // NEWAUDIO broadcast arrives.
            if (isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    /**
     * This is the method thats set the Now Playing Data ,
     * this can be set either from audio player or getting from db
     *
     * @param audio
     */
    private void setNowPlayingData(activeAudio audio) {

        playingAudio = audio;

        initFavouriteState();

        nowPlayingTitleCurved.setText(audio.title);
        // Clearing and then setting the selection restarts the marquee, so the new text scrolls
        // from its start. A marquee TextView only scrolls while it is selected.
        nowPlayingTitleCurved.setSelected(false);
        nowPlayingTitleCurved.setSelected(true);
        nowPlayingArtistCurved.setText(audio.artist);
        nowPlayingArtistCurved.setSelected(false);
        nowPlayingArtistCurved.setSelected(true);

        utils.setDynamicFabBackground(playPause, utils.albumArt(this, audio.album_id), this);
        if (!utils.setDyamicSeekBarColor(sKbar, utils.albumArt(this, audio.album_id), this)) {
            utils.setSeekBarColor(sKbar, this);
        }

        //audio exceptions i.e if service is playing media and this part executes, button will not always be playing button
        if (Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {
                playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_pause, Color.parseColor("#000000")));
            }
        }else {
            playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
        }

        //SetImage
        albumart = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), audio.album_id);

        Picasso.with(this).load(albumart).fit().transform(new RoundedCornersTransformation(15, 0)).into(nowPlayingBgCurved, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // If the album art cannot be loaded, the rounded cover falls back to the bundled
                // placeholder.
                Picasso.with(CurvedNowplayingActivity.this).load(R.drawable.placeholder).fit().transform(new RoundedCornersTransformation(15, 0))
                        .into(nowPlayingBgCurved);
            }
        });


        Picasso.with(this).load(albumart).placeholder(R.drawable.placeholder).transform(new BlurTransformation(this, 6, 6)).into(BackgroundOmin, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // On failure the same blurred request is issued once more, with the placeholder
                // shown while it loads.
                Picasso.with(CurvedNowplayingActivity.this).load(albumart).placeholder(R.drawable.placeholder).transform(new BlurTransformation(CurvedNowplayingActivity.this, 6, 6)).into(BackgroundOmin);
            }
        });

    }

    private void setDataonServiceConnected() {

        //audio exceptions if service running and this part executes, button will not always be playing button
        if (Constants.isServiceRunning) {
            setNowPlayingData(Mplayer.playingAudio());
            if (Mplayer.musicIsPlaying()) {
                updateProgressbar();
            }else {
                // When paused, the bar and the time labels are filled once from the current
                // position instead of starting the update loop.
                Long duration = Mplayer.totalDur();
                Long curr = Mplayer.currDur();
                int dura = utils.convertDurtoProgress(curr,duration);
                sKbar.setProgress(dura);
                playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
                totDurr1.setText(utils.convertTime(duration));
                curDurr1.setText(utils.convertTime(curr));
            }
        }
    }

    //**************FACILITATE SCREEN SHOT
    private static final int REQUEST_CODE = 7000;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // REQUEST_CODE ties this result to the request made in screenShot. The screenshot is taken
        // only when the first permission was granted.
        switch (requestCode) {
            case REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    screenShotCompletion();
                }
                return;
            }

        }
    }

    public void screenShot(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Show an explanation first unless the system asks for a rationale,
            // in which case the permission is requested directly
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to save image",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CurvedNowplayingActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE);
                            }
                        });
                return;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE);
                return;
            }
        } else {
            screenShotCompletion();
        }
    }

    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    //**************SEEKBAR ACTIION
    private Runnable updateProgress = new Runnable() {
        // Polls the player every 100 ms. The loop ends once progress reaches 100, which stops the
        // reposting at the end of a track; the next NEWAUDIO broadcast starts it again.
        @Override
        public void run() {
            if (serviceBound) {
                // totalDuration is refreshed only while bound; otherwise the last known value is
                // reused.
                totalDuration = Mplayer.totalDur();
            }
            currentDuration = Mplayer.currDur();
            progress = utils.convertDurtoProgress(currentDuration, totalDuration);
            //Updating progressBar
            if (progress < 100) {
                sKbar.setProgress(progress);
                totDurr1.setText(utils.convertTime(totalDuration));
                curDurr1.setText(utils.convertTime(currentDuration));
                mHandler.postDelayed(this, 100);
            }else {
                mHandler.removeCallbacks(updateProgress);
            }

        }
    };

    //this controls the automatic update of seekbar as media player progress
    private void updateProgressbar() {
        // Each call posts another copy of the runnable; removeCallbacks clears every pending copy
        // at once. isHandlerCalled records that one was posted, so the stop paths know to remove
        // it.
        mHandler.postDelayed(updateProgress, 100);
        isHandlerCalled = true;
    }

    /**
     * This block contains method for Register and UnRegister Broadcast recievers
     */

    private void register_newAudioReciever() {

        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, filter);

    }

    private void register_nextOrprev() {

        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filter);
    }

    /**
     * The action string is passed through to the database query. The result is shown and stored
     * under the bundle key that is handed to LaunchService.
     */
    private void getLastAudio(String action) {

        activeAudio lastMedia = mDB.getLastPlayedAudio(action, this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa", lastMedia);
        setNowPlayingData(lastMedia);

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
     * This block is used to set the state of shuffling
     * setShuffleState is executed if shuffle button is pressed
     * reShuffle is used to re-create shuffledQueue with the current audio first
     */

    public void setShuffleState(View v) {


        if (!utils.isShuffledEnabled(this)) {
            reShuffle();
        } else {

            Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_np));
            utils.setShuffle(false, this);
            Toast.makeText(this, "Shuffle Disabled", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Turns shuffle on by rebuilding shuffledQueue from unshuffledQueue while keeping the current
     * song first. The audio at the saved "shuffledINDEX" is remembered, the list is refilled and
     * shuffled, then that audio is moved to slot 0 and the saved index becomes 0. Example:
     * unshuffled [A,B,C,D] with C current; a shuffle gives [B,D,C,A], C is taken out and put back
     * in front to give [C,B,D,A], and the index is 0. Nothing happens when unshuffledQueue is
     * empty.
     */
    private void reShuffle() {

        if (Constants.unshuffledQueue.size() > 0) {

            Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_brite));
            utils.setShuffle(true, this);
            Toast.makeText(this, "Shuffle Enabled", Toast.LENGTH_SHORT).show();
            int position = preferences.getInt("shuffledINDEX", -1);
            Audio aud = Constants.shuffledQueue.get(position);
            Constants.shuffledQueue.clear();
            Constants.shuffledQueue.addAll(0, Constants.unshuffledQueue);
            Collections.shuffle(Constants.shuffledQueue);
            // indexOf matches by equals(), so the remembered audio is found only if it equals one
            // of the elements copied in from unshuffledQueue.
            int pos = Constants.shuffledQueue.indexOf(aud);
            Constants.shuffledQueue.remove(pos);
            Constants.shuffledQueue.add(0, aud);
            editor.putInt("shuffledINDEX", 0);
            editor.apply();
            // InsertNewQueues is started only after the new order and index 0 are in place.
            startService(new Intent(this, InsertNewQueues.class));
        }
    }

    private void initShuffledState() {

        if (utils.isShuffledEnabled(this)) {
            Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_brite));
        } else {
            Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_np));
        }
    }

    /**
     * This block is used for determining repeat state
     * setRepeatState cycles through repeat all, repeat once and repeat none
     * initRepeatState sets the button to the saved state
     */


    public void setRepeatState(View v) {

        // Each press advances repeat all → repeat once → repeat none → repeat all. The icon set in
        // each branch matches the one initRepeatState shows for that mode.
        if (utils.isRepeatAll(this)) {
            v.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_one));
            utils.setRepeatAll(false, this);
            utils.setRepeatOnce(true, this);
            Toast.makeText(this, "Repeat once", Toast.LENGTH_SHORT).show();
        } else if (utils.isRepeatOnceEnable(this)) {
            v.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_all));
            utils.setRepeatOnce(false, this);
            utils.setRepeatOnce(false, this);
            Toast.makeText(this, "Repeat none", Toast.LENGTH_SHORT).show();
        } else if (!utils.isRepeatOnceEnable(this) && !utils.isRepeatAll(this)) {
            v.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_brite));
            utils.setRepeatAll(true, this);
            utils.setRepeatOnce(false, this);
            Toast.makeText(this, "Repeat all", Toast.LENGTH_SHORT).show();
        }
    }

    private void initRepeatState() {


        if (utils.isRepeatAll(this)) {
            Brepeat.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_brite));
        } else if (utils.isRepeatOnceEnable(this)) {
            Brepeat.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_one));
        } else if (!utils.isRepeatOnceEnable(this) && !utils.isRepeatAll(this)) {
            Brepeat.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_all));
        }


    }

    /**
     * this method is the start for all other fn available in the now playing activity
     */

    public void nowplayingOption(View view) {

        /**
         * Here a pop up options menu is created when the used taps the option button
         * if one of the option is presses, we call their respective fn from actions class
         */
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.now_playing_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.now_playing_popup_share:
                        actions.shareSong(playingAudio.getPath(), CurvedNowplayingActivity.this);
                        break;
                    case R.id.now_playing_popup_details:
                        actions.getSongDetails(playingAudio.getId(), CurvedNowplayingActivity.this);
                        break;
                    case R.id.now_playing_popup_volume:
                        volumeNowplaying();
                        break;
                    case R.id.now_playing_popup_add_to_playlist:
                        actions.addSongToplaylist(playingAudio.getId(), CurvedNowplayingActivity.this);
                        break;
                    case R.id.now_playing_popup_settings:
                        Intent settingsIntent = new Intent(CurvedNowplayingActivity.this, SettingsActivity.class);
                        startActivity(settingsIntent);
                        break;
                }
                return true;
            }
        });
        popup.show();
    }


    /**
     * This set of methods contains the method for favourite tick
     */

    public void setFavourites(View v) {
        setFavorite();
    }

    /**
     * Toggles the favourite in the database. The UNDO action calls this again, which finds the
     * song stored and removes it.
     */
    private void setFavorite() {
        if (mDB.checkifIsInDB(playingAudio.getId())) {
            mDB.deleteSpecificFavouriteSong(playingAudio.getId());
            favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite_border));
            removed();
        } else {
            favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite));
            mDB.insertFavorite(playingAudio.getId());
            undoADD();
        }
    }

    private void undoADD() {

        Snackbar snackbar = Snackbar.make(findViewById(R.id.curved_now_playing_cover_activity), "Audio marked as favourite", 3000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setFavorite();
                    }
                });

        snackbar.show();
    }

    private void removed() {

        Snackbar snackbar = Snackbar.make(findViewById(R.id.curved_now_playing_cover_activity), "Audio removed from favourite", Snackbar.LENGTH_SHORT);
        snackbar.show();

    }


    private void initFavouriteState() {

        boolean isInDb = mDB.checkifIsInDB(playingAudio.getId());
        try {
            if (isInDb) {
                favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite));
            } else {
                favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite_border));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * This set the method starts playing Queue Activity
     */


    public void nowplayingQueue(View view) {

        startActivity(new Intent(this, PlayingQueue.class));
    }

    /**
     * this fn is called if back button is pressed instead of home
     */

    public void cancelNowplaying(View view) {

        finish();
    }

    /**
     * This block is basically used for the screen shot portion of the app,
     * it execute a method basically to takeAndShare SS and complete
     * the on click event of the screen shot button
     * this is just to activate on click event via xml onClic atttribute
     */

    public void screenShotCompletion() {
        // The header is hidden and the watermark shown only for the capture. Both are restored
        // right after, so the screenshot contains the watermark but not the controls. Nothing is
        // saved or shared when the capture returns null.
        header.setVisibility(View.GONE);
        watermark.setVisibility(View.VISIBLE);
        image = null;
        image = utils.getScreenShot(background);
        if (image != null) {
            actions.createDirectory(this);
            // A random number from 0 to 99998 is appended to the title to vary the file name. For
            // example, "Song" and 4821 give "Song4821".
            share(actions.saveImage(image, playingAudio.getTitle() + (int) (Math.random() * 99999), this), "listening to " + playingAudio.getTitle()+" via "+Constants.APP_NAME+" "+Constants.appStoreUri);
        }
        header.setVisibility(View.VISIBLE);
        watermark.setVisibility(View.GONE);
    }

    public void volumeNowplaying() {

        // Reads the current music volume and writes the same value back. The level stays the same,
        // and FLAG_SHOW_UI makes the system volume panel appear so the user can adjust it from
        // there.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * This is the method the is completes Share action,
     * get the path and set into File type object
     * then it create a snackbar asking whether user to share or not
     * if share in selected this image will go for a completion
     */

    private void share(final File file, final String title) {

        Snackbar snackbar = Snackbar.make(findViewById(R.id.curved_now_playing_cover_activity), "Share what you are listening to !", 4000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareCompletion(file, title);
                    }
                });

        snackbar.show();

    }

    /**
     * OnCLick structure completed as user click share option
     **/

    private void shareCompletion(File file, String title) {
        actions.shareScreenShot(file, this, title);
    }

    /**
     * This block releases the receivers and the seekbar updates;
     * the {if(receiversRegistered){}} condition makes sure the receivers are registered
     */

    private void destroyAll() {
        // Guarded so the receivers are unregistered only while they are registered.
        if (receiversRegistered) {
            unRegisterRecievers();
        }

        receiversRegistered = false;

        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
    }

    @Override
    protected void onResume() {
        // Sets the same flag that destroyAll checks, so the receivers registered here are released
        // in onStop. After onCreate they are registered already.
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        destroyAll();
        insertedQueue = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAll();
    }


    private void initCurved() {

        nowPlayingBgCurved = findViewById(R.id.curved_now_playing_audio_img_curve);
        nowPlayingArtistCurved = findViewById(R.id.curved_now_playing_audio_artist_curve);
        nowPlayingTitleCurved = findViewById(R.id.curved_now_playing_audio_title_curve);
        playPause = findViewById(R.id.curved_now_playing_audio_playpause_curve);
        sKbar = findViewById(R.id.curved_now_playing_audio_seekbar_curve);
        Bnext = findViewById(R.id.curved_now_playing_audio_next_curve);
        Bprev = findViewById(R.id.curved_now_playing_audio_previous_curve);
        imgCover = findViewById(R.id.curveimagecover);
        totDurr1 = findViewById(R.id.curved_now_playing_audio_totDurr_curve);
        curDurr1 = findViewById(R.id.curved_now_playing_audio_curDurr_curve);
        watermark = findViewById(R.id.curved_now_playing_activity_watermark_cover);

        imgCover.setPreventCornerOverlap(false);

        /**  initialise the seekbar change controls**/

        sKbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            // Stops the automatic updates while dragging, so the thumb is not pulled back under
            // the finger.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the dropped position to a media position, seeks, and restarts the
                // updates. Without a bound service the new position stays only on the bar.
                if (serviceBound) {
                    int totalDuration = Mplayer.totalDur2();
                    int proToDur = utils.progressToDurr(seekBar.getProgress(), totalDuration);
                    Mplayer.seekMediaPlayer(proToDur);
                    updateProgressbar();
                }
            }
        });

        /*************SWIPE LISTENER*************/

        nowPlayingBgCurved.setOnTouchListener(new SwipeListener(this) {
            // Swipe right plays next and swipe left plays previous. A tap toggles the header, and
            // a long hold toggles the favourite.
            public void onSwipeRight() {
                super.onSwipeRight();
                playNext(nowPlayingBgCurved);
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
                playPrevious(nowPlayingBgCurved);
            }

            public void onClick() {
                if (isHeaderVisible) {
                    header.setVisibility(View.GONE);
                    isHeaderVisible = false;
                } else {
                    header.setVisibility(View.VISIBLE);
                    isHeaderVisible = true;

                }
                super.onClick();
            }

            public void onHold() {

                setFavorite();

                super.onHold();
            }
        });
    }
}
