/*
 * Builds and runs the app's settings screen, in four card sections for look, behaviour, audio and
 * links. Each row is painted from values read through UTILITIES, and row taps or switch changes
 * write back through UTILITIES. setRe_renderViews repaints every section; onCreate calls it after
 * all views are found, and the RENDER receiver and several dialogs call it again. Sleep-timer
 * state lives in the static Constants.sleepTimer, which a Handler runnable reads once a second
 * while the screen is visible. Switch listeners fire on programmatic setChecked calls too, so many
 * toggles reach UTILITIES through both the row handler and the listener.
 */
package com.valletra.xcel;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

/**
 * Settings screen. Each row reads its current value from UTILITIES and writes changes back through
 * it. setRe_renderViews repaints every section, both at start-up and whenever a
 * "com.valletra.xcel.RENDER" broadcast arrives.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Bottom-sheet fragment for picking the accent colour; one instance is kept and re-shown by
     * setUi_accent.
     */
    FRAGMENTS.setAccentColor setAccentColor;
    UTILITIES utils;
    ACTIONS actions;
    /**
     * Posts the sleep-timer tick runnable on the main thread; created in onCreate, so it exists
     * before any render posts to it.
     */
    Handler mHandler;
    /**
     * Becomes true on the first tick post and is not reset anywhere in this class; it only guards
     * removeCallbacks calls.
     */
    boolean isHandlerCalled = false;
    /**
     * Set by a touch on the sleep-timer switch and cleared by the check listener, so only a real
     * user toggle reaches setSwitchSleeptimerSettings.
     */
    boolean isSleepTimerClicked = false;

    /*General Settings section*/
    ImageView player_nav, theme_nav,
            TextColor_name_sample, accent_sample;
    SwitchCompat
            adaptive_uiSwitch,
            lock_screenSwitch;

    TextView
            title,
            BackgroundColor_name,
            TextColor_name,
            AccentColor_name,
            AdaptiveUi_name,
            PlayerStyle_name,
            LockScreen_name,

            BackgroundColor,
            TextColor,
            AccentColor,
            AdaptiveUi,
            PlayerStyle,
            LockScreen,

            ui_settings_title;

    Button back_nav;
    private RelativeLayout ui_theme_wrapper, ui_text_wrapper, ui_accent_wrapper, ui_player_wrapper;
    CardView activity_header, activity_settings_HEADER, ui_settings_WRAPPER;
    ConstraintLayout background;


    /*UX Settings Section*/
    CardView ux_settings_WRAPPER;

    TextView ux_settings_title,
            Swiftplay_name,
            Unplugged_name,
            Shake_name,
            ShutDown_name,

            Swiftplay,
            Unplugged,
            Shake,
            ShutDown;

    SwitchCompat swift_playSwitch,
            unpluggedSwitch,
            shakeSwitch,
            shutDown_switch
            ;

    /**
     * Replaced by a fresh Dialog each time setShakeAction runs; setSwitchShake reads it, so it
     * must never be null.
     */
    Dialog onShakeDialog;

    /*Audio Settings Section*/
    CardView audio_settings_WRAPPER;

    TextView audio_settings_title,
            Gapless_name,
            SleepTimer_name,
            Equalizer_name,

            Gapless,
            SleepTimer,
            Equalizer
            ;

    SwitchCompat gaplessSwitch,
            sleep_timerSwitch,
            equalizer_switch
            ;

    /*More settings section*/
    CardView more_setting_WRAPPER;

    TextView more_settings_title,
            FeedBack_name,
            Feedback,
            licenses,
            privacyPolicy,
            OtherApps;


    /**
     * Banner ad view handed to ACTIONS.initActivityBannerAds in onCreate.
     */
    private AdView adContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setAccentColor = new FRAGMENTS.setAccentColor();
        utils = new UTILITIES();
        actions = new ACTIONS(this);
        mHandler = new Handler();

        background = findViewById(R.id.settings_activity_background);
        activity_settings_HEADER = findViewById(R.id.settings_activity_header);
        title = findViewById(R.id.settings_activity_title);
        back_nav = findViewById(R.id.settings_activity_close);
        // Must exist before setRe_renderViews: rendering a saved shake action checks the switch,
        // and its listener calls isShowing on this dialog.
        onShakeDialog = new Dialog(this);

        adContainer = findViewById(R.id.settings_activity_ads_cover);
        actions.initActivityBannerAds(SettingsActivity.this, adContainer);

        // All four init methods must run before the first render, because setRe_renderViews paints
        // every field they look up.
        initUisettings();
        initUxSettings();
        initAudioSettings();
        initMoreSettings();
        setRe_renderViews();
        // Registered only after the first paint; onDestroy unregisters the same receiver.
        register_re_renderViews();
        // On the first render a saved shake action flips the switch on, and the listener then
        // opens the shake dialog; this closes that dialog again.
        if (onShakeDialog.isShowing())
            onShakeDialog.dismiss();
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Finds the look-section views and wires the two switches; it reads no saved values, as the
     * render does that.
     */
    private void initUisettings() {
        ui_settings_WRAPPER = findViewById(R.id.ui_settings_wrapper);
        BackgroundColor = findViewById(R.id.ui_theme_settings);
        BackgroundColor_name = findViewById(R.id.ui_theme_name);
        theme_nav = findViewById(R.id.ui_theme_nav);
        TextColor = findViewById(R.id.ui_text_settings);
        TextColor_name = findViewById(R.id.ui_text_name);
        AccentColor = findViewById(R.id.ui_accent_settings);
        AccentColor_name = findViewById(R.id.ui_accent_name);
        AdaptiveUi = findViewById(R.id.ui_adaptive_settings);
        AdaptiveUi_name = findViewById(R.id.ui_adaptive_name);
        PlayerStyle = findViewById(R.id.ui_nowplaying_settings);
        PlayerStyle_name = findViewById(R.id.ui_nowplaying_name);
        player_nav = findViewById(R.id.ui_nowplaying_nav);
        LockScreen = findViewById(R.id.ui_lock_screen_settings);
        LockScreen_name = findViewById(R.id.ui_lock_screen_name);

        accent_sample = findViewById(R.id.ui_accent_exp);
        TextColor_name_sample = findViewById(R.id.ui_text_exp);
        lock_screenSwitch = findViewById(R.id.ui_lock_screen_switch);
        // Also fires when setLockScreenDetails or setUi_LockScreenStateCompletion call setChecked,
        // so those calls save the state through this path as well.
        lock_screenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSwitchLockScreenDetails(b);
            }
        });

        adaptive_uiSwitch = findViewById(R.id.ui_adaptive_switch);
        adaptive_uiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSwitchAdaptiveUi(b);
            }
        });

        ui_settings_title = findViewById(R.id.ui_settings_title);
    }

    public void setBackgroundColorDetails() {
        // If the key is missing, the label shows "Black".
        SharedPreferences preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        String background_name = preferences.getString("BACKGROUND_NAME", "Black");
        BackgroundColor_name.setText(background_name);
        BackgroundColor.setTextColor(utils.getTextColor(this));
        BackgroundColor_name.setTextColor(utils.getSubTextColor(this));
        theme_nav.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_navigate_forward, utils.getTextColor(this)));
    }

    /**
     * Maps the stored text colour to a label; only pure white and pure black have names, and any
     * other colour leaves the previous label text in place.
     */
    public void setTextColorDetails() {
        int Text_color = utils.getTextColor(this);
        if (Text_color == Color.parseColor("#ffffff"))
            TextColor_name.setText("White");
        else if (Text_color == Color.parseColor("#000000"))
            TextColor_name.setText("Black");

        TextColor.setTextColor(utils.getTextColor(this));
        TextColor_name.setTextColor(utils.getSubTextColor(this));
        // The sample icon is tinted with the stored colour itself, not with the theme colours used
        // for the row text.
        TextColor_name_sample.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_text,Text_color));
    }

    /**
     * Same mapping as the picker dialog: CURVE shows Curved Style and STRAIGHT shows Flat Style,
     * matched without case; any other value leaves the label unchanged.
     */
    public void setPlayerStyleName() {
        String active_playing = utils.getActivePlayingStyle(this);
        if (active_playing.equalsIgnoreCase("CURVE"))
            PlayerStyle_name.setText("Curved Style");
        else if(active_playing.equalsIgnoreCase("STRAIGHT"))
            PlayerStyle_name.setText("Flat Style");
        PlayerStyle.setTextColor(utils.getTextColor(this));
        PlayerStyle_name.setTextColor(utils.getSubTextColor(this));
        player_nav.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_navigate_forward, utils.getTextColor(this)));
    }

    /**
     * Uses the accent colour for the swatch and for three section titles; the more-settings title
     * is coloured in setmoreSettingsDetails instead.
     */
    private void setAccent_sample(){
        accent_sample.setImageDrawable(utils.imageDynamo(this, R.drawable.fab_bg_circle, utils.getAccentColor(this)));
        ui_settings_title.setTextColor(utils.getAccentColor(this));
        ux_settings_title.setTextColor(utils.getAccentColor(this));
        audio_settings_title.setTextColor(utils.getAccentColor(this));

        AccentColor.setTextColor(utils.getTextColor(this));
        AccentColor_name.setTextColor(utils.getSubTextColor(this));
    }

    /**
     * Syncs the switch from storage, then labels from the switch. The returned flag is true only
     * when enabled, e.g. stored true gives Enabled and returns true.
     */
    private boolean setLockScreenDetails() {
        boolean lockScreen = false;
        lock_screenSwitch.setChecked(utils.isLockScreenEnabled(this));
        if (lock_screenSwitch.isChecked()) {
            LockScreen_name.setText("Enabled");
            lockScreen = true;
        } else if (!lock_screenSwitch.isChecked())
            LockScreen_name.setText("Disabled");
        LockScreen.setTextColor(utils.getTextColor(this));
        LockScreen_name.setTextColor(utils.getSubTextColor(this));
        return lockScreen;
    }

    private void setAdaptiveUiDetails() {
        // If the stored value differs from the switch, setChecked runs the listener, which writes
        // the same value back.
        adaptive_uiSwitch.setChecked(utils.isAdaptiveUi(this));

        AdaptiveUi.setTextColor(utils.getTextColor(this));
        AdaptiveUi_name.setTextColor(utils.getSubTextColor(this));
    }

    public void gotoThemeSettings(View view){
        startActivity(new Intent(this, Theme_SettingsActivity.class));
    }

    /**
     * The stored style chooses the preselected item: CURVE gives 0, STRAIGHT gives 1, and anything
     * else gives -1, so no item is preselected.
     */
    public void gotoPlayerSettings(View view) {
        String active_playing = utils.getActivePlayingStyle(SettingsActivity.this);
        int select;
        if (active_playing.equalsIgnoreCase("CURVE"))
            select = 0;
        else if (active_playing.equalsIgnoreCase("STRAIGHT"))
            select = 1;
        else select = -1;

        final CharSequence[] items = {"Curved Style", "Flat Style"};
        AlertDialog.Builder a_builder = new AlertDialog.Builder(SettingsActivity.this);
        a_builder.setTitle("Select NowPlaying Style");
        // Any tap saves the chosen style, even the one already active, and then offers a restart
        // through the snackbar.
        a_builder.setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        utils.setActivePlayingStyle(getApplicationContext(), "CURVE");
                        break;
                    case 1:
                        utils.setActivePlayingStyle(getApplicationContext(), "STRAIGHT");
                        break;
                }
                setPlayerStyleName();
                dialogInterface.dismiss();
                restart();
            }
        });
        AlertDialog alert = a_builder.create();
        alert.show();
    }

    /**
     * setStyle is applied only while the sheet is not visible, so the frame style is set before it
     * is shown.
     */
    public void setUi_accent(View view) {
        if (!setAccentColor.isVisible())
            setAccentColor.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomBottomSheetDialogTheme);
        setAccentColor.show(getSupportFragmentManager(), setAccentColor.getTag());
    }

    /**
     * Row tap toggles the switch; setChecked already triggers setSwitchAdaptiveUi, so the explicit
     * save repeats the same value.
     */
    public void setAdaptive_ui(View view) {
        if (adaptive_uiSwitch.isChecked()) {
            adaptive_uiSwitch.setChecked(false);
            utils.setAdaptiveUiState(false, this);
        } else if (!adaptive_uiSwitch.isChecked()) {
            adaptive_uiSwitch.setChecked(true);
            utils.setAdaptiveUiState(true, this);
        }
    }

    public void setUi_textColor(View view) {
        int textColor = utils.getTextColor(SettingsActivity.this);
        // -1 leaves the dialog with no preselection when the stored colour is neither white nor
        // black.
        int select = -1;
        if (textColor == Color.parseColor("#ffffff"))
            select = 0;
        else if (textColor == Color.parseColor("#000000"))
            select = 1;

        final CharSequence[] items = {"White", "Black"};
        AlertDialog.Builder a_builder = new AlertDialog.Builder(SettingsActivity.this);
        a_builder.setTitle("Select TextColor_name");
        a_builder.setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        // Only white or black can be saved here; the whole screen is then
                        // repainted so every label picks up the new colour at once.
                        utils.setTextColor(Color.parseColor("#ffffff"), SettingsActivity.this);
                        break;
                    case 1:
                        utils.setTextColor(Color.parseColor("#000000"), SettingsActivity.this);
                        break;
                }
                setRe_renderViews();
                dialogInterface.dismiss();
                restart();
            }
        });
        AlertDialog alert = a_builder.create();
        alert.show();
    }


    public void setUi_LockScreenState(View view){
        setUi_LockScreenStateCompletion();
    }


    /**
     * Each branch saves once through the switch listener and again directly, with the same value
     * both times.
     */
    private void setUi_LockScreenStateCompletion() {
        if (lock_screenSwitch.isChecked()) {
            lock_screenSwitch.setChecked(false);
            utils.setLockScreenState(false, SettingsActivity.this);
            LockScreen_name.setText("Disabled");
        } else if (!lock_screenSwitch.isChecked()) {
            lock_screenSwitch.setChecked(true);
            utils.setLockScreenState(true, SettingsActivity.this);
            LockScreen_name.setText("Enabled");
        }
    }

    /**
     * Keeps the label in step with the switch for both user drags and programmatic changes.
     */
    private void setSwitchLockScreenDetails(boolean b) {
        if(b){
            LockScreen_name.setText("Enabled");
            utils.setLockScreenState(true, SettingsActivity.this);
        } else{
            LockScreen_name.setText("Disabled");
            utils.setLockScreenState(false, SettingsActivity.this);
        }
    }
    private void setSwitchAdaptiveUi(boolean b){
        if(b){
            utils.setAdaptiveUiState(true, SettingsActivity.this);
        } else{
            utils.setAdaptiveUiState(false, SettingsActivity.this);
        }
    }

    private void initUxSettings() {
        ux_settings_title = findViewById(R.id.ux_settings_title);
        ux_settings_WRAPPER = findViewById(R.id.ux_settings_wrapper);
        Swiftplay = findViewById(R.id.ux_swift_play_settings);
        Swiftplay_name = findViewById(R.id.ux_swift_play_name);
        swift_playSwitch = findViewById(R.id.ui_swift_play_switch);
        swift_playSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSwitchSwiftPlaySettings(b);
            }
        });

        Unplugged = findViewById(R.id.ux_unplugged_settings);
        Unplugged_name = findViewById(R.id.ux_unplugged_name);
        unpluggedSwitch = findViewById(R.id.ui_unplugged_switch);
        unpluggedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setWitchUnplugged(b);
            }
        });

        Shake = findViewById(R.id.ux_shake_settings);
        Shake_name = findViewById(R.id.ux_shake_name);
        shakeSwitch = findViewById(R.id.ux_shake_switch);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSwitchShake(b);
            }
        });

        ShutDown = findViewById(R.id.ux_shutdown_settings);
        ShutDown_name = findViewById(R.id.ux_shutdown_name);
        shutDown_switch = findViewById(R.id.ux_shutdown_switch);
        shutDown_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSwitchShutDown(b);
            }
        });

    }

    private void setSwiftPlayDetails() {
        // Here and in the other detail methods, setChecked fires the switch listener only when the
        // value changes, and the listener saves what was just read.
        swift_playSwitch.setChecked(utils.isSwiftPlayEnabled(this));
        Swiftplay.setTextColor(utils.getTextColor(this));
        Swiftplay_name.setTextColor(utils.getSubTextColor(this));
        utils.setSwitchDynamicColor(swift_playSwitch, this);
    }

    /**
     * Row tap flips the switch; its listener saves the new value too, so it is stored twice.
     */
    public void setSwiftPlaySettings(View view) {
        if (swift_playSwitch.isChecked()) {
            swift_playSwitch.setChecked(false);
            utils.setSwifPlay(false, this);
        } else if (!swift_playSwitch.isChecked()) {
            swift_playSwitch.setChecked(true);
            utils.setSwifPlay(true, this);
        }
    }
    /**
     * Stores the swift-play flag that matches the new switch state.
     */
    private void setSwitchSwiftPlaySettings(boolean b) {
        if (b) {
            utils.setSwifPlay(true, this);
        } else{
            utils.setSwifPlay(false, this);
        }
    }

    private void setUnpluggedDetails() {
        unpluggedSwitch.setChecked(utils.isUnplugged(this));
        Unplugged.setTextColor(utils.getTextColor(this));
        Unplugged_name.setTextColor(utils.getSubTextColor(this));
        utils.setSwitchDynamicColor(unpluggedSwitch, this);
    }

    public void setUnpluggedSettings(View view) {

        if (unpluggedSwitch.isChecked()) {
            unpluggedSwitch.setChecked(false);
            utils.setUnplugged(false, this);
        } else if (!unpluggedSwitch.isChecked()) {
            unpluggedSwitch.setChecked(true);
            utils.setUnplugged(true, this);
        }
    }

    private void setWitchUnplugged(boolean b) {
        if (b) {
            utils.setUnplugged(true, this);
        } else{
            utils.setUnplugged(false, this);
        }
    }

    /**
     * isShake returns the saved action text, and an empty string means shake is off. A non-empty
     * value checks the switch, and the action text then becomes the label; off shows Disabled.
     */
    private void setShakeDetails() {
        // An empty return turns the switch on from nowhere here, but it also never switches it
        // off.
        String Shake_name_state = utils.isShake(this);
        if(!Shake_name_state.equalsIgnoreCase("")){
            shakeSwitch.setChecked(true);
            Shake_name.setText(Shake_name_state);
        }else {
            Shake_name.setText("Disabled");
        }
        Shake.setTextColor(utils.getTextColor(this));
        Shake_name.setTextColor(utils.getSubTextColor(this));
        utils.setSwitchDynamicColor(shakeSwitch, this);
    }

    public void setShakeSettings(View view) {
        // Turning off clears the stored action; the setChecked call also runs
        // setSwitchShake(false), which clears it a second time. Turning on only opens the dialog,
        // and the switch changes when an action is picked.
        if(shakeSwitch.isChecked()){
            shakeSwitch.setChecked(false);
            utils.setShake("", this);
            Shake_name.setText("Disabled");
        }
        else if(!shakeSwitch.isChecked()){
            // The switch stays off until a radio choice checks it in the dialog listener.
            setShakeAction();
        }
    }

    /**
     * The label reads "Disabled" in both branches. After a choice in the dialog, the refresh
     * replaces it with the action text. A dialog already showing is not opened again.
     */
    private void setSwitchShake(boolean b) {
        if(b) {
            if (!onShakeDialog.isShowing())
                setShakeAction();
        } else utils.setShake("", this);
        Shake_name.setText("Disabled");
    }

    private void setShakeAction(){
        // A new dialog each time, so the field always refers to the one most recently shown.
        onShakeDialog = new Dialog(this);
        onShakeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        onShakeDialog.setCancelable(true);
        onShakeDialog.setContentView(R.layout.on_shake_dialog);
        onShakeDialog.show();

        TextView title = onShakeDialog.findViewById(R.id.on_shake_title);
        title.setTextColor(utils.getTextColor(this));
        RelativeLayout cover = onShakeDialog.findViewById(R.id.on_shake_cover);
        RadioButton playnext = onShakeDialog.findViewById(R.id.shake_play_next_radio);
        playnext.setTextColor(utils.getTextColor(this));
        RadioButton playprevious = onShakeDialog.findViewById(R.id.shake_play_previous_radio);
        playprevious.setTextColor(utils.getTextColor(this));
        RadioButton stopmedia = onShakeDialog.findViewById(R.id.shake_stop_media);
        stopmedia.setTextColor(utils.getTextColor(this));
        RadioGroup group = onShakeDialog.findViewById(R.id.on_shake_group);

        // The dialog cover uses the same background as the activity.
        utils.setBackground(this, cover);
        // Each choice saves its action, keeps the switch on, closes the dialog and repaints so the
        // label shows the new action. If the row opened the dialog, the switch is still off; its
        // listener then sees this dialog showing and opens no other.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
               switch (i){
                   case R.id.shake_play_next_radio:
                        utils.setShake("Play Next Media", SettingsActivity.this);
                        shakeSwitch.setChecked(true);
                        onShakeDialog.dismiss();
                        setRe_renderViews();
                        break;
                   case R.id.shake_play_previous_radio:
                       utils.setShake("Play Previous Media", SettingsActivity.this);
                       shakeSwitch.setChecked(true);
                       onShakeDialog.dismiss();
                       setRe_renderViews();
                       break;
                   case R.id.shake_stop_media:
                       utils.setShake("Stop Playing Media", SettingsActivity.this);
                       shakeSwitch.setChecked(true);
                       onShakeDialog.dismiss();
                       setRe_renderViews();
                       break;
               }
            }
        });
    }


    private void initAudioSettings(){
        audio_settings_WRAPPER = findViewById(R.id.audio_settings_wrapper);
        audio_settings_title = findViewById(R.id.audio_settings_title);

        Gapless = findViewById(R.id.audio_gapless_settings);
        Gapless_name = findViewById(R.id.audio_gapless_name);
        gaplessSwitch = findViewById(R.id.audio_gapless_switch);
        gaplessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSwitchGapless(b);
            }
        });

        SleepTimer = findViewById(R.id.audio_timer_settings);
        SleepTimer_name = findViewById(R.id.audio_timer_name);
        sleep_timerSwitch = findViewById(R.id.audio_timer_switch);
        // Gated by isSleepTimerClicked, so programmatic setChecked calls from
        // setSleepTimerDetails, the tick runnable and the dialog buttons do not reach
        // setSwitchSleeptimerSettings. A user's touch sets it for the one change that follows.
        sleep_timerSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                isSleepTimerClicked = true;
                return false;
            }
        });
        sleep_timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(isSleepTimerClicked) {
                    isSleepTimerClicked = false;
                    setSwitchSleeptimerSettings(b);
                }
            }
        });

        Equalizer = findViewById(R.id.audio_equalizer_settings);
        Equalizer_name = findViewById(R.id.audio_equalizer_name);
        equalizer_switch = findViewById(R.id.audio_equalizer_switch);
        equalizer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setSwitchEqualizerSettings(b);
            }
        });

    }

    private void setSwitchGapless(boolean b) {
    }


    public void setGaplessDetails() {
        gaplessSwitch.setChecked(utils.isShuffledEnabled(this));
        
        Gapless.setTextColor(utils.getTextColor(this));
        Gapless_name.setTextColor(utils.getSubTextColor(this));
        utils.setSwitchDynamicColor(gaplessSwitch, this);
    }

    public void setGaplessSettings(View view) {

        if (gaplessSwitch.isChecked()) {
            gaplessSwitch.setChecked(false);
        } else if (!gaplessSwitch.isChecked()) {
            gaplessSwitch.setChecked(true);
        }

    }

    /**
     * Shows the current shared timer value each second and re-posts itself until the value reads
     * 0. Then it unchecks the switch; the touch gate keeps that uncheck from sending another
     * broadcast.
     */
    private Runnable updateSleepTimer = new Runnable() {
        @Override
        public void run() {
            SleepTimer_name.setText(utils.convertTimerString(Constants.sleepTimer));
            if(Constants.sleepTimer == 0) {
                mHandler.removeCallbacks(updateSleepTimer);
                sleep_timerSwitch.setChecked(false);
            } else
                mHandler.postDelayed(updateSleepTimer, 1000);
        }
    };

    /**
     * The label uses the main text colour, unlike the other rows' sub-text colour, and gets its
     * text only from the tick.
     */
    public void setSleepTimerDetails() {
        SleepTimer.setTextColor(utils.getTextColor(this));
        SleepTimer_name.setTextColor(utils.getTextColor(this));
        utils.setSwitchDynamicColor(sleep_timerSwitch, this);
        // A non-zero timer checks the switch and starts ticking; the touch gate keeps these
        // setChecked calls from reaching the broadcast path.
        if(Constants.sleepTimer == 0) {
            sleep_timerSwitch.setChecked(false);
        } else {
            sleep_timerSwitch.setChecked(true);
            updateSleepTimerProgress();
        }
    }

    /**
     * Requires Constants.isServiceRunning; otherwise only a toast appears and nothing changes.
     */
    public void setSleepTimerSettings(View view) {
        if(Constants.isServiceRunning) {
            if(sleep_timerSwitch.isChecked()) {
                sleep_timerSwitch.setChecked(false);
                SleepTimer_name.setText("");
                if(isHandlerCalled) mHandler.removeCallbacks(updateSleepTimer);
                // The broadcast carries no extras: the new value travels in the static
                // Constants.sleepTimer, zeroed just before it is sent.
                Constants.sleepTimer = 0;
                Intent stopIntent = new Intent("com.valletra.xcel..ACTION_TIMER");
                sendBroadcast(stopIntent);
                SleepTimer_name.setText("");
            } else if(!sleep_timerSwitch.isChecked()) {
                setSleepTimer();
            }
        } else {
            Toast.makeText(this, "YOU NEED TO START PLAYING AUDIO FIRST", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Reached only after a user touch. When turned on it opens the dialog and then, in the same
     * call, cancels ticking, zeroes the timer, broadcasts and clears the label; the dialog sets a
     * new value only when Set is pressed.
     */
    private void setSwitchSleeptimerSettings(boolean b) {
        if(Constants.isServiceRunning) {
            if(b) {
                setSleepTimer();
            } else
                SleepTimer_name.setText("");
            if(isHandlerCalled) mHandler.removeCallbacks(updateSleepTimer);
            Constants.sleepTimer = 0;
            Intent stopIntent = new Intent("com.valletra.xcel..ACTION_TIMER");
            sendBroadcast(stopIntent);
            SleepTimer_name.setText("");
        } else {
            // Without the service the switch is forced back off; the touch flag is already
            // cleared, so this change does not re-enter.
            sleep_timerSwitch.setChecked(false);
            Toast.makeText(this, "YOU NEED TO START PLAYING AUDIO FIRST", Toast.LENGTH_LONG).show();
        }
    }

    public void setEqualizerDetails() {
        
        Equalizer.setTextColor(utils.getTextColor(this));
        Equalizer_name.setTextColor(utils.getSubTextColor(this));
        utils.setSwitchDynamicColor(equalizer_switch, this);
    }

    /**
     * Forces the switch off; if it was on, the listener's false branch shows the toast as well as
     * this one.
     */
    public void setEqualizerSettings(View view) {
        equalizer_switch.setChecked(false);
        Toast.makeText(this, "Coming soon", Toast.LENGTH_LONG).show();
    }

    /**
     * Turning on immediately sets it off again, which re-enters this method with false and shows
     * the toast; the switch can't stay on.
     */
    public void setSwitchEqualizerSettings(boolean b) {
        if (b) {
            equalizer_switch.setChecked(false);
        }else{
            Toast.makeText(this, "Coming Soon", Toast.LENGTH_LONG).show();
        }
    }


    public void setShutDownDetails() {
        if (utils.isShutDownButton(this)) {
            shutDown_switch.setChecked(true);
        } else {
            shutDown_switch.setChecked(false);
        }
        ShutDown.setTextColor(utils.getTextColor(this));
        ShutDown_name.setTextColor(utils.getSubTextColor(this));
        utils.setSwitchDynamicColor(shutDown_switch, this);
    }


    public void setShutDownSettings(View view) {
        // Reads the stored flag, not the switch, to decide the new value; the setChecked that
        // follows saves it again through setSwitchShutDown.
        if(utils.isShutDownButton(this)) {
            utils.setShowShutDownButton(false, SettingsActivity.this);
            shutDown_switch.setChecked(false);
        } else{
            utils.setShowShutDownButton(true, SettingsActivity.this);
            shutDown_switch.setChecked(true);
        }
    }

    private void setSwitchShutDown(boolean b) {
        if(b)
            utils.setShowShutDownButton(true, SettingsActivity.this);
        else  utils.setShowShutDownButton(false, SettingsActivity.this);
    }

    /**
     * Waits one second before the first tick; removeCallbacks elsewhere drops every pending post
     * of this runnable, however many were queued.
     */
    private void updateSleepTimerProgress() {
        mHandler.postDelayed(updateSleepTimer, 1000);
        isHandlerCalled = true;
    }


    /**
     * SRC_IN replaces the track and thumb colours with the accent while keeping their shapes.
     */
    private void setSeekBarColor(SeekBar seekBar) {
        seekBar.getProgressDrawable()
                .setColorFilter(utils.getAccentColor(SettingsActivity.this), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb()
                .setColorFilter(utils.getAccentColor(SettingsActivity.this), PorterDuff.Mode.SRC_IN);
    }


    private void setSleepTimer() {
        Dialog sleepDialog = new Dialog(SettingsActivity.this);
        sleepDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only Set or Cancel closes it, and each of them sets the switch state.
        sleepDialog.setCancelable(false);
        sleepDialog.setContentView(R.layout.sleep_timer_dialog);
        sleepDialog.show();

        TextView sleepTitle = sleepDialog.findViewById(R.id.sleep_timer_title);
        final TextView sleep_timer = sleepDialog.findViewById(R.id.sleep_count_down);
        Button setSleepTimer = sleepDialog.findViewById(R.id.sleep_set_btn);
        Button cancelSleepTimer = sleepDialog.findViewById(R.id.sleep_cancel_btn);
        final CardView cover = sleepDialog.findViewById(R.id.sleep_timer_cover);
        final SeekBar sleepbar = sleepDialog.findViewById(R.id.sleep_timer_bar);
        setSeekBarColor(sleepbar);

        cover.setCardBackgroundColor(utils.getDominantColor(this));
        cover.setPreventCornerOverlap(false);
        sleep_timer.setTextColor(utils.getTextColor(this));
        setSleepTimer.setTextColor(utils.getAccentColor(this));
        sleepTitle.setTextColor(utils.getTextColor(this));
        cancelSleepTimer.setTextColor(utils.getAccentColor(this));


        sleepbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek-bar step is worth 10 * 10000 = 100000 in timer units; e.g. progress 3
                // shows the text for 300000.
                sleep_timer.setText(utils.convertTimerString(progress * 10 * 10000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        setSleepTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same scaling as the preview; progress 0 stores 0, and the first tick a second
                // later then unchecks the switch.
                Constants.sleepTimer = sleepbar.getProgress() * 10 * 10000;
                Intent timerIntent = new Intent("com.valletra.xcel..ACTION_TIMER");
                sendBroadcast(timerIntent);
                updateSleepTimerProgress();
                sleepDialog.dismiss();
                // Cleared before setChecked so that this programmatic change does not reach
                // setSwitchSleeptimerSettings.
                isSleepTimerClicked = false;
                sleep_timerSwitch.setChecked(true);
            }
        });
        cancelSleepTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is zeroed only if a tick was ever posted on this screen; otherwise
                // Constants.sleepTimer keeps its value.
                if(isHandlerCalled) {
                    mHandler.removeCallbacks(updateSleepTimer);
                    Constants.sleepTimer = 0;
                }
                SleepTimer_name.setText("");
                sleepDialog.dismiss();
                sleep_timerSwitch.setChecked(false);
            }
        });
    }

    /**
     * Broadcasts a stop action with the duration in the countDown extra.
     */
    private void sendSleeptimer(long duration) {
        Intent sleepTimer = new Intent("com.valletra.xcel..ACTION_STOP");
        sleepTimer.putExtra("countDown", duration);
        sendBroadcast(sleepTimer);
    }


    private void initMoreSettings(){
        more_settings_title = findViewById(R.id.more_settings_title);
        Feedback = findViewById(R.id.more_feedback_title);
        FeedBack_name = findViewById(R.id.more_feedback_name);
        privacyPolicy = findViewById(R.id.more_privacy_policy_title);
        licenses = findViewById(R.id.more_licenses);
        OtherApps = findViewById(R.id.other_apps);
    }

    public void showFeedBack(View view) {
        actions.sendFeedBack(SettingsActivity.this);
    }

    public void launchPrivacyPolicy(View view){
        startActivity(new Intent(SettingsActivity.this, PrivacyPolicyActivity.class));
    }

    public void launchLicenses(View view){
        startActivity(new Intent(SettingsActivity.this, LicenseActivity.class));
    }

    public void otherApps(View view){
        // Check if Google Play Store Installed or not
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleDev"));
        // The package restriction aims the search at the store app; resolveActivity returns null
        // when no installed app matches.
        intent.setPackage("com.android.vending");
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
        else {
            // Open url in Browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/search?q=pub:SampleDev"));
            // The web search goes through a chooser so the user picks which app opens it.
            startActivity(Intent.createChooser(intent, "Open us using"));
        }
    }


    /**
     * Depends on more_setting_WRAPPER, which setRe_renderViews looks up before calling this.
     */
    private void setmoreSettingsDetails(){

        /*MORE_SETTINGS section*/
        more_setting_WRAPPER.setCardBackgroundColor(utils.getDominantColor(this));
        more_settings_title.setTextColor(utils.getAccentColor(this));

        Feedback.setTextColor(utils.getTextColor(this));
        FeedBack_name.setTextColor(utils.getSubTextColor(this));
        privacyPolicy.setTextColor(utils.getTextColor(this));
        licenses.setTextColor(utils.getTextColor(this));
        OtherApps.setTextColor(utils.getTextColor(this));
    }


    /**
     * Reads every colour and state from UTILITIES again on each call, so it may run any number of
     * times.
     */
    private void setRe_renderViews(){

        utils.setBackground(SettingsActivity.this,background);

        /*GENERAL SETTINGS SECTION*/
        ui_settings_WRAPPER.setCardBackgroundColor(utils.getDominantColor(this));
        ux_settings_WRAPPER.setCardBackgroundColor(utils.getDominantColor(this));
        audio_settings_WRAPPER.setCardBackgroundColor(utils.getDominantColor(this));
        // This card is looked up here, not in initMoreSettings, and must come before
        // setmoreSettingsDetails at the end.
        more_setting_WRAPPER = findViewById(R.id.more_settings_wrapper);

        activity_settings_HEADER.setCardBackgroundColor(utils.getDominantColor(this));
        title.setTextColor(utils.getTextColor(this));
        back_nav.setBackground(utils.themeAccentImage(this, R.drawable.ic_remove));

        // Labels and switches are set in this order; the shake step may open the shake dialog
        // through the switch listener when a saved action exists.
        setBackgroundColorDetails();
        setTextColorDetails();
        setPlayerStyleName();
        setAccent_sample();
        setLockScreenDetails();
        setAdaptiveUiDetails();
        // Tinting follows setChecked, so the colours are applied to the already synced switches.
        utils.setSwitchDynamicColor(lock_screenSwitch, this);
        utils.setSwitchDynamicColor(adaptive_uiSwitch, this);

        setSwiftPlayDetails();
        setUnpluggedDetails();
        setShakeDetails();
        setGaplessDetails();
        setSleepTimerDetails();
        setEqualizerDetails();
        setShutDownDetails();

        setmoreSettingsDetails();
    }

    /**
     * 4000 is the snackbar duration in milliseconds; OK asks ACTIONS to restart the app so
     * settings read only at start-up take effect.
     */
    private void restart() {
        Snackbar.make(findViewById(R.id.settings_activity_background),
                "RESTART app to take effect !", 4000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions.restartAPP(SettingsActivity.this);
                    }
                }).show();
    }

    /**
     * Any "com.valletra.xcel.RENDER" broadcast repaints the whole screen. The shake dialog
     * calls setRe_renderViews directly for the same effect.
     */
    private BroadcastReceiver re_renderViews = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setRe_renderViews();
        }
    };

    private void register_re_renderViews() {
        IntentFilter intentFilter = new IntentFilter("com.valletra.xcel.RENDER");
        // Matches only the exact action string; the receiver lives from onCreate until onDestroy.
        registerReceiver(re_renderViews, intentFilter);
    }

    @Override
    protected void onStop() {
        // Stops ticks while hidden; onResume starts them again if the timer is still non-zero.
        if(isHandlerCalled) mHandler.removeCallbacks(updateSleepTimer);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Re-posts the tick when coming back with a running timer.
        if(Constants.sleepTimer != 0)
            updateSleepTimerProgress();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with register_re_renderViews in onCreate; the handler cleanup after it drops any
        // tick still queued.
        unregisterReceiver(re_renderViews);
        if(isHandlerCalled) mHandler.removeCallbacks(updateSleepTimer);
        super.onDestroy();
    }
}
