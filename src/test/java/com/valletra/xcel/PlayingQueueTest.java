/*
 * Exercises the PlayingQueue screen, opened from the flat now-playing screen while the first song
 * plays. It covers tapping, dragging and swiping rows, each row's popup menu, and adding the whole
 * queue to a playlist. Every edit is checked where it must stay in step: the adapter's audioList,
 * Constants.unshuffledQueue, the saved "unshuffledINDEX" of the playing song, and the queue
 * STORAGE keeps. Drag and swipe call the screen's touch-helper callbacks directly instead of
 * playing gestures.
 */
package com.valletra.xcel;

import static com.valletra.xcel.NowPlayingTest.pick;
import static com.valletra.xcel.NowPlayingTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import device.Device;

public class PlayingQueueTest extends OnDevice {

    @Test
    public void tapSwipeAndDragEditTheQueue() {
        PlayingQueue queue = openQueue();
        RecyclerView list = queue.findViewById(R.id.playing_queue_recycler);
        // The queue started from All songs holds seven songs, so it shows seven rows and the count
        // label matches.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("7 tracks", ((TextView) queue.findViewById(R.id.playing_queue_activity_count)).getText().toString());

        TextView third = row(list, 2).title;
        // Tapping row 2 plays it and stores 2 as the playing index.
        third.performClick();
        Device.settle();
        assertEquals(third.getText().toString(), Device.player().song_title);
        assertEquals(2, prefs().getInt("unshuffledINDEX", -1));

        // Dragging row 0 below row 3 moves rows 1..3 up: the playing song goes from 2 to 1.
        List<String> moved = titles(Constants.unshuffledQueue);
        // The expected order is built from the model before onMove changes it; for rows a b c d it
        // becomes b c d a.
        moved.add(3, moved.remove(0));
        queue.callback.onMove(list, row(list, 0), row(list, 3));
        Device.settle();
        assertEquals(moved, shown(list));
        assertEquals(moved, titles(Constants.unshuffledQueue));
        assertEquals(1, prefs().getInt("unshuffledINDEX", -1));

        // Swiping row 0 away removes it from the screen, the queue and the stored queue.
        moved.remove(0);
        // After the drag the playing song sits at row 1, so removing row 0 must shift the stored
        // index to 0.
        queue.simpleCallback.onSwiped(row(list, 0), ItemTouchHelper.RIGHT);
        Device.settle();
        assertEquals(moved, shown(list));
        assertEquals(moved, titles(Constants.unshuffledQueue));
        assertEquals(0, prefs().getInt("unshuffledINDEX", -1));
        // The stored queue also drops to six rows; try-with-resources closes the cursor.
        try (Cursor stored = new STORAGE(queue).getAllUnshuffled()) {
            assertEquals(6, stored.getCount());
        }
    }

    @Test
    public void rowMenu() {
        PlayingQueue queue = openQueue();
        RecyclerView list = queue.findViewById(R.id.playing_queue_recycler);
        // The song is captured before the menu's remove pick takes it out of the queue.
        Audio song = Constants.unshuffledQueue.get(3);

        // One menu serves every pick, and removal comes last because it changes the rows.
        PopupMenu menu = menu(list, 3);
        pick(menu, R.id.playing_queue_popup_goto_album);
        assertEquals(song.getAlbum(), shadowOf(queue).getNextStartedActivity().getStringExtra("album"));
        pick(menu, R.id.playing_queue_popup_goto_artist);
        assertEquals(song.getArtist(), shadowOf(queue).getNextStartedActivity().getStringExtra("artist"));
        pick(menu, R.id.playing_queue_popup_details);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.song_details_title);
        assertEquals(song.getTitle(), title.getText().toString());
        pick(menu, R.id.playing_queue_popup_share);
        Intent sent = shadowOf(queue).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The substring from the last '/' keeps the slash, so the shared path must end in "/" plus
        // the song's file name.
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(song.getPath().substring(song.getPath().lastIndexOf('/'))));
        pick(menu, R.id.playing_queue_popup_set_as_ringingtone);
        assertEquals("Watch out on Future App update", ShadowToast.getTextOfLatestToast());
        pick(menu, R.id.playing_queue_popup_add_to_playlist);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlist_recycler) != null);
        pick(menu, R.id.playing_queue_popup_remove_from_playing_queue);
        // Removing one song takes the rows from 7 to 6.
        assertEquals(6, list.getAdapter().getItemCount());
        assertFalse(Constants.unshuffledQueue.contains(song));

        // Play next: the song of row 4 is queued again right after the playing song (row 0).
        Audio next = Constants.unshuffledQueue.get(4);
        pick(menu(list, 4), R.id.playing_queue_popup_play_next);
        assertEquals(next, Constants.unshuffledQueue.get(1));
        assertEquals(next.getTitle(), row(list, 1).title.getText().toString());
    }

    @Test
    public void addAllToPlaylist() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Road trip");
        // The playlist is made through the resolver before the screen opens, so the dialog lists
        // it at row 0; its id comes from the last segment of the returned URI.
        long playlist = Long.parseLong(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values)
                .getLastPathSegment());
        PlayingQueue queue = openQueue();

        queue.findViewById(R.id.playing_queue_activity_addToplaylistBtn_btn).performClick();
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView playlists = dialog.findViewById(R.id.add_to_playlist_recycler);
        // tapRow sends real down and up touch events to the dialog's list.
        tapRow(playlists, 0);

        // Choosing a playlist closes the dialog and writes all seven queued songs as its members.
        assertFalse(dialog.isShowing());
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
        try (Cursor c = resolver.query(members, null, null, null, null)) {
            assertEquals(7, c.getCount());
        }
    }

    /** Plays the first song and opens the queue from the now-playing screen. */
    private static PlayingQueue openQueue() {
        // openNowPlaying leaves the first song playing, at queue index 0.
        FlatNowPlayingActivity screen = NowPlayingTest.openNowPlaying(FlatNowPlayingActivity.class);
        screen.findViewById(R.id.nowplaying_activity_queue).performClick();
        // The queue screen is built from the intent that the queue button started.
        PlayingQueue queue = open(PlayingQueue.class, shadowOf(screen).getNextStartedActivity());
        Device.settle();
        return queue;
    }

    private static PlayingQueueAdapter.VHItem row(RecyclerView list, int position) {
        // The cast to VHItem exposes the row's title and options views.
        return (PlayingQueueAdapter.VHItem) list.findViewHolderForAdapterPosition(position);
    }

    private static PopupMenu menu(RecyclerView list, int position) {
        row(list, position).optionx.performClick();
        Device.settle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Reads the adapter's own list, so comparing it with unshuffledQueue shows the screen and the
     * model stay in step.
     */
    private static List<String> shown(RecyclerView list) {
        return titles(((PlayingQueueAdapter) list.getAdapter()).audioList);
    }

    private static List<String> titles(List<Audio> songs) {
        List<String> titles = new ArrayList<>();
        for (Audio song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
