package com.valletra.xcel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

/**
 * Each test runs on a fresh device that holds the songs of stubs/device/library.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice {

    @Before
    public void installDevice() {
        Device.install("stubs/device/library.tsv");
    }

    /** Starts a screen as Android does and lets the app settle. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Device.settle();
        return activity;
    }

    /** A finger's tap on the middle of a row of the list, then the app settles. */
    static void tapRow(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        fingerTap(list, child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f);
    }

    /** A finger's tap on the view at (x, y) in its own coordinates, then the app settles. */
    static void fingerTap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Device.settle();
    }

    /** Opens All songs and taps its first song, as a user starts playing. */
    static All_songsActivity tapFirstSong() {
        All_songsActivity songs = open(All_songsActivity.class, null);
        RecyclerView list = songs.findViewById(R.id.all_songs_recycler);
        list.getChildAt(0).findViewById(R.id.all_songs_title).performClick();
        Device.settle();
        return songs;
    }

    /** How many times a broadcast of this action reaches the screen's own receivers. */
    static long receivers(Activity screen, String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).stream()
                .filter(receiver -> receiver.getClass().getEnclosingClass() == screen.getClass()).count();
    }

    /** The system loses the player service, as when its process dies; no service start is left on record. */
    static void loseService() {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, AudioPlayer.class));
        }
        shadowOf(app).clearStartedServices();
    }

    /** Taps the screen's shuffle button 30 times and returns the list positions it chose to play. */
    static Set<Integer> shufflePicks(Activity screen, int shuffleId) {
        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            screen.findViewById(shuffleId).performClick();
            picked.add(screen.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("unshuffledINDEX", -1));
        }
        return picked;
    }
}
