package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import device.Device;

/**
 * The service's next and previous over the two queues that All_songsActivity hands it, with the
 * shuffle and repeat-all settings, and the index each skip stores for the other queue.
 */
public class QueueRulesTest extends OnDevice {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    private List<Audio> plain;
    private List<Audio> shuffled;
    private int last;

    @Before
    public void playFirstSong() {
        tapFirstSong();
        plain = Constants.unshuffledQueue;
        shuffled = Constants.shuffledQueue;
        last = plain.size() - 1;
    }

    @Test
    public void skipsWrapWithRepeatAllAndStopAtTheEndsWithout() {
        assertEquals(plain.get(0).getTitle(), skip(true, false, true, last));
        assertEquals(shuffled.indexOf(plain.get(0)), prefs.getInt("shuffledINDEX", -1));
        assertEquals(plain.get(last).getTitle(), skip(false, false, true, 0));
        assertEquals(shuffled.indexOf(plain.get(last)), prefs.getInt("shuffledINDEX", -1));
        assertNull(skip(true, false, false, last));
        assertNull(skip(false, false, false, 0));

        assertEquals(shuffled.get(0).getTitle(), skip(true, true, true, last));
        assertEquals(plain.indexOf(shuffled.get(0)), prefs.getInt("unshuffledINDEX", -1));
        assertEquals(shuffled.get(last).getTitle(), skip(false, true, true, 0));
        assertEquals(plain.indexOf(shuffled.get(last)), prefs.getInt("unshuffledINDEX", -1));
        assertNull(skip(true, true, false, last));
        assertNull(skip(false, true, false, 0));

        assertEquals(shuffled.get(3).getTitle(), skip(true, true, false, 2));
        assertEquals(plain.indexOf(shuffled.get(3)), prefs.getInt("unshuffledINDEX", -1));
    }

    /** Without shuffle and repeat all, previous follows the unshuffled queue. */
    @Test
    public void previousWithoutShuffleOrRepeatFollowsThePlainQueue() {
        assertEquals(plain.get(1).getTitle(), skip(false, false, false, 2));
    }

    /**
     * Stores the settings and the index in the active queue, skips, and gives the title now
     * playing, or null when the player stopped at an end of the queue.
     */
    private String skip(boolean next, boolean shuffle, boolean repeatAll, int index) {
        prefs.edit().putBoolean("SHUFFLE_STATE", shuffle).putBoolean("REPEAT_ALL_STATE", repeatAll)
                .putInt(shuffle ? "shuffledINDEX" : "unshuffledINDEX", index).commit();
        AudioPlayer player = Device.player();
        if (next) {
            player.skipToNext();
        } else {
            player.skipToPrevious();
        }
        Device.settle();
        return player.musicIsPlaying() ? player.song_title : null;
    }
}
