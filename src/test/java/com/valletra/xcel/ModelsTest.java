/*
 * Checks two properties of the song models that queues and screens depend on. Audio equality goes
 * by id alone, so list lookups find a song whatever its other fields hold. An activeAudio read
 * back from a Parcel keeps the fields that were set, and the fields never set come back null.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules the queues and the screens rest on: songs are the same by id, and the song now
 * playing crosses a Parcel whole, nulls included.
 */
public class ModelsTest extends OnDevice {

    @Test
    public void audioIsFoundByIdInAList() {
        List<Audio> queue = Arrays.asList(new Audio(1L, "A", "X", "Y", 9L, 100L, "/a", 5L),
                new Audio(2L, "B", "X", "Y", 9L, 100L, "/b", 5L));

        // Id 2 with every other field changed still matches index 1, so equality compares the id
        // only.
        assertEquals(1, queue.indexOf(new Audio(2L, "other", null, null, null, null, null, null)));
        // Id 3 copies row 1's other fields yet matches nothing and gives -1.
        assertEquals(-1, queue.indexOf(new Audio(3L, "B", "X", "Y", 9L, 100L, "/b", 5L)));
    }

    @Test
    public void activeAudioCrossesAParcelWithItsNulls() {
        activeAudio song = new activeAudio();
        song.setId(7L);
        song.setTitle("Neon Road");
        song.setDuration(215000L);
        Parcel parcel = Parcel.obtain();
        song.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 first; otherwise createFromParcel starts at the
        // end of the written data.
        parcel.setDataPosition(0);

        activeAudio copy = activeAudio.CREATOR.createFromParcel(parcel);

        assertEquals(Long.valueOf(7), copy.id);
        assertEquals("Neon Road", copy.title);
        assertEquals(Long.valueOf(215000), copy.duration);
        // Path, artist and album_id were never set, and the test requires them to come back null,
        // not as empty strings or 0.
        assertNull(copy.path);
        assertNull(copy.artist);
        assertNull(copy.album_id);
    }
}
