/*
 * Each browse test opens a list screen, compares its row names and taps one row. It then opens the
 * screen that tap started with the very same intent, compares that screen's song titles and plays
 * the second song. The two remaining tests open the specific screens from hand-built intents, one
 * after clearing Picasso's singleton and one with storage permission denied.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import device.Device;

/**
 * The albums, artists, genres and folders screens: their rows, the screen a row opens, and a song
 * played there.
 */
public class LibraryScreensTest extends OnDevice {

    @Test
    public void albumsOpenAnAlbumInTrackOrder() {
        // Row 2 is Night Drive, and its tracks must come back in track order, which is not title
        // order.
        browse(All_albumsActivity.class, R.id.all_albums_recycler, R.id.all_albums_album,
                List.of("Blue Hour", "Low Tide", "Night Drive"), 2,
                SpecificAlbum.class, R.id.specific_album_recycler, R.id.specific_album_title,
                List.of("City Lights", "Neon Road", "Last Exit"));
    }

    @Test
    public void artistsOpenAnArtist() {
        browse(All_artistsActivity.class, R.id.all_artists_recycler, R.id.all_artists_artist,
                List.of("Harbor Lights", "Mira Sol", "The Static"), 0,
                SpecificArtist.class, R.id.specific_artist_recycler, R.id.specific_artist_title,
                List.of("Paper Moon", "Salt Air"));
    }

    @Test
    public void genresOpenAGenre() {
        browse(All_genresActivity.class, R.id.all_genres_recycler, R.id.all_genres_name,
                List.of("Jazz", "Pop", "Rock"), 0,
                SpecificGenre.class, R.id.specific_genre_recycler, R.id.specific_genre_title,
                List.of("Blue Hour", "Slow Rain"));
    }

    @Test
    public void foldersOpenAFolder() {
        // Folder rows show full paths under external storage, so the expected names are built from
        // that path when the test runs.
        String root = android.os.Environment.getExternalStorageDirectory().getPath();
        Activity folder = browse(All_foldersActivity.class, R.id.all_folders_recycler, R.id.all_folders_name,
                List.of(root + "/Download", root + "/Music"), 0,
                SpecificFolder.class, R.id.specific_folder_recycler, R.id.specific_folder_title,
                List.of("Blue Hour", "Slow Rain"));

        // A deleted song leaves the shuffled queue that the player shares, too.
        ListScreensTest.deleteFirstRow(folder, R.id.specific_folder_recycler, R.id.specific_folder_options,
                R.id.specific_folder_popup_delete);
        // browse started a queue from this folder's two songs; deleting one leaves one in the
        // shuffled queue.
        assertEquals(1, Constants.shuffledQueue.size());
    }

    /** These screens load their first image with their own context. */
    @Test
    public void specificScreensLoadTheFirstImageOfTheProcess() throws Exception {
        // The genre screen takes a numeric id, so Jazz's id is looked up as the first genre in the
        // library instead of being written in.
        long jazz = new SONG_LIBRARY(RuntimeEnvironment.getApplication())
                .getAllGenres(RuntimeEnvironment.getApplication()).get(0).getId();
        Intent[] intents = {
                new Intent(RuntimeEnvironment.getApplication(), SpecificAlbum.class).putExtra("album", "Low Tide"),
                new Intent(RuntimeEnvironment.getApplication(), SpecificArtist.class).putExtra("artist", "Mira Sol"),
                new Intent(RuntimeEnvironment.getApplication(), SpecificGenre.class).putExtra("genre", jazz)
                        .putExtra("name", "Jazz")};
        // Picasso's private singleton field is cleared by reflection before each screen, so each
        // screen creates Picasso itself, as the first screen of a process would.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        for (Intent intent : intents) {
            picasso.set(null, null); // as in a fresh process
            // The screen class is taken from the intent's component, so each intent opens its own
            // screen.
            Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            assertTrue(screen.findViewById(android.R.id.content).isShown());
        }
    }

    /** Shuffle with no songs loaded plays nothing. */
    @Test
    public void shuffleWithoutSongsPlaysNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // With read storage denied no songs load, and each screen's shuffle button must leave
        // Device.player() null.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Class<? extends Activity>> screens =
                List.of(SpecificFolder.class, SpecificGenre.class, SpecificAlbum.class, SpecificArtist.class);
        // Parallel to screens: the fab at index i belongs to the screen at index i.
        int[] shuffles = {R.id.specific_folder_activity_fab, R.id.specific_genre_activity_fab,
                R.id.specific_album_activity_fab, R.id.specific_artist_activity_fab};
        for (int i = 0; i < shuffles.length; i++) {
            open(screens.get(i), new Intent(app, screens.get(i))).findViewById(shuffles[i]).performClick();
            Device.settle();
            assertNull(Device.player());
        }
    }

    /** Opens a row's screen from the list, checks its songs and plays the second; returns that screen. */
    private static Activity browse(Class<? extends Activity> screen, int listId, int nameId, List<String> names,
                               int row, Class<? extends Activity> specific, int songsId, int titleId,
                               List<String> songs) {
        Activity list = open(screen, null);
        RecyclerView rows = list.findViewById(listId);
        // Only laid-out rows are read, so names must list exactly the rows on screen, in order.
        assertEquals(names, texts(rows, nameId));

        tapRow(rows, row);
        // The intent the row tap started is reused to open the specific screen, so its extras
        // arrive as the list set them.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(specific.getName(), intent.getComponent().getClassName());
        Activity opened = open(specific, intent);
        RecyclerView tracks = opened.findViewById(songsId);
        assertEquals(songs, texts(tracks, titleId));
        // Each broadcast reaches the screen once.
        assertEquals(1, receivers(opened, Constants.ACTION_NEWAUDIO));

        // Taps the title view of the second row; songs.get(1) is what must then play.
        tracks.getChildAt(1).findViewById(titleId).performClick();
        Device.settle();
        assertTrue(Device.player().musicIsPlaying());
        assertEquals(songs.get(1), Device.player().song_title);
        return opened;
    }

    /**
     * Like titles in ListScreensTest, this reads only laid-out children, one text per row.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A finger's tap on a row of a list whose rows take taps through RecyclerClickListener. */
}
