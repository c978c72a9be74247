/*
 * Exercises SettingsActivity and Theme_SettingsActivity by tapping their rows and dialogs, then
 * reads the results back. These include the "MyPref" SharedPreferences the app writes, widget
 * states, the next started intent and the latest toast. UTILITIES' colour getters are checked
 * directly. Every tap and dialog choice ends with Device.settle, so queued main-thread work and
 * service calls finish before any assertion. The sleep-timer tests need audio playing, so they
 * close the screen, start the first song and open a new SettingsActivity.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.Device;

public class SettingsTest extends OnDevice {

    @Test
    public void switchRowsKeepTheirSetting() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        // Each pair is a clickable row and the switch inside it. keys and before line up with rows
        // by index: the preference each row flips and its value before the tap.
        int[][] rows = {{R.id.ui_adaptive_settings, R.id.ui_adaptive_switch},
                {R.id.ui_lock_screen_settings, R.id.ui_lock_screen_switch},
                {R.id.ux_swift_play_settings, R.id.ui_swift_play_switch},
                {R.id.ux_unplugged_settings, R.id.ui_unplugged_switch},
                {R.id.ux_shutdown_settings, R.id.ux_shutdown_switch}};
        String[] keys = {"ADAPTIVE_UI", "LOCKSCREEN_STATE", "SWIFTPLAY_STATE", "UNPLUGGED_STATE", "SHOW_SHUTDOWN_STATE"};
        boolean[] before = {true, true, false, true, true};
        for (int i = 0; i < rows.length; i++) {
            tap(row(settings, rows[i][0]));
            // before[i] is the fallback, so a tap that writes nothing reads back the old value and
            // fails. The key is the assertion message, so it names the failing row.
            assertEquals(keys[i], !before[i], prefs().getBoolean(keys[i], before[i]));
            assertEquals(keys[i], !before[i], ((CompoundButton) settings.findViewById(rows[i][1])).isChecked());
        }
        // The lock-screen row is now off, so its label reads Disabled.
        assertEquals("Disabled", text(settings, R.id.ui_lock_screen_name));
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        tap(row(settings, R.id.ui_theme_settings));
        // started() takes the next launch from a queue, so each check must come right after its
        // own tap.
        assertEquals(Theme_SettingsActivity.class.getName(), started().getComponent().getClassName());
        tap(settings.findViewById(R.id.more_privacy_policy_title));
        assertEquals(PrivacyPolicyActivity.class.getName(), started().getComponent().getClassName());
        tap(settings.findViewById(R.id.more_licenses));
        assertEquals(LicenseActivity.class.getName(), started().getComponent().getClassName());
        // No store app on the device: the store page opens through a chooser.
        tap(settings.findViewById(R.id.other_apps));
        Intent chooser = started();
        // The other-apps row sends a chooser that wraps the store-page intent, since the device
        // has no store app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/search?q=pub:SampleDev",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        tap(row(settings, R.id.more_feedback_title));
        // With no mail app on the device, the feedback row only shows a toast.
        assertEquals("Please install Gmail app  and try again", ShadowToast.getTextOfLatestToast());
        tap(row(settings, R.id.audio_equalizer_settings));
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        // The equalizer row shows a toast and leaves its switch off.
        assertFalse(((CompoundButton) settings.findViewById(R.id.audio_equalizer_switch)).isChecked());
    }

    @Test
    public void styleAndTextColourRowsKeepTheChoice() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        tap(row(settings, R.id.ui_nowplaying_settings));
        // Item 0 of the now-playing dialog stores CURVE and sets the row label to Curved Style.
        choose(0);
        assertEquals("CURVE", prefs().getString("NOWPLAYING_STYLE", null));
        assertEquals("Curved Style", text(settings, R.id.ui_nowplaying_name));
        tap(row(settings, R.id.ui_text_settings));
        choose(1);
        assertEquals(Color.BLACK, prefs().getInt("TEXTCOLOR", 0));
        assertEquals("Black", text(settings, R.id.ui_text_name));
        // Item 1 of the text-colour dialog stores black, and the row's own text is repainted in
        // it.
        assertEquals(Color.BLACK, ((TextView) settings.findViewById(R.id.ui_text_settings)).getCurrentTextColor());
    }

    @Test
    public void shakeRowKeepsTheChosenAction() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        CompoundButton shake = settings.findViewById(R.id.ux_shake_switch);
        tap(row(settings, R.id.ux_shake_settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking a radio button saves the action, checks the switch, updates the label and closes
        // the dialog.
        tap(dialog.findViewById(R.id.shake_play_previous_radio));
        assertEquals("Play Previous Media", prefs().getString("SHAKE_ACTION", null));
        assertTrue(shake.isChecked());
        assertEquals("Play Previous Media", text(settings, R.id.ux_shake_name));
        assertFalse(dialog.isShowing());

        // Tapping the row again while shake is on clears the action to an empty string instead of
        // reopening the dialog.
        tap(row(settings, R.id.ux_shake_settings));
        assertEquals("", prefs().getString("SHAKE_ACTION", null));
        assertFalse(shake.isChecked());
        assertEquals("Disabled", text(settings, R.id.ux_shake_name));
    }

    @Test
    public void sleepTimerRowSetsAndStopsTheTimer() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        tap(row(settings, R.id.audio_timer_settings));
        // With no audio playing, the row only shows a toast and sets no timer.
        assertEquals("YOU NEED TO START PLAYING AUDIO FIRST", ShadowToast.getTextOfLatestToast());

        settings.finish();
        playFirstSong();
        settings = open(SettingsActivity.class, null);
        tap(row(settings, R.id.audio_timer_settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sleep_timer_bar)).setProgress(3);
        tap(dialog.findViewById(R.id.sleep_set_btn));
        assertEquals(300000, Constants.sleepTimer);
        assertEquals("Sleep Timer Started", ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) settings.findViewById(R.id.audio_timer_switch)).isChecked());
        // Sixty one-second steps, each followed by settle, so the label's per-second updates run
        // one by one.
        for (int second = 0; second < 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Device.settle();
        }
        // A minute later the label shows about four minutes left.
        assertTrue(text(settings, R.id.audio_timer_name).matches("(3mins,5|4mins,0).*"));

        tap(row(settings, R.id.audio_timer_settings));
        // Tapping the row while the timer runs stops it and sets sleepTimer back to 0.
        assertEquals(0, Constants.sleepTimer);
        assertEquals("Sleep Timer Stoped", ShadowToast.getTextOfLatestToast());
        assertFalse(((CompoundButton) settings.findViewById(R.id.audio_timer_switch)).isChecked());
    }

    @Test
    public void tappingTheSleepTimerSwitchRunsTheTimer() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        CompoundButton timer = settings.findViewById(R.id.audio_timer_switch);
        // A touch at the switch's centre, not performClick, so the switch's own touch handling
        // runs.
        fingerTap(timer, timer.getWidth() / 2f, timer.getHeight() / 2f);
        assertFalse(timer.isChecked());
        // Exactly one toast, and the switch stays unchecked, when nothing is playing.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("YOU NEED TO START PLAYING AUDIO FIRST", ShadowToast.getTextOfLatestToast());

        settings.finish();
        playFirstSong();
        settings = open(SettingsActivity.class, null);
        timer = settings.findViewById(R.id.audio_timer_switch);
        fingerTap(timer, timer.getWidth() / 2f, timer.getHeight() / 2f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((SeekBar) dialog.findViewById(R.id.sleep_timer_bar)).setProgress(3);
        tap(dialog.findViewById(R.id.sleep_set_btn));
        assertEquals(300000, Constants.sleepTimer);
        assertEquals("Sleep Timer Started", ShadowToast.getTextOfLatestToast());
        // Setting the timer from the dialog also checks the switch.
        assertTrue(timer.isChecked());
    }

    @Test
    public void accentSheetKeepsTheTappedColour() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        tap(row(settings, R.id.ui_accent_settings));
        // The accent colours are in a RecyclerView inside the dialog that setAccentColor holds.
        RecyclerView colours = settings.setAccentColor.getDialog().findViewById(R.id.accent_recycler);
        assertEquals(20, colours.getAdapter().getItemCount());
        tapRow(colours, 2);
        int accent = Color.parseColor("#E91E63");
        // Row 2 of the sheet stores #E91E63 under ACCENTCOLOR.
        assertEquals(accent, prefs().getInt("ACCENTCOLOR", 0));
        // The settings screen repaints with the new accent.
        assertEquals(accent, ((TextView) settings.findViewById(R.id.ui_settings_title)).getCurrentTextColor());
    }

    @Test
    public void tappedBackgroundIsKeptWithItsTextColour() {
        Theme_SettingsActivity theme = open(Theme_SettingsActivity.class, null);
        RecyclerView tiles = theme.findViewById(R.id.background_recycler);
        // Tile 1 is the Light background; one tap stores its name, sample, image, dominant colour
        // and a black text colour.
        tap(tiles.getChildAt(1));
        assertEquals("Light", prefs().getString("BACKGROUND_NAME", null));
        assertEquals(R.drawable.light_background_sample, prefs().getInt("BACKGROUND_SAMPLE", 0));
        assertFalse(prefs().getString("BACKGROUND_IMAGE", "").isEmpty());
        assertTrue(prefs().contains("BACKGROUND_DOMINANTCOLOR"));
        assertEquals(Color.BLACK, prefs().getInt("TEXTCOLOR", 0));
        assertEquals(R.drawable.light_background,
                shadowOf(theme.findViewById(R.id.theme_settings_activity).getBackground()).getCreatedFromResId());
        assertEquals(Color.BLACK, ((TextView) theme.findViewById(R.id.theme_settings_activity_title)).getCurrentTextColor());

        tap(tiles.getChildAt(0));
        assertEquals("Dark", prefs().getString("BACKGROUND_NAME", null));
        // Tile 0 switches back to Dark, and the text colour to white.
        assertEquals(Color.WHITE, prefs().getInt("TEXTCOLOR", 0));
    }

    @Test
    public void colourRules() {
        Context app = RuntimeEnvironment.getApplication();
        UTILITIES utils = new UTILITIES();
        // A white accent, stored or by default, turns red on the Light background only.
        assertEquals(Color.WHITE, utils.getAccentColor(app));
        prefs().edit().putString("BACKGROUND_NAME", "Light").apply();
        assertEquals(Color.RED, utils.getAccentColor(app));
        utils.setAccentColor(app, Color.BLUE);
        // An explicitly set blue accent stays blue even on Light, so only white is turned red.
        assertEquals(Color.BLUE, utils.getAccentColor(app));
        // The sub-text grey follows white or black text; any other text colour gives none.
        assertEquals(Color.parseColor("#FFB4B4B4"), utils.getSubTextColor(app));
        utils.setTextColor(Color.BLACK, app);
        assertEquals(Color.parseColor("#6c6b6b"), utils.getSubTextColor(app));
        utils.setTextColor(Color.BLUE, app);
        assertEquals(0, utils.getSubTextColor(app));
    }

    private static SharedPreferences prefs() {
        // The same preferences file and mode that the app writes its settings to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** The clickable row that holds the given view. */
    private static View row(Activity activity, int id) {
        // The click listener sits on the row container, so taps go to the parent of the labelled
        // view.
        return (View) activity.findViewById(id).getParent();
    }

    private static void tap(View view) {
        // Settling after the click runs the work the click queued before the caller asserts.
        view.performClick();
        Device.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        // Read from the application's shadow, so launches from any activity are seen; each call
        // takes one intent off the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks an item of the single-choice dialog on screen. */
    private static void choose(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the item as the list would, with the position used as both position and id.
        list.performItemClick(list.getChildAt(item), item, item);
        Device.settle();
    }

    private static void playFirstSong() {
        tapFirstSong();
        // Fails at once if playback did not start, instead of later in the timer checks.
        assertTrue(Device.player().musicIsPlaying());
    }
}
