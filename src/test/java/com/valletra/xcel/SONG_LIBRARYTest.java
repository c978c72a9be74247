/*
 * Checks SONG_LIBRARY's queries against the fixed library that MediaStoreStandIn loads from
 * library.tsv before each test. The tests cover single-song lookup, list orders, album, artist,
 * folder and genre grouping, and search matching. They also create and edit playlists through the
 * ContentResolver, as the screens do, and delete a song. Expected orders are written out in full,
 * so a change to any query's sort order fails here and not only a change to its contents.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import device.MediaStoreStandIn;

/**
 * SONG_LIBRARY against the MediaStore stand-in filled from stubs/device/library.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public class SONG_LIBRARYTest {

    private Context context;
    private SONG_LIBRARY library;

    @Before
    public void setUp() {
        // Installed before SONG_LIBRARY is built, so every query the test makes reads the rows of
        // library.tsv.
        MediaStoreStandIn.install("stubs/device/library.tsv");
        context = RuntimeEnvironment.getApplication();
        library = new SONG_LIBRARY(context);
    }

    /**
     * Keeps the list order, so comparing the result with List.of checks both which songs come back
     * and their order.
     */
    private static List<String> titles(List<Audio> songs) {
        List<String> titles = new ArrayList<>();
        for (Audio song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void songs() {
        Audio song = library.getSpecificAudio(1L, context, "NONE");
        assertEquals("Neon Road", song.getTitle());
        assertEquals("Night Drive", song.getAlbum());
        assertEquals(3440000L, song.getSize().longValue());
        // The returned path names a file that exists on disk; artAndDelete relies on this when it
        // checks that deleting the song removes the file.
        assertTrue(new File(song.getPath()).exists());
        // An id that no row has gives null rather than an exception.
        assertNull(library.getSpecificAudio(99L, context, ""));

        assertEquals(7, library.getAllSongs(context).size());
        // All seven songs are expected in this exact order.
        assertEquals(List.of("Slow Rain", "Paper Moon", "Blue Hour", "Last Exit", "Salt Air", "Neon Road",
                "City Lights"), titles(library.getLastAdded(context)));

        List<Audio> album = library.getSpecificAlbum(context, "Night Drive");
        assertEquals(List.of("City Lights", "Neon Road", "Last Exit"), titles(album));
        // The album's third entry carries the size stored in the library file.
        assertEquals(3L, album.get(2).getSize().longValue());
        assertEquals(2, library.getSpecificArtist(context, "Mira Sol").size());

        // The lower-case key "blue" finds "Blue Hour", so title search ignores case.
        assertEquals(List.of("Blue Hour"), titles(library.searchAudio("blue", context)));
        // An empty key matches every song (7), while an unmatched key gives an empty list rather
        // than null.
        assertEquals(7, library.searchAudio("", context).size());
        assertEquals(0, library.searchAudio("zzz", context).size());
    }

    @Test
    public void albumsArtistsFoldersGenres() {
        assertEquals(3, library.getAllAlbums(context).size());
        assertEquals("Mira Sol", library.searchAlbum("Blue", context).get(0).getArtist());
        // Album search follows the same rule: an empty key returns all three albums.
        assertEquals(3, library.searchAlbum("", context).size());

        List<Artists> artists = library.searchArtist("", context);
        assertEquals(3, artists.size());
        assertEquals("The Static", artists.get(2).getArtist());
        // The third artist in the list has 1 album and 3 tracks.
        assertEquals(1L, artists.get(2).getNum_of_albums().longValue());
        assertEquals(3L, artists.get(2).getNum_of_tracks().longValue());
        // "harbor" in lower case still finds one artist, so artist search also ignores case.
        assertEquals(1, library.searchArtist("harbor", context).size());
        assertEquals(3, library.getAllArtists(context).size());

        List<Folders> folders = library.getAllFolders(context);
        assertEquals(2, folders.size());
        // The folder list is ordered so that the Download folder comes first.
        assertTrue(folders.get(0).getFolder().endsWith("Download"));
        assertEquals(2, library.getSpecificFolder(context, folders.get(0).getFolder()).size());
        // The two folders hold 2 and 5 songs, and 2 + 5 = 7, so each of the seven songs is in
        // exactly one folder.
        assertEquals(5, library.getSpecificFolder(context, folders.get(1).getFolder()).size());

        List<Genres> genres = library.getAllGenres(context);
        assertEquals("Rock", genres.get(2).getGenre());
        // getSpecificGenre takes the genre's id, not its name; here its songs come back in title
        // order.
        assertEquals(List.of("City Lights", "Last Exit", "Neon Road"),
                titles(library.getSpecificGenre(context, genres.get(2).getId())));
    }

    /** The playlist calls made by All_playlistActivity and ACTIONS. */
    @Test
    public void playlists() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Playlists.NAME, "Road trip");
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name);
        // The new playlist's id is the last path segment of the Uri that insert returns.
        long id = Long.parseLong(uri.getLastPathSegment());
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        long[][] rows = {{2, 6}, {1, 3}, {3, 1}};
        for (long[] row : rows) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, row[0]);
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, row[1]);
            resolver.insert(members, member);
        }

        List<Playlists> playlists = library.getAllPlaylists(context);
        assertEquals("Road trip", playlists.get(0).getName());
        // Adding to the returned list must not throw, so getAllPlaylists has to return a
        // modifiable list.
        playlists.add(new Playlists(99L, "local"));
        assertEquals(List.of("Last Exit", "Blue Hour", "Neon Road"), titles(library.getSpecificPlaylist(context, id)));

        // Removing audio id 6 (Blue Hour) takes the playlist from 3 members to 2.
        resolver.delete(members, MediaStore.Audio.Playlists.Members.AUDIO_ID + " =?", new String[]{"6"});
        assertEquals(2, library.getSpecificPlaylist(context, id).size());
        name.put(MediaStore.Audio.Playlists.NAME, "Drive");
        // The rename goes through an update with a selection on the playlist's _ID, and
        // getAllPlaylists must show the new name.
        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name, MediaStore.Audio.Playlists._ID + "=" + id, null);
        assertEquals("Drive", library.getAllPlaylists(context).get(0).getName());
        resolver.delete(uri, null, null);
        assertTrue(library.getAllPlaylists(context).isEmpty());
        // Asking for the members of a deleted playlist gives an empty list, not null.
        assertEquals(0, library.getSpecificPlaylist(context, id).size());
    }

    /** Album art is missing, and deleting a song deletes its file (ACTIONS.deleteCompletion). */
    @Test
    public void artAndDelete() {
        try {
            // Opening album art for album 1 must throw FileNotFoundException; if the stream opens,
            // fail() ends the test.
            context.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), 1));
            fail();
        } catch (FileNotFoundException expected) {
        }
        // The path is read before the delete, because the song cannot be looked up afterwards.
        File file = new File(library.getSpecificAudio(2L, context, "").getPath());
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{"2"});
        assertFalse(file.exists());
        assertNull(library.getSpecificAudio(2L, context, ""));
        // Night Drive drops from the 3 songs seen in songs() to 2.
        assertEquals(2, library.getSpecificAlbum(context, "Night Drive").size());
    }
}
