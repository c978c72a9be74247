/*
 * Reaches the lock screen the way the app does, by playing a song and broadcasting screen off, and
 * then drives its views with synthetic touches and clicks. gesture builds a tap or a four-step
 * swipe from raw MotionEvents and settles, hold presses past the long-press timeout without
 * settling, and startedNow pops the next activity the application started. Checks then read the
 * player, STORAGE, toasts, dialogs and shared preferences.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.Device;

public class LockScreenTest extends OnDevice {

    @Test
    public void tapAndSwipesOnTheCoverControlPlayback() {
        lockScreenActivity lock = lockScreen();
        View cover = lock.findViewById(R.id.lockscreen_image);
        AudioPlayer player = Device.player();
        String first = player.song_title;

        // The first tap pauses and the second resumes.
        gesture(cover, 0, 0);
        assertFalse(player.musicIsPlaying());
        gesture(cover, 0, 0);
        assertTrue(player.musicIsPlaying());

        // A 300 px swipe right moves to another song, and a 300 px swipe left returns to the
        // first.
        gesture(cover, 300, 0);
        assertNotEquals(first, player.song_title);
        assertEquals(player.song_title, ((TextView) lock.findViewById(R.id.lockscreen_artist)).getText().toString());
        gesture(cover, -300, 0);
        assertEquals(first, player.song_title);
    }

    @Test
    public void holdingMarksFavouriteAndUnlocks() {
        lockScreenActivity lock = lockScreen();
        View cover = lock.findViewById(R.id.lockscreen_image);
        hold(cover);
        Device.settle();
        // Holding the cover must store the playing song's id, checked through checkifIsInDB.
        assertTrue(new STORAGE(lock).checkifIsInDB(Device.player().song_id));

        View unlock = lock.findViewById(R.id.lockscreen_unlock);
        // A plain click only shows a toast and leaves the screen open; only the long click
        // finishes it.
        unlock.performClick();
        Device.settle();
        assertEquals("Hold button to unlock", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        unlock.performLongClick();
        Device.settle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void powerButtonShutsThePlayerDown() {
        lockScreenActivity lock = lockScreen();
        View power = lock.findViewById(R.id.lockscreen_power_btn);
        assertEquals(View.VISIBLE, power.getVisibility());
        power.performClick();
        Device.settle();
        lock.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Device.settle();
        assertNull(Device.player());
        // lockScreen already popped the first lock screen intent, so this is the one started by
        // the shutdown.
        assertTrue(startedNow().getBooleanExtra("SHUTDOWN", false));
    }

    @Test
    public void tipsSwitchKeepsThemSeen() {
        lockScreenActivity lock = lockScreen();
        View tips = lock.findViewById(R.id.lockscreen_tips_shower);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.lock_screen_switch_tips)).performClick();
        Device.settle();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .getBoolean("SEEN_TIPS", false));
    }

    /** A hold and a swipe before the player is bound change nothing. */
    @Test
    public void gesturesBeforeBindingChangeNothing() {
        tapFirstSong();
        String first = Device.player().song_title;
        // Built straight from Robolectric and not settled, so the player is not yet bound when the
        // hold and swipe arrive.
        lockScreenActivity lock = Robolectric.buildActivity(lockScreenActivity.class).setup().get();
        View cover = lock.findViewById(R.id.lockscreen_image);

        hold(cover);
        gesture(cover, 300, 0);

        assertEquals(first, Device.player().song_title);
        assertFalse(new STORAGE(lock).checkifIsInDB(Device.player().song_id));
    }

    /** Plays the first song, then turns the screen off: the player's receiver opens the lock screen. */
    private static lockScreenActivity lockScreen() {
        tapFirstSong();
        // The broadcast goes to the whole app; the player's receiver must start the lock screen,
        // and that intent is used to open it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.settle();
        Intent intent = startedNow();
        assertEquals(lockScreenActivity.class.getName(), intent.getComponent().getClassName());
        return open(lockScreenActivity.class, intent);
    }

    private static Intent startedNow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger held on the view past the long-press time; the app is not settled. */
    private static void hold(View view) {
        // Down and up share the down time. Between them the looper idles for the long-press
        // timeout plus 100 ms, so the long press fires while the finger is down.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /** A tap when dx and dy are 0, else a quick swipe by (dx, dy); then one second passes. */
    private static void gesture(View view, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        float x = 400, y = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, 10 ms apart and each a quarter further: for dx 300 they reach x 475, 550,
        // 625 and 700. A tap skips them all.
        for (int step = 1; step <= 4; step++) {
            if (dx != 0 || dy != 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE,
                        x + dx * step / 4, y + dy * step / 4, 0));
            }
        }
        // The up event at 50 ms comes after the last move at 40 ms and lands on the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Device.settle();
        // A second of looper time follows so that delayed work from the gesture runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.settle();
    }
}
