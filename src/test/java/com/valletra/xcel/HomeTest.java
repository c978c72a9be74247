/*
 * Drives the home screen through taps on its views and checks what it shows and what it starts.
 * Most tests open a fresh screen with open and start playback by tapping rows of the recently
 * added strip through playFromStrip. They then read the result from the views, from
 * Device.player() and from the intents and dialogs that Robolectric's shadows record. The
 * expectations rest on the test library: seven songs, with Slow Rain newest and Paper Moon second.
 * Each action that changes playback is followed by Device.settle() or by idling the main looper
 * before anything is asserted.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import device.Device;

public class HomeTest extends OnDevice {

    @Test
    public void homeShowsNewestSongsFirstAndNoUpdateDialog() {
        MainActivity home = open(MainActivity.class, new Intent());
        RecyclerView strip = home.findViewById(R.id.main_recentlyadded_recycler);

        assertEquals("Slow Rain", rowTitle(strip, 0, R.id.main_recentlyadded_title));
        assertEquals("Paper Moon", rowTitle(strip, 1, R.id.main_recentlyadded_title));
        // The strip holds seven rows even though only two titles are checked; rowTitle reads
        // laid-out children, so positions here are child indices.
        assertEquals(7, strip.getAdapter().getItemCount());
        // With nothing played yet, the history heading and the power-off button stay hidden.
        assertEquals(View.GONE, home.findViewById(R.id.history_played_title).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_activity_power_off).getVisibility());
        // The app's own remote-config default (1) is below its version (2).
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws IOException {
        // A latest_app_version of 3 outranks the app's own version, so opening home must show the
        // update dialog. The file reaches the app only through the remoteconfig system property
        // set below.
        File server = File.createTempFile("remoteconfig", ".properties");
        Files.writeString(server.toPath(), "latest_app_version=3\nupdate_url=https://example.org/xcel\n");
        System.setProperty("remoteconfig", server.getPath());
        try {
            MainActivity home = open(MainActivity.class, new Intent());
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Please Update the App",
                    ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

            // The positive button starts a chooser that wraps an ACTION_VIEW intent on update_url.
            // The inner intent is unwrapped from EXTRA_INTENT before its URL is compared.
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.settle();
            Intent chooser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://example.org/xcel", open.getDataString());
        } finally {
            // Cleared in finally so that later tests see the default config and no dialog, even
            // when an assertion above fails.
            System.clearProperty("remoteconfig");
        }
    }

    @Test
    public void nowPlayingCardShowsTheSongAndPauses() {
        MainActivity home = open(MainActivity.class, new Intent());
        // Row 0 of the strip is Slow Rain, the newest song, so both the player and the now-playing
        // card take its title.
        playFromStrip(home, 0);

        assertEquals("Slow Rain", Device.player().song_title);
        assertTrue(Device.player().musicIsPlaying());
        assertEquals("Slow Rain", text(home, R.id.song_name_now_playing_main));
        assertEquals("Mira Sol", text(home, R.id.song_artist_now_playing_main));

        home.findViewById(R.id.play_pausebtn_main).performClick();
        Device.settle();
        assertFalse(Device.player().musicIsPlaying());

        // Tapping the card's background opens the full now-playing screen, found as the next
        // activity the home shadow recorded.
        home.findViewById(R.id.now_playing_imageBg_main).performClick();
        assertEquals(FlatNowPlayingActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void finishedSongShowsInHistoryAndMostPlayed() {
        playFromStrip(open(MainActivity.class, new Intent()), 0);
        // Idles the main looper for 252 seconds so that Slow Rain plays to its end before the
        // lists are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(252000));
        Device.settle();

        // A second home screen is opened so that the history and most-played strips are read after
        // the song finished.
        MainActivity home = open(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.history_played_title).getVisibility());
        assertEquals("Slow Rain", rowTitle(home.findViewById(R.id.main_history_recycler), 0, R.id.main_history_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.most_played_title).getVisibility());
        assertEquals("Slow Rain", rowTitle(home.findViewById(R.id.main_mostplayed_recycler), 0,
                R.id.main_mostplayed_title));
    }

    @Test
    public void bottomSheetOpensEachLibraryScreen() {
        MainActivity home = open(MainActivity.class, new Intent());
        home.findViewById(R.id.open_more).performClick();
        Device.settle();
        // This one sheet is reused for every button below; each tap is checked against the next
        // activity the home screen started.
        Dialog sheet = ShadowDialog.getLatestDialog();

        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i, so both keep the same order and length.
        int[] buttons = {R.id.goto_all_songs_activity, R.id.goto_all_albums_activity,
                R.id.goto_all_playlist_activity, R.id.goto_all_artists_activity,
                R.id.goto_all_genres_activity, R.id.goto_all_folders_activity};
        Class<?>[] screens = {All_songsActivity.class, All_albumsActivity.class, All_playlistActivity.class,
                All_artistsActivity.class, All_genresActivity.class, All_foldersActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            sheet.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home));
        }
    }

    @Test
    public void powerOffStopsThePlayerAndHomeOffersItsSongAgain() {
        MainActivity home = open(MainActivity.class, new Intent());
        playFromStrip(home, 0);
        View powerOff = home.findViewById(R.id.main_activity_power_off);
        assertEquals(View.VISIBLE, powerOff.getVisibility());

        // Power off first asks through a snackbar; only its action button shuts the player down.
        powerOff.performClick();
        Device.settle();
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Device.settle();

        assertNull(Device.player());
        assertFalse(Constants.isServiceRunning);
        // The lock screen is started on the application, not on home, so its intent is taken from
        // the application's shadow; SHUTDOWN must be true.
        Intent lockScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(lockScreenActivity.class.getName(), lockScreen.getComponent().getClassName());
        assertTrue(lockScreen.getBooleanExtra("SHUTDOWN", false));

        // Back home, the card offers the last song again and its button plays it.
        home = open(MainActivity.class, new Intent());
        assertEquals("Slow Rain", text(home, R.id.song_name_now_playing_main));
        // After shutdown the same button that paused earlier now starts the offered song again.
        home.findViewById(R.id.play_pausebtn_main).performClick();
        Device.settle();
        assertEquals("Slow Rain", Device.player().song_title);
        assertTrue(Device.player().musicIsPlaying());
    }

    @Test
    public void optionMenuStartsEachScreen() {
        MainActivity home = open(MainActivity.class, new Intent());
        home.findViewById(R.id.main_activity_option).performClick();
        // Robolectric keeps the last popup shown, and its click listener is called directly for
        // each item instead of tapping a menu view.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.main_popup_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted(home));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.main_popup_share));
        // Share and rate each start a chooser, so the real intent is read from EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.appStoreUri));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.main_popup_rateus));
        Intent rate = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Constants.rateUri, rate.getDataString());

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.main_popup_feedback));
        // Feedback ends in this toast here, and its text, double space included, must match
        // exactly.
        assertEquals("Please install Gmail app  and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stripStaysAfterTheQueueItStartedChanges() {
        // An ActivityController is used instead of open so that this same home instance can be
        // paused, stopped, restarted and resumed around the All songs screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Device.settle();
        playFromStrip(home.get(), 0);
        home.pause().stop();
        ActivityController<All_songsActivity> songs = Robolectric.buildActivity(All_songsActivity.class).setup();
        Device.settle();
        // Play next on All songs changes the queue that the strip's tap started. After home
        // resumes, the strip must still show all seven songs with Slow Rain first.
        AllSongsTest.menu(songs.get(), 0, R.id.all_songs_popup_play_next);

        songs.pause();
        home.restart().resume();
        Device.settle();
        RecyclerView strip = home.get().findViewById(R.id.main_recentlyadded_recycler);
        assertEquals(7, strip.getAdapter().getItemCount());
        assertEquals("Slow Rain", rowTitle(strip, 0, R.id.main_recentlyadded_title));
    }

    /** A strip's song tapped after another strip's plays from its own strip's queue. */
    @Test
    public void eachStripPlaysFromItsOwnQueue() {
        // A history entry for song id 1 is stored before home opens, so the history strip has a
        // row to tap.
        activeAudio played = new activeAudio();
        played.setId(1L);
        new STORAGE(RuntimeEnvironment.getApplication()).insertHistory(played);
        MainActivity home = open(MainActivity.class, new Intent());

        playFromStrip(home, 0);
        tapRow(home.findViewById(R.id.main_history_recycler), 0);
        // The one-row history strip leaves a queue of one song. Tapping strip row 1 must then
        // replace it with the strip's seven songs and play Paper Moon.
        assertEquals(1, Constants.unshuffledQueue.size());
        playFromStrip(home, 1);

        assertEquals(7, Constants.unshuffledQueue.size());
        assertEquals("Paper Moon", Device.player().song_title);
    }

    /** A track announced before home is bound shows on its card once it is. */
    @Test
    public void aTrackAnnouncedBeforeBindingShowsOnceBound() {
        tapFirstSong();
        // Home is built straight from Robolectric and is not settled, so skipToNext runs before it
        // is bound. A second of looper time and a settle then let it bind, and the card must show
        // whatever title the player now holds.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Device.player().skipToNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.settle();

        assertEquals(Device.player().song_title, text(home, R.id.song_name_now_playing_main));
    }

    /** Taps a row of the recently added strip, as a finger does. */
    private static void playFromStrip(MainActivity home, int position) {
        tapRow(home.findViewById(R.id.main_recentlyadded_recycler), position);
    }

    /**
     * Reads the title from the child view at this position, so it works only for rows already laid
     * out. A position past the visible children gives a null child and a NullPointerException.
     */
    private static String rowTitle(RecyclerView strip, int position, int title) {
        return ((TextView) strip.getChildAt(position).findViewById(title)).getText().toString();
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next activity intent recorded on this screen and returns its class name. Each call
     * consumes one intent, so calls must follow the order of the starts.
     */
    private static String nextStarted(MainActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }
}
