package com.valletra.xcel;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    /** Opens All songs and taps its first song, as a user starts playing. */
    static All_songsActivity tapFirstSong() {
        All_songsActivity songs = open(All_songsActivity.class, null);
        RecyclerView list = songs.findViewById(R.id.all_songs_recycler);
        list.getChildAt(0).findViewById(R.id.all_songs_title).performClick();
        Device.settle();
        return songs;
    }
}
