/*
 * Tests the playlists screen and a single playlist against playlists held in the device's
 * MediaStore playlist tables. The helpers seed playlists straight through the resolver and drive
 * dialogs by typing a name and pressing a button. They pick popup items through the menu's
 * listener and read names and members back in play order. Each check can then compare what a
 * screen shows with what is stored. Other tests cover shuffle within a playlist, the permission
 * prompt on resume, repeated adds of one song and the four launcher rows.
 */
package com.valletra.xcel;

import static com.valletra.xcel.ListScreensTest.rowMenu;
import static com.valletra.xcel.ListScreensTest.tap;
import static com.valletra.xcel.ListScreensTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The playlists screen and one playlist. Song ids are those of stubs/device/library.tsv (1 Neon
 * Road, 3 Last Exit); All songs lists Blue Hour (6) first.
 */
import device.Device;

public class PlaylistsTest extends OnDevice {

    /**
     * Serves both to seed playlists and to read them back for comparison with the screens.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void createPlaylist() {
        All_playlistActivity screen = open(All_playlistActivity.class, null);
        screen.findViewById(R.id.new_playlist).performClick();
        Device.settle();
        // The new-playlist button opens a dialog, and type fills in its name and presses create.
        type(R.id.create_playlist_name, "Road trip", R.id.create_playlist_btn);

        // A new playlist must appear both as a row and as a stored name.
        assertEquals(List.of("Road trip"), titles(screen, R.id.all_playlist_recycler, R.id.all_playlists_name));
        assertEquals(List.of("Road trip"), names());
    }

    @Test
    public void renameThenDeletePlaylist() {
        playlist("Road trip");
        playlist("Workout");
        All_playlistActivity screen = open(All_playlistActivity.class, null);
        // The menu acts on Road trip, which the following asserts show becoming Night drive.
        choose(rowMenu(screen, R.id.all_playlist_recycler, R.id.all_playlists_optnsBtn), R.id.all_playlist_rename);
        type(R.id.rename_playlist_name, "Night drive", R.id.rename_playlist_btn);
        assertEquals(List.of("Night drive", "Workout"), titles(screen, R.id.all_playlist_recycler, R.id.all_playlists_name));
        assertEquals(List.of("Night drive", "Workout"), names());

        // A taken name renames nothing.
        choose(rowMenu(screen, R.id.all_playlist_recycler, R.id.all_playlists_optnsBtn), R.id.all_playlist_rename);
        // Workout is already taken, so both lists stay as they were and the toast explains why.
        type(R.id.rename_playlist_name, "Workout", R.id.rename_playlist_btn);
        assertEquals(List.of("Night drive", "Workout"), titles(screen, R.id.all_playlist_recycler, R.id.all_playlists_name));
        assertEquals(List.of("Night drive", "Workout"), names());
        assertEquals("There is already a playlist with the same name", ShadowToast.getTextOfLatestToast());

        choose(rowMenu(screen, R.id.all_playlist_recycler, R.id.all_playlists_optnsBtn), R.id.all_playlist_delete);
        // Delete asks first, and only the dialog's positive button removes the playlist.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_positive).performClick();
        Device.settle();
        assertEquals(List.of("Workout"), titles(screen, R.id.all_playlist_recycler, R.id.all_playlists_name));
        assertEquals(List.of("Workout"), names());
    }

    @Test
    public void openPlaylistThenRemoveASong() {
        // Seeded with Last Exit (3) at play order 1 and Neon Road (1) at play order 2, so the
        // playlist lists them in that order.
        long id = playlist("Road trip", 3, 1);
        All_playlistActivity screen = open(All_playlistActivity.class, null);
        tap(screen, R.id.all_playlist_recycler, 0, R.id.all_playlists_name);
        SpecificPlaylist playlist = open(SpecificPlaylist.class, shadowOf(screen).getNextStartedActivity());
        Device.settle();
        assertEquals(List.of("Last Exit", "Neon Road"),
                titles(playlist, R.id.specific_playlist_recycler, R.id.specific_playlist_title));
        // Playing a row builds the player's shared queue from this playlist's two songs, so the
        // later size check sees one of them leave.
        tap(playlist, R.id.specific_playlist_recycler, 1, R.id.specific_playlist_title);

        // The menu acts on row 0, Last Exit, which leaves only Neon Road, id 1.
        choose(rowMenu(playlist, R.id.specific_playlist_recycler, R.id.specific_playlist_options),
                R.id.specific_playlist_popup_remove_from__playlist);
        assertEquals(List.of("Neon Road"),
                titles(playlist, R.id.specific_playlist_recycler, R.id.specific_playlist_title));
        assertEquals(List.of(1L), members(id));
        // The removed song leaves the shuffled queue that the player shares, too.
        assertEquals(1, Constants.shuffledQueue.size());
    }

    /** Shuffle picks any song, the last one too, and plays nothing from an empty playlist. */
    @Test
    public void shufflePicksAnySongAndNoneFromAnEmptyPlaylist() {
        // With an empty playlist the shuffle button starts nothing, so Device.player() stays null.
        open(SpecificPlaylist.class, playlistIntent(playlist("Empty")))
                .findViewById(R.id.specific_playlist_activity_fab).performClick();
        Device.settle();
        assertNull(Device.player());

        // Thirty shuffle taps on two songs must pick both indexes, 0 and 1, and nothing outside
        // them.
        assertEquals(Set.of(0, 1), shufflePicks(open(SpecificPlaylist.class, playlistIntent(playlist("Two", 3, 1))),
                R.id.specific_playlist_activity_fab));
    }

    /** Once the user has denied access, coming back to the screen asks no more. */
    @Test
    public void aDenialIsNotAskedAgainOnEachResume() {
        Application app = RuntimeEnvironment.getApplication();
        // Denied before setup, so the screen meets a refusal from its first start.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<All_playlistActivity> screen =
                Robolectric.buildActivity(All_playlistActivity.class).setup();
        Device.settle();
        // As after a denial, Android now offers a rationale.
        shadowOf(app.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        // A pause and resume cycle runs the screen's resume path again.
        screen.pause().resume();

        // No permission request may be on record for the activity.
        assertNull(shadowOf(screen.get()).getLastRequestedPermission());
    }

    /** A song the playlist already holds is not added again. */
    @Test
    public void addSongsOnceEach() {
        long id = playlist("Road trip");
        All_songsActivity songs = open(All_songsActivity.class, null);
        // The same first song, Blue Hour (6), is offered to Road trip twice, and only one
        // membership must result.
        for (int i = 0; i < 2; i++) {
            choose(rowMenu(songs, R.id.all_songs_recycler, R.id.all_songs_options), R.id.all_songs_popup_add_to_playlist);
            RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlist_recycler);
            // tapRow sends real touch events to the dialog's first row.
            tapRow(rows, 0);
        }
        assertEquals(List.of(6L), members(id));
    }

    @Test
    public void launchersStartTheirScreens() {
        All_playlistActivity screen = open(All_playlistActivity.class, null);
        // titles and screens are parallel arrays: the title at index i must start the screen at
        // index i.
        int[] titles = {R.id.favourites_activity_title, R.id.history_activity_title,
                R.id.mostplayed_activity_title, R.id.last_added_activity_title};
        Class<?>[] screens = {FavouriteActivity.class, HistoryActivity.class, MostplayedActivity.class,
                LastAddedActivity.class};
        for (int i = 0; i < titles.length; i++) {
            ((View) screen.findViewById(titles[i]).getParent()).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    private static void choose(PopupMenu menu, int item) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Device.settle();
    }

    private static void type(int field, String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        Device.settle();
    }

    /** A playlist already on the device, holding these songs in this order. */
    private long playlist(String name, long... songs) {
        ContentValues values = new ContentValues();
        values.put(Playlists.NAME, name);
        // The new playlist's id is the last path segment of the URI returned by insert.
        long id = Long.parseLong(resolver.insert(Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        for (int i = 0; i < songs.length; i++) {
            values = new ContentValues();
            values.put(Playlists.Members.AUDIO_ID, songs[i]);
            // Play order starts at 1 and follows the given order, so songs 3, 1 get orders 1 and
            // 2, and members() returns them in that order.
            values.put(Playlists.Members.PLAY_ORDER, i + 1);
            resolver.insert(Playlists.Members.getContentUri("external", id), values);
        }
        return id;
    }

    private static Intent playlistIntent(long id) {
        // The playlist id travels in the "playlist" extra.
        return new Intent(RuntimeEnvironment.getApplication(), SpecificPlaylist.class).putExtra("playlist", id);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(Playlists.EXTERNAL_CONTENT_URI, new String[]{Playlists.NAME}, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private List<Long> members(long playlist) {
        List<Long> songs = new ArrayList<>();
        try (Cursor c = resolver.query(Playlists.Members.getContentUri("external", playlist),
                new String[]{Playlists.Members.AUDIO_ID}, null, null, Playlists.Members.PLAY_ORDER)) {
            while (c.moveToNext()) {
                songs.add(c.getLong(0));
            }
        }
        return songs;
    }
}
