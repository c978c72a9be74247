/*
 * Plays songs from All songs, lets the main looper run for a song's length, and then checks the
 * lists built from what the player did. Shared helpers keep each test short: tap taps a row title
 * and settles, titles reads the laid-out row titles, and rowMenu opens the first row's popup.
 * deleteFirstRow confirms a delete and checks that the row count drops by one; it is
 * package-visible and also used by LibraryScreensTest. record seeds one history, most-played and
 * favourite entry straight into STORAGE for the row-menu tests.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import device.Device;

/**
 * The favourites, history, most played and last added screens. All songs lists Blue Hour (264 s)
 * first and City Lights (198 s) second.
 */
public class ListScreensTest extends OnDevice {

    @Test
    public void historyAndMostPlayedShowWhatThePlayerFinished() {
        // Row 0 plays Blue Hour; 264 s ends it and 198 s more ends City Lights, the next in the
        // queue, so history lists City Lights above Blue Hour.
        playAllSongsRow(0);
        listen(264);
        listen(198);

        HistoryActivity history = open(HistoryActivity.class, null);
        assertEquals(List.of("City Lights", "Blue Hour"),
                titles(history, R.id.all_history_recycler, R.id.all_history_adapter_playlist_title));
        // Row 1 of history is Blue Hour; playing it to the end again gives it two plays against
        // City Lights' one, so it tops most played.
        tap(history, R.id.all_history_recycler, 1, R.id.all_history_adapter_playlist_title);
        assertEquals("Blue Hour", Device.player().song_title);
        listen(264);

        MostplayedActivity most = open(MostplayedActivity.class, null);
        // Each broadcast reaches the screen once.
        assertEquals(1, receivers(most, Constants.ACTION_NEWAUDIO));
        assertEquals(List.of("Blue Hour", "City Lights"),
                titles(most, R.id.all_mostplayed_recycler, R.id.all_mostplayed_adapter_playlist_title));
        tap(most, R.id.all_mostplayed_recycler, 1, R.id.all_mostplayed_adapter_playlist_title);
        assertEquals("City Lights", Device.player().song_title);
    }

    @Test
    public void favouritesShowTheSongsMarkedWhilePlaying() {
        playAllSongsRow(0);
        FlatNowPlayingActivity now = open(FlatNowPlayingActivity.class, null);
        // The favourite button marks Blue Hour while it plays. Playing row 1 afterwards shows that
        // favourites keep only the marked song, not whatever plays last.
        now.findViewById(R.id.flat_now_playing_activity_favorite).performClick();
        Device.settle();
        playAllSongsRow(1);

        FavouriteActivity favourites = open(FavouriteActivity.class, null);
        // Each broadcast reaches the screen once.
        assertEquals(1, receivers(favourites, Constants.ACTION_NEWAUDIO));
        assertEquals(List.of("Blue Hour"),
                titles(favourites, R.id.all_favourite_recycler, R.id.all_favourite_adapter_playlist_title));
        tap(favourites, R.id.all_favourite_recycler, 0, R.id.all_favourite_adapter_playlist_title);
        assertEquals("Blue Hour", Device.player().song_title);
    }

    @Test
    public void lastAddedShowsTheNewestSongsFirst() {
        LastAddedActivity last = open(LastAddedActivity.class, null);
        // Only the first three rows are compared; the list holds more songs than these.
        assertEquals(List.of("Slow Rain", "Paper Moon", "Blue Hour"), titles(last, R.id.all_last_added_recycler,
                R.id.all_last_added_adapter_playlist_title).subList(0, 3));
        tap(last, R.id.all_last_added_recycler, 1, R.id.all_last_added_adapter_playlist_title);
        assertEquals("Paper Moon", Device.player().song_title);

        // A deleted song leaves both queues that the player shares, and the count.
        deleteFirstRow(last, R.id.all_last_added_recycler, R.id.all_last_added_adapter_playlist_options,
                R.id.specific_playlist_popup_delete);
        // The queue started from last added held seven songs; deleting one leaves six, and the
        // count label must read 6 tracks.
        assertEquals(6, Constants.shuffledQueue.size());
        assertEquals("6 tracks", ((TextView) last.findViewById(R.id.all_last_added_activity_playlist_count)).getText().toString());
    }

    /** Shuffle picks any song, the last one too, and plays nothing from an empty list. */
    @Test
    public void lastAddedShufflePicksAnySongAndNoneFromAnEmptyList() throws IOException {
        // Smaller libraries are installed from the first lines of the stock file: the first line
        // alone must give an empty list, and the first three must give two songs.
        List<String> songs = Files.readAllLines(Path.of("stubs/device/library.tsv"));
        Path library = Files.createTempFile("library", ".tsv");
        Files.write(library, songs.subList(0, 1));
        Device.install(library.toString());
        open(LastAddedActivity.class, null).findViewById(R.id.all_last_added_activity_fab).performClick();
        Device.settle();
        assertNull(Device.player());

        Files.write(library, songs.subList(0, 3));
        Device.install(library.toString());
        // shufflePicks must see both indices 0 and 1, so the last song of the two can be picked
        // too.
        assertEquals(Set.of(0, 1), shufflePicks(open(LastAddedActivity.class, null), R.id.all_last_added_activity_fab));
    }

    /** The favourites screen while the service is not, or no longer, bound. */
    @Test
    public void favouritesFollowThePlayerBeforeBindingAndAfterItIsLost() {
        playAllSongsRow(0);
        // Built straight from Robolectric, so nothing settles between setup and the skip below.
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        // The next track is announced before the screen is bound, and shown once it is.
        Device.player().skipToNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.settle();
        // City Lights follows Blue Hour in All songs.
        assertEquals("City Lights",
                ((TextView) favourites.findViewById(R.id.omini_now_playing_title)).getText().toString());

        loseService();
        // After the service is lost, the play/pause button must start AudioPlayer as a service
        // again, seen through the application's shadow.
        favourites.findViewById(R.id.omini_now_playing_playpauseBtn).performClick();
        assertEquals(AudioPlayer.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** The row menu's delete takes the row out of these screens' own lists. */
    @Test
    public void deleteFromTheRowMenuRemovesTheRow() {
        // record seeds history, most played and favourites, and last added holds the library's
        // songs, so each screen has a first row to delete.
        record();
        deleteFirstRow(open(HistoryActivity.class, null), R.id.all_history_recycler,
                R.id.all_history_adapter_playlist_options, R.id.specific_playlist_popup_delete);
        deleteFirstRow(open(MostplayedActivity.class, null), R.id.all_mostplayed_recycler,
                R.id.all_mostplayed_adapter_playlist_options, R.id.specific_playlist_popup_delete);
        deleteFirstRow(open(LastAddedActivity.class, null), R.id.all_last_added_recycler,
                R.id.all_last_added_adapter_playlist_options, R.id.specific_playlist_popup_delete);
        // Favourites use their own delete item, while the other three screens use the playlist
        // popup's.
        deleteFirstRow(open(FavouriteActivity.class, null), R.id.all_favourite_recycler,
                R.id.all_favourite_adapter_playlist_options, R.id.all_favourites_popup_delete);
    }

    /** These screens show no playlist, yet offered to remove the song from one. */
    @Test
    public void rowMenusOfferNoRemoveFromPlaylist() {
        record();
        assertNull(rowMenu(open(HistoryActivity.class, null), R.id.all_history_recycler,
                R.id.all_history_adapter_playlist_options).getMenu()
                .findItem(R.id.specific_playlist_popup_remove_from__playlist));
        assertNull(rowMenu(open(MostplayedActivity.class, null), R.id.all_mostplayed_recycler,
                R.id.all_mostplayed_adapter_playlist_options).getMenu()
                .findItem(R.id.specific_playlist_popup_remove_from__playlist));
        assertNull(rowMenu(open(LastAddedActivity.class, null), R.id.all_last_added_recycler,
                R.id.all_last_added_adapter_playlist_options).getMenu()
                .findItem(R.id.specific_playlist_popup_remove_from__playlist));
    }

    /** History holds Neon Road, most played City Lights and favourites Last Exit. */
    private static void record() {
        // One activeAudio object is reused with its id changed between inserts: history gets id 1,
        // most played id 2, and favourites take id 3 directly.
        STORAGE db = new STORAGE(RuntimeEnvironment.getApplication());
        activeAudio played = new activeAudio();
        played.setId(1L);
        db.insertHistory(played);
        played.setId(2L);
        db.insertMostplayed(played);
        db.insertFavorite(3);
    }

    private static void playAllSongsRow(int row) {
        tap(open(All_songsActivity.class, null), R.id.all_songs_recycler, row, R.id.all_songs_title);
    }

    /** Lets the playing song run for this many seconds. */
    private static void listen(int seconds) {
        // Idling the main looper moves time on by this many seconds for the playing song; the
        // settle afterwards lets the app act on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Device.settle();
    }

    /**
     * Taps the title view inside the child at row, so row must be a laid-out child index.
     */
    static void tap(Activity screen, int listId, int row, int titleId) {
        RecyclerView list = screen.findViewById(listId);
        list.getChildAt(row).findViewById(titleId).performClick();
        Device.settle();
    }

    static List<String> titles(Activity screen, int listId, int titleId) {
        RecyclerView list = screen.findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /**
     * Always opens the menu of the first laid-out row and returns the latest popup Robolectric
     * recorded.
     */
    static PopupMenu rowMenu(Activity screen, int listId, int optionsId) {
        RecyclerView list = screen.findViewById(listId);
        list.getChildAt(0).findViewById(optionsId).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void deleteFirstRow(Activity screen, int listId, int optionsId, int deleteId) {
        RecyclerView list = screen.findViewById(listId);
        // The count is taken before the delete so that it can be checked to drop by exactly one.
        int rows = list.getAdapter().getItemCount();
        PopupMenu menu = rowMenu(screen, listId, optionsId);
        // The item click goes straight to the popup's listener; the confirm dialog's positive
        // button then completes the delete.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(deleteId));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_audio_delete_positive).performClick();
        Device.settle();
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }
}
