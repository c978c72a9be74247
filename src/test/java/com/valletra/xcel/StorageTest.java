/*
 * Checks the rules of the app's STORAGE database. It covers the two queue tables, the last-played
 * lookup that moves the stored queue index, history, most-played counts and favourites. The Audio
 * and activeAudio values built here carry only a song id. Titles in the results therefore come
 * from the song library by id, and an id with no song (99) drops out of the history list.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of XcelMusic.db. Song ids are those of stubs/device/library.tsv (1 Neon Road, 2 City
 * Lights, 3 Last Exit, 4 Paper Moon); 99 is no song.
 */
public class StorageTest extends OnDevice {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void queuesAreReplacedWholeAndReadByPosition() {
        STORAGE db = new STORAGE(ctx);
        // The second insertAll replaces both queues whole, so only 4,1 and 1,4 remain and nothing
        // is appended.
        db.insertAll(songs(1, 2, 3), songs(3, 1, 2));
        db.insertAll(songs(4, 1), songs(1, 4));

        assertEquals(List.of(4L, 1L), ids(db.getAllUnshuffled()));
        assertEquals(List.of(1L, 4L), ids(db.getAllshuffled()));
        // In the queue 4,1, position 1 is the second row, song 1; position 2 is past the end and
        // gives an empty cursor.
        assertEquals(List.of(1L), ids(db.getNewUnshuffledSong(1)));
        assertEquals(List.of(), ids(db.getNewUnshuffledSong(2)));
    }

    @Test
    public void lastPlayedAudioFollowsTheStoredIndexOfTheQueueInUse() {
        STORAGE db = new STORAGE(ctx);
        db.insertAll(songs(1, 2), songs(2, 1));
        // The unshuffled queue is 1,2 and the shuffled one is 2,1, with the stored index at 0.
        ctx.getSharedPreferences("MyPref", 0).edit().putInt("unshuffledINDEX", 0).apply();

        assertEquals("Neon Road", db.getLastPlayedAudio("This", ctx).getTitle());
        // Each getNext call moves the stored index on by one: 0 becomes 1 here (City Lights), then
        // 2 on the next call, which is past the two-song queue.
        assertEquals("City Lights", db.getLastPlayedAudio("getNext", ctx).getTitle());
        // The Audio returned by this second getNext has a null id.
        assertNull(db.getLastPlayedAudio("getNext", ctx).getId());
        assertEquals(2, ctx.getSharedPreferences("MyPref", 0).getInt("unshuffledINDEX", -1));

        new UTILITIES().setShuffle(true, ctx);
        // With shuffle on, the shuffled queue 2,1 is read, and City Lights comes back.
        assertEquals("City Lights", db.getLastPlayedAudio("getNext", ctx).getTitle());
    }

    @Test
    public void historyListsNewestFirstKeepsRepeatsAndSkipsMissingSongs() {
        STORAGE db = new STORAGE(ctx);
        for (long id : new long[]{1, 99, 2, 2}) {
            db.insertHistory(played(id));
        }
        // Newest first; the repeated play of song 2 is kept twice, and 99, which matches no song,
        // is left out.
        assertEquals(List.of("City Lights", "City Lights", "Neon Road"), titles(db.getAllHistory(ctx)));

        // Deleting song 2 removes both of its history rows.
        db.deleteSpecificHistorySong(2L);
        assertEquals(List.of("Neon Road"), titles(db.getAllHistory(ctx)));
    }

    @Test
    public void mostPlayedCountsPlaysAndListsTheMostPlayedFirst() {
        STORAGE db = new STORAGE(ctx);
        for (long id : new long[]{1, 2, 3, 2, 3, 2}) {
            // Song 2 is played three times, song 3 twice and song 1 once, so the list order is 2,
            // 3, 1.
            db.insertMostplayed(played(id));
        }
        assertEquals(3, db.getSpecificMostPlayedCount(2L));
        // A song never played counts 0, not an error.
        assertEquals(0, db.getSpecificMostPlayedCount(4L));
        assertEquals(List.of("City Lights", "Last Exit", "Neon Road"), titles(db.getAllMostplayed(ctx)));
    }

    @Test
    public void favouritesAreMarkedListedAndUnmarked() {
        STORAGE db = new STORAGE(ctx);
        db.insertFavorite(4);
        assertTrue(db.checkifIsInDB(4));
        assertFalse(db.checkifIsInDB(1));
        assertEquals(List.of("Paper Moon"), titles(db.getAllFavorites(ctx)));

        db.deleteSpecificFavouriteSong(4L);
        // Unmarking clears both the membership check and the list.
        assertFalse(db.checkifIsInDB(4));
        assertEquals(List.of(), titles(db.getAllFavorites(ctx)));
    }

    private static List<Audio> songs(long... ids) {
        List<Audio> list = new ArrayList<>();
        for (long id : ids) {
            // Only the id matters to the queue tables; the other fields are left empty or zero.
            list.add(new Audio(id, "", "", "", 0L, 0L, "", 0L));
        }
        return list;
    }

    private static activeAudio played(long id) {
        activeAudio audio = new activeAudio();
        audio.setId(id);
        return audio;
    }

    private static List<Long> ids(Cursor c) {
        List<Long> ids = new ArrayList<>();
        while (c.moveToNext()) {
            // Reads each row's SONG_ID and closes the cursor once all rows are read.
            ids.add(c.getLong(c.getColumnIndex("SONG_ID")));
        }
        c.close();
        return ids;
    }

    private static List<String> titles(List<Audio> songs) {
        List<String> titles = new ArrayList<>();
        for (Audio a : songs) {
            titles.add(a.getTitle());
        }
        return titles;
    }
}
