/*
 * Full-screen activity shown over the keyguard that displays the current track's cover, title and
 * progress, and lets the user control playback from there. Once the player arrives in
 * onServiceBounded, setDataonCreate fills the views through setNowPlayingData and either starts or
 * freezes the progress bar. Later tracks arrive through the NEWAUDIO receiver, which calls the
 * same method. The updateProgress runnable re-posts itself every 190 ms on mHandler until progress
 * reaches 100; the pause, skip, shutdown, unbind and teardown paths each remove it when
 * isHandlerCalled is set. Receivers are registered in createAll (onCreate, onResume) and
 * unregistered in destroyAll (onStop, onDestroy), with receiversRegistered keeping the two
 * balanced.
 */
package com.valletra.xcel;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class lockScreenActivity extends ServiceMediator {
    /**
     * Tracks whether both receivers are registered, so repeated createAll or destroyAll calls
     * don't register twice or unregister a receiver that isn't registered, which Android rejects
     * with IllegalArgumentException.
     */
    boolean receiversRegistered = false;
    /**
     * True until setNowPlayingData shows a track; while false, a tap on the unlock button and the
     * Back key only show a hint instead of closing the task.
     */
    boolean canDestory = true;
    /**
     * Gates every Mplayer call from gestures and the progress loop; set at the end of
     * onServiceBounded and cleared in onServiceunBounded only when the service is still flagged
     * running.
     */
    boolean serviceBound = false;
    /**
     * Set by the first updateProgressbar call and never reset here, so removeCallbacks is skipped
     * only before any tick has been posted.
     */
    boolean isHandlerCalled = false;
    /**
     * Null until onServiceBounded runs, which is why the NEWAUDIO receiver returns early while it
     * is unset.
     */
    private com.valletra.xcel.AudioPlayer Mplayer;
    /**
     * Track last passed to setNowPlayingData; the hold gesture and setFavorite read its id.
     */
    activeAudio NOWPLAYINGAUDIO;
    ACTIONS actions;
    STORAGE mDB;
    UTILITIES utils;
    SONG_LIBRARY song_library;
    FloatingActionButton button;
    ImageButton powerBtn, tipsbtn;
    ImageView image;
    ConstraintLayout background;
    TextView artist, longPress_tip, click_tip, swipe_tip, tips_show;
    Dialog tips;
    RelativeLayout tips_cover;
    AdView adContainer;

    /**
     * Created in onCreate with no looper argument, so it posts to the main thread's looper and
     * updateProgress can touch views directly.
     */
    Handler mHandler;
    int angle;

    SwitchCompat tips_switch;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying SHUTDOWN=true closes the activity.
        if (getIntent().getBooleanExtra("SHUTDOWN", false) == true) {
            finish();
        }
        actions = new ACTIONS(this);
        utils = new UTILITIES();
        // With no running service there is nothing to show, so the whole task is closed.
        if (!Constants.isServiceRunning) {
            finishAffinity();
        }
        setContentView(R.layout.activity_lock_screen);
        // Window flags that let this screen appear over the keyguard and keep the display on.
        lock();
        adContainer = findViewById(R.id.lockscreen_activity_ads_cover);
        actions.initActivityBannerAds(this, adContainer);
        transparentStatus();
        song_library = new SONG_LIBRARY(this);
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        tipsbtn = findViewById(R.id.lockscreen_tips_shower);
        // The help button is made visible only while the tips are not marked as seen; this check
        // happens once, in onCreate.
        if (!utils.isTipsSeen(this)) {
            tipsbtn.setVisibility(View.VISIBLE);
            tipsbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTipsButton();
                }
            });
        }
        background = findViewById(R.id.lockscreen_activity_background);
        progressBar = findViewById(R.id.lockscreen_progress);
        image = findViewById(R.id.lockscreen_image);
        artist = findViewById(R.id.lockscreen_artist);
        // A marquee-ellipsized TextView scrolls only while selected, so this lets long titles
        // scroll.
        artist.setSelected(true);
        button = findViewById(R.id.lockscreen_unlock);
        powerBtn = findViewById(R.id.lockscreen_power_btn);
        powerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shutDownService();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before a track is shown a tap closes the whole task; after that the user must
                // long-press.
                if (!canDestory) {
                    Toast.makeText(lockScreenActivity.this, "Hold button to unlock", Toast.LENGTH_SHORT).show();
                } else {
                    finishAffinity();
                }
            }
        });
        // The long press finishes this activity whatever canDestory holds, so it is the unlock
        // path once a track is shown.
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finish();
                return true;
            }
        });
        // The power button is shown only when the shutdown-button setting is on.
        if (utils.isShutDownButton(this)) {
            powerBtn.setVisibility(View.VISIBLE);
        }
        // Gestures on the cover: tap toggles playback, swipes change track, hold toggles
        // favourite. The swipes act only once the player is bound, and the hold once a track is
        // shown.
        image.setOnTouchListener(new SwipeListener(lockScreenActivity.this) {
            @Override
            public void onClick() {
                super.onClick();
                // playpause checks serviceBound itself, so taps before binding do nothing.
                playpause();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (serviceBound) Mplayer.skipToPrevious();
                // Skipping cancels pending ticks; the NEWAUDIO receiver starts them again when the
                // next track is announced.
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                if (serviceBound) Mplayer.skipToNext();
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            }

            @Override
            public void onHold() {
                if (NOWPLAYINGAUDIO != null) setFavorite();

                super.onHold();
            }
        });
        // Registers the receivers now; onResume calls createAll again, which the flag turns into a
        // no-op.
        createAll();
    }

    @Override
    protected void onServiceBounded(AudioPlayer player) {
        Mplayer = player;
        // Without the shutdown-button setting a paused player closes the lock screen; with it, the
        // screen stays to show the paused track.
        if (!utils.isShutDownButton(this)) {
            if (!Mplayer.musicIsPlaying()) {
                finish();
            }
        }
        // updateProgressbar inside only posts the runnable, which runs after this method returns,
        // by which time serviceBound is true and the first tick can read the player.
        setDataonCreate();
        serviceBound = true;
    }

    @Override
    protected void onServiceunBounded() {

        // Stop ticks first so no pending run touches the player after unbinding.
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
        // serviceBound is cleared only in this branch; if the service is no longer flagged running
        // it stays as it was.
        if (Constants.isServiceRunning) {
            super.DestroyService();
            serviceBound = false;
        }
    }

    //receiver for new Audio play
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            // The new track comes as the parcelable extra "new_audio"; showing it also restarts
            // progress polling.
            activeAudio receivedAudio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(receivedAudio);
            updateProgressbar();
        }
    };

    //setting the data when new audio is playing
    private void setNowPlayingData(activeAudio audio) {
        //setting the audio to NOWPLAYINGAUDIO
        NOWPLAYINGAUDIO = audio;
        // From here on the unlock button needs a long press and Back is consumed.
        canDestory = false;
        // Each theming call looks up the album art again from the same album id and derives
        // colours for the background, unlock button and icon buttons.
        utils.setDynamicBackground(background, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), this);
        utils.setDynamicFabBackground(button, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), this);
        artist.setText(audio.title);
        utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), powerBtn, R.drawable.ic_power);
        utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), tipsbtn, R.drawable.ic_help);
        // When fabdynamicAccentDarkImage returns false, the fallback is a black unlock icon,
        // accent-coloured power and help icons and the plain accent progress colour.
        if (!utils.fabdynamicAccentDarkImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), button, R.drawable.ic_lock_open)) {
            utils.setProgressColor(this, progressBar);
            button.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_lock_open, Color.parseColor("#000000")));
            powerBtn.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_power, utils.getAccentColor(this)));
            tipsbtn.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_help, utils.getAccentColor(this)));
        }
        // Runs after the fallback branch, so any colour it sets on the progress bar replaces the
        // one from setProgressColor.
        utils.dynamicProgressColor(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), progressBar);
        //load the album art, falling back to the placeholder
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        // album_id is a boxed value and can be null, which takes the placeholder branch.
        if (audio.album_id != null) {
            final Uri uri = ContentUris.withAppendedId(sArtworkUri, audio.album_id);
            Picasso.with(this)
                    .load(uri)
                    .fit()
                    .transform(new CropCircleTransformation())
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            // The placeholder gets the same circle crop so a failed load keeps the
                            // round shape.
                            Picasso.with(lockScreenActivity.this)
                                    .load(R.drawable.placeholder)
                                    .fit()
                                    .transform(new CropCircleTransformation())
                                    .into(image);
                        }
                    });
        } else {
            //no album id, so just finish up
            finish();
            Picasso.with(this)
                    .load(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .fit()
                    .into(image);
        }

    }

    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            angle++;
            // When unbound the runnable neither updates nor re-posts, so the loop ends there.
            if (serviceBound) {
                Long duration = Mplayer.totalDur();
                Long currentduration = Mplayer.currDur();
                //keeping the duration to int instead of long :)
                int progress = utils.convertDurtoProgress(currentduration, duration);
                // Below 100 the bar updates and the next tick is posted 190 ms later; at 100 or
                // above the loop stops and the bar keeps its last drawn value.
                if (progress < 100) {
                    progressBar.setProgress(progress);
                    mHandler.postDelayed(this, 190);
                } else {
                    mHandler.removeCallbacks(updateProgress);
                }
            }
        }
    };

    private void updateProgressbar() {
        // Each call posts one more run of updateProgress; removeCallbacks clears every pending
        // post of it at once.
        mHandler.postDelayed(updateProgress, 190);
        isHandlerCalled = true;
    }
    private void transparentStatus(){
        // API 19 and 20 only: a translucent status and navigation bar is the only way to draw
        // behind them there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        // From API 19 the layout extends behind the system bars and the navigation bar is hidden
        // in immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the translucent flags are cleared, because setStatusBarColor has no
            // effect while FLAG_TRANSLUCENT_STATUS is set; the bars are then coloured transparent
            // instead.
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Sets or clears the given bits in the window flags and reapplies the attributes; for example,
     * clearing bits 0b0010 from flags 0b1010 leaves 0b1000.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //stop progress updates when the track is skipped
            if (isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    private void setFavorite() {

        // Toggles the favourite: an id already stored is deleted, otherwise it is inserted. UNDO
        // in undoADD calls this again, which now finds the id and removes it.
        if (mDB.checkifIsInDB(NOWPLAYINGAUDIO.getId())) {

            mDB.deleteSpecificFavouriteSong(NOWPLAYINGAUDIO.getId());
            removed();
        } else {
            mDB.insertFavorite(NOWPLAYINGAUDIO.getId());
            undoADD();
        }

    }

    private void setDataonCreate() {
        // Only fills the screen while the service is flagged running; otherwise the views stay
        // empty.
        if (Constants.isServiceRunning) {

            setNowPlayingData(Mplayer.playingAudio());
            //just incase if screen comes on and the music is paused
            if (Mplayer.musicIsPlaying()) {
                updateProgressbar();
            } else {
                // When paused, the progress is drawn once from the current position and no loop is
                // started.
                Long duration = Mplayer.totalDur();
                Long currentduration = Mplayer.currDur();
                //keeping the duration to int instead of long :)
                int progress = utils.convertDurtoProgress(currentduration, duration);
                progressBar.setProgress(progress);
                // Two passes theme the unlock icon; the dark pass runs second, so when it fails
                // its black icon replaces whatever the first pass set.
                if (!utils.dynamicAccentImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), button, R.drawable.ic_lock_open)) {
                    utils.setProgressColor(this, progressBar);
                    button.setImageDrawable(utils.accentImage(this, R.drawable.ic_lock_open));
                }
                if (!utils.fabdynamicAccentDarkImage(this, utils.albumArt(this, NOWPLAYINGAUDIO.album_id), button, R.drawable.ic_lock_open)) {
                    button.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_lock_open, Color.parseColor("#000000")));
                }

            }
        }
    }

    private void shutDownService() {
        // Asks for confirmation in a 6000 ms snackbar before stopping playback.
        Snackbar.make(findViewById(R.id.lockscreen_activity_background),
                "Do you want to shutdown " + Constants.APP_NAME + " ?", 6000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ticks stop before the stop request goes out, so none run against a
                        // player that is shutting down.
                        if (isHandlerCalled) {
                            mHandler.removeCallbacks(updateProgress);
                        }
                        // The stop request is a broadcast with action extra "STOP"; this activity
                        // does nothing else to stop playback.
                        Intent broadcastIntent = new Intent("com.valletra.xcel.NOTIFICATION");
                        broadcastIntent.putExtra("action", "STOP");
                        sendBroadcast(broadcastIntent);
                    }
                }).show();
    }

    private void register_nextOrprev() {

        // Shake events only stop the progress ticks here.
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filter);

    }

    private void register_newAudioReciever() {

        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, filter);
    }

    /**
     * Both receivers are registered together and must be unregistered together in
     * unRegisterRecievers.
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
     * Registers the receivers unless they already are.
     */
    private void createAll() {
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered = true;
    }

    private void destroyAll() {
        // onStop and onDestroy both call this; the flag makes the second call skip unregistering.
        if (receiversRegistered) {
            unRegisterRecievers();
        }
        receiversRegistered = false;
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
    }

    private void playpause() {
        if (serviceBound) {

            // Pausing stops the ticks; resuming posts a new one.
            if (Mplayer.musicIsPlaying()) {
                Mplayer.pauseMedia();
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            } else {
                Mplayer.resumeMedia();
                updateProgressbar();
            }
        }
    }

    private void undoADD() {
        // The snackbar lasts 3000 ms; its UNDO action toggles the favourite back.
        Snackbar.make(findViewById(R.id.lockscreen_activity_background), "Audio marked as favourite", 3000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFavorite();
                    }
                }).show();
    }

    private void removed() {
        Snackbar.make(findViewById(R.id.lockscreen_activity_background), "Audio removed from favourite", Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onResume() {
        // Re-registers receivers that onStop removed.
        createAll();
        actions.resumeAds(adContainer);
        super.onResume();
    }

    @Override
    protected void onStop() {
        destroyAll();
        actions.pauseAds(adContainer);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAll();
        actions.destoryAds(adContainer);
    }

    private void showTipsButton() {
        // Each tap builds a new dialog. The switch writes the tips-seen setting at once, but the
        // help button's visibility is decided only in the next onCreate.
        tips = new Dialog(this);
        tips.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tips.setCancelable(true);
        tips.setContentView(R.layout.lockscreen_tips_popup);
        tips.show();
        tips_switch = tips.findViewById(R.id.lock_screen_switch_tips);
        utils.setSwitchDynamicColor(tips_switch, this);
        tips_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    utils.setTipsSeen(true, lockScreenActivity.this);
                } else {
                    utils.setTipsSeen(false, lockScreenActivity.this);
                }

            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home returns false, leaving it to default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a track is shown, Back is consumed and only shows a hint; otherwise the task
            // is closed and false lets default handling continue.
            if (canDestory == false) {
                Toast.makeText(this, "Please Hold the Lock Button", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(this, "Sorry for this", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        }
        return false;
    }
    private boolean canShowID(){
        boolean result = false;
        if (Constants.ADMOB.isTypetoShowAdsLockscreen == 0){
            Constants.ADMOB.isTypetoShowAdsLockscreen++;
            result = true;
        }else if(Constants.ADMOB.isTypetoShowAdsLockscreen < 1 && Constants.ADMOB.isTypetoShowAdsLockscreen != 0){
            Constants.ADMOB.isTypetoShowAdsLockscreen++;
        }else if (Constants.ADMOB.isTypetoShowAdsLockscreen == 1){
            Constants.ADMOB.isTypetoShowAdsLockscreen =  0;
        }
        return result;
    }
    private  void lock(){
        // Keeps the screen on, dismisses the keyguard and shows this window above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
