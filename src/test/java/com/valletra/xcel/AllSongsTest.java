/*
 * Drives All_songsActivity through its views and checks the effects on the player, the queue
 * table, the library and the system. Each test opens the screen, acts on a row by its laid-out
 * position and lets queued work finish with Device.settle. It then reads state back from
 * Device.player, Constants and Robolectric shadows. The helpers row, menu and text keep those
 * steps short, and menu is static and package-visible.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import device.Device;

/**
 * The all songs screen: its rows play, the shuffle button, and each item of a row's menu. Rows
 * are in title order: Blue Hour, City Lights, Last Exit, Neon Road, Paper Moon, Salt Air, Slow Rain.
 */
public class AllSongsTest extends OnDevice {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingASongPlaysIt() {
        All_songsActivity songs = open(All_songsActivity.class, null);
        TextView title = row(songs, 0).findViewById(R.id.all_songs_title);

        title.performClick();
        Device.settle();

        AudioPlayer player = Device.player();
        assertTrue(player.musicIsPlaying());
        assertEquals(title.getText().toString(), player.song_title);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playing posts exactly one notification and sends an ACTION_NEWAUDIO broadcast; both are
        // read from the shadows rather than from the screen.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.ACTION_NEWAUDIO.equals(i.getAction())));
    }

    @Test
    public void shuffleButtonPlaysFromAShuffledQueue() {
        All_songsActivity songs = open(All_songsActivity.class, null);

        songs.findViewById(R.id.all_songs_activity_fab).performClick();
        Device.settle();

        AudioPlayer player = Device.player();
        assertTrue(player.musicIsPlaying());
        // The shuffled queue must hold every song of the unshuffled one, matched by Audio.equals
        // and so by id. Play starts at its index 0 and moves to index 1 on skipToNext.
        assertTrue(new UTILITIES().isShuffledEnabled(app));
        assertEquals(Constants.shuffledQueue.get(0).getTitle(), player.song_title);
        assertTrue(Constants.shuffledQueue.containsAll(Constants.unshuffledQueue));
        player.skipToNext();
        Device.settle();
        assertEquals(Constants.shuffledQueue.get(1).getTitle(), player.song_title);
    }

    /** Playing Low Tide (Paper Moon, Salt Air), then Blue Hour added to the queue, City Lights played next. */
    @Test
    public void addToQueueAndPlayNextChangeTheQueue() {
        // The album screen lists tracks in track order, so child 0 is Paper Moon, and tapping it
        // makes the album's tracks the playing queue.
        SpecificAlbum album = open(SpecificAlbum.class, new Intent().putExtra("album", "Low Tide"));
        RecyclerView tracks = album.findViewById(R.id.specific_album_recycler);
        tracks.getChildAt(0).findViewById(R.id.specific_album_title).performClick();
        Device.settle();
        All_songsActivity songs = open(All_songsActivity.class, null);

        // The menu actions hit Blue Hour as row 0 and City Lights as row 1.
        menu(songs, 0, R.id.all_songs_popup_add_to_playing_queue);
        menu(songs, 1, R.id.all_songs_popup_play_next);

        List<Long> queue = new ArrayList<>();
        // The queue is read straight from the unshuffled_queue table in SONG_COL order, and
        // try-with-resources closes the cursor.
        try (Cursor c = new STORAGE(app).getReadableDatabase()
                .rawQuery("SELECT SONG_ID FROM unshuffled_queue ORDER BY SONG_COL", null)) {
            while (c.moveToNext()) {
                queue.add(c.getLong(0));
            }
        }
        // City Lights sits second, right after the playing track, and Blue Hour is last;
        // skipToNext then has to land on City Lights.
        assertEquals(List.of(4L, 2L, 5L, 6L), queue);
        Device.player().skipToNext();
        Device.settle();
        assertEquals("City Lights", Device.player().song_title);
    }

    @Test
    public void goToAlbumAndArtistOpenTheirScreens() {
        All_songsActivity songs = open(All_songsActivity.class, null);

        menu(songs, 1, R.id.all_songs_popup_goto_album);
        // getNextStartedActivity hands out started intents in order and removes each one, so the
        // two calls see the album screen first and then the artist screen.
        Intent album = shadowOf(songs).getNextStartedActivity();
        menu(songs, 1, R.id.all_songs_popup_goto_artist);
        Intent artist = shadowOf(songs).getNextStartedActivity();

        assertEquals(SpecificAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals("Night Drive", album.getStringExtra("album"));
        assertEquals(SpecificArtist.class.getName(), artist.getComponent().getClassName());
        assertEquals("The Static", artist.getStringExtra("artist"));
    }

    /** City Lights: 198000 ms, 3170000 bytes, Music/city_lights.mp3. */
    @Test
    public void detailsShareAndRingtone() {
        All_songsActivity songs = open(All_songsActivity.class, null);
        String path = new File(android.os.Environment.getExternalStorageDirectory(), "Music/city_lights.mp3").getPath();

        menu(songs, 1, R.id.all_songs_popup_details);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("City Lights", text(details, R.id.song_details_title));
        assertEquals("The Static", text(details, R.id.song_details_artist));
        assertEquals("Night Drive", text(details, R.id.song_details_album));
        // 198000 ms is 198 s, or 3 min 18 s, which shows as 03:18.
        assertEquals("03:18", text(details, R.id.song_details_length));
        // 3170000 / 1048576 is about 3.023, so the size uses 1024 * 1024 bytes per MB and two
        // decimals.
        assertEquals("3.02 MB", text(details, R.id.song_details_size));
        assertEquals(path, text(details, R.id.song_details_path));

        menu(songs, 1, R.id.all_songs_popup_share);
        Intent chooser = shadowOf(songs).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a content URI under the app's own provider authority, with the external
        // storage root mapped to external_files, and the read grant flag lets the receiving app
        // open it.
        assertEquals(Uri.parse("content://com.valletra.xcel.provider/external_files/Music/city_lights.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Setting a ringtone is not made yet: a toast says so and no setting is written.
        menu(songs, 1, R.id.all_songs_popup_set_as_ringingtone);
        assertEquals("Watch out on Future App update", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    /** Once the service is lost, play starts it again instead of calling the lost one. */
    @Test
    public void aLostServiceIsStartedAgain() {
        All_songsActivity songs = tapFirstSong();
        loseService();

        // The play button of the mini now-playing bar is what has to start the service again.
        songs.findViewById(R.id.omini_now_playing_playpauseBtn).performClick();

        assertEquals(AudioPlayer.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheSongFromListAndLibrary() {
        All_songsActivity songs = tapFirstSong();
        RecyclerView list = songs.findViewById(R.id.all_songs_recycler);

        menu(songs, 1, R.id.all_songs_popup_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_audio_delete_positive).performClick();
        Device.settle();

        assertEquals(6, list.getAdapter().getItemCount());
        // With City Lights gone the rows close up, so Last Exit moves into row 1.
        assertEquals("Last Exit", ((TextView) row(songs, 1).findViewById(R.id.all_songs_title)).getText().toString());
        // A fresh library search shows the song has left MediaStore as well, not just the adapter.
        assertTrue(new SONG_LIBRARY(app).searchAudio("City Lights", app).isEmpty());
        assertEquals("City Lights was deleted", ShadowToast.getTextOfLatestToast());
        // The song leaves the shuffled queue, which the player shares, too.
        assertEquals(6, Constants.shuffledQueue.size());
    }

    private static View row(All_songsActivity songs, int row) {
        // getChildAt counts laid-out child views, so row numbers match adapter positions only
        // while the list sits at its top.
        return ((RecyclerView) songs.findViewById(R.id.all_songs_recycler)).getChildAt(row);
    }

    /** Opens the row's menu and chooses the item. */
    static void menu(All_songsActivity songs, int row, int item) {
        row(songs, row).findViewById(R.id.all_songs_options).performClick();
        // The shadow keeps the last PopupMenu shown, and its item listener is called directly, as
        // a tap on the item would call it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Settling here lets each menu action finish before the caller reads its effects.
        Device.settle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
