/*
 * Drives the three now-playing screens the way a user reaches them. The user plays the first song
 * of All songs, taps the mini player, and the screen then opens from the intent the mini player
 * started. useControls holds the checks the screens share, in a fixed order where each step relies
 * on the state the previous one left: play state, seek position, shuffle queue, repeat mode,
 * screenshot, favourite, then the queue link. Popup items are fired through the shadow menu's
 * listener by pick. Each action is followed by Device.settle so posted work finishes before
 * anything is asserted. Entries in the "MyPref" preferences are written before a screen opens, to
 * choose its style or seed a saved state.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import device.Device;

public class NowPlayingTest extends OnDevice {

    @Test
    public void flatScreenControlsAndMenu() {
        FlatNowPlayingActivity screen = openNowPlaying(FlatNowPlayingActivity.class);
        // Each broadcast reaches the screen once.
        assertEquals(1, receivers(screen, Constants.ACTION_NEWAUDIO));
        useControls(screen, R.id.flat_now_playing_audio_title_straight, R.id.flat_now_playing_audio_playpause_straight,
                R.id.flat_now_playing_audio_next_straight, R.id.flat_now_playing_audio_previous_straight,
                R.id.flat_now_playing_audio_seekbar_straight, R.id.flat_now_playing_audio_shuffle_straight,
                R.id.flat_now_playing_audio_repeat_straight, R.id.flat_now_playing_activity_favorite,
                R.id.flat_now_playing_activity_header);

        // One popup is reused for all four picks, because pick calls the item listener directly
        // and the menu never has to be shown again.
        PopupMenu menu = menu(screen);
        pick(menu, R.id.now_playing_popup_details);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.song_details_title);
        assertEquals(Device.player().song_title, title.getText().toString());
        pick(menu, R.id.now_playing_popup_add_to_playlist);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.add_to_playlist_recycler) != null);
        pick(menu, R.id.now_playing_popup_share);
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser does, so
        // the type is read from the inner intent.
        Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", sent.getType());
        pick(menu, R.id.now_playing_popup_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void curvedScreenControlsAndMenu() {
        // Written before openNowPlaying, so the mini player starts CurvedNowplayingActivity;
        // openNowPlaying asserts that exact class.
        prefs().edit().putString("NOWPLAYING_STYLE", "CURVE").apply();
        CurvedNowplayingActivity screen = openNowPlaying(CurvedNowplayingActivity.class);
        useControls(screen, R.id.curved_now_playing_audio_title_curve, R.id.curved_now_playing_audio_playpause_curve,
                R.id.curved_now_playing_audio_next_curve, R.id.curved_now_playing_audio_previous_curve,
                R.id.curved_now_playing_audio_seekbar_curve, R.id.curved_now_playing_audio_shuffle_curve,
                R.id.curved_now_playing_audio_repeat_curve, R.id.nowplaying_activity_favorite,
                R.id.nowplaying_activity_header);

        pick(menu(screen), R.id.now_playing_popup_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nowPlayingActivityShowsThePlayingSongAndItsControlsWork() {
        // Opening a now-playing screen first leaves a song playing, so Device.player() exists when
        // NowPlayingActivity opens directly without an intent.
        openNowPlaying(FlatNowPlayingActivity.class);
        NowPlayingActivity screen = open(NowPlayingActivity.class, null);
        Device.settle();
        // Each broadcast reaches the screen once.
        assertEquals(1, receivers(screen, Constants.ACTION_NEWAUDIO));
        useControls(screen, R.id.now_playing_audio_title_straight, R.id.now_playing_audio_playpause_straight,
                R.id.now_playing_audio_next_straight, R.id.now_playing_audio_previous_straight,
                R.id.now_playing_audio_seekbar_straight, R.id.now_playing_audio_shuffle_straight,
                R.id.now_playing_audio_repeat_straight, R.id.nowplaying_activity_favorite,
                R.id.nowplaying_activity_header);
    }

    /** The Curved screen shows the saved repeat-all state when it opens. */
    @Test
    public void curvedScreenShowsSavedRepeatAll() {
        // Saved before the screen is built, so the screen must read it during setup;
        // ic_repeat_brite is the icon expected for repeat-all.
        prefs().edit().putBoolean("REPEAT_ALL_STATE", true).apply();
        CurvedNowplayingActivity screen = open(CurvedNowplayingActivity.class, null);
        assertIcon(R.drawable.ic_repeat_brite, screen.findViewById(R.id.curved_now_playing_audio_repeat_curve));
    }

    /** Plays the first song of All songs and opens the now-playing screen from its mini player. */
    static <T extends Activity> T openNowPlaying(Class<T> screen) {
        All_songsActivity songs = tapFirstSong();
        // The mini player's title is tapped only after a song has started, and that tap records
        // the start of the now-playing screen.
        songs.findViewById(R.id.omini_now_playing_title).performClick();
        Intent intent = shadowOf(songs).getNextStartedActivity();
        // Checking the class proves that the NOWPLAYING_STYLE preference routed the mini player to
        // the requested screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = open(screen, intent);
        Device.settle();
        return opened;
    }

    /** Taps each control of a now-playing screen in turn and checks what it did. */
    private static void useControls(Activity screen, int title, int playPause, int next, int previous, int seekBar,
            int shuffle, int repeat, int favourite, int header) {
        AudioPlayer player = Device.player();
        TextView shown = screen.findViewById(title);
        // The title is checked before any control changes the song.
        assertEquals(player.song_title, shown.getText().toString());

        // The song is playing after the tap in All songs, so the first press pauses and the second
        // resumes; swapping the asserts would fail.
        click(screen, playPause);
        assertFalse(player.musicIsPlaying());
        click(screen, playPause);
        assertTrue(player.musicIsPlaying());

        SeekBar bar = screen.findViewById(seekBar);
        // setProgress alone does not seek, so the listener's onStopTrackingTouch is fired by hand.
        // The check expects half the total within 1000 ms, which holds only for a bar that runs 0
        // to 100; a 215000 ms song should land near 107500.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Device.settle();
        assertEquals(player.totalDur() / 2, player.currDur(), 1000);

        // After shuffle the playing song heads shuffledQueue, so next must play index 1 and
        // previous must return to index 0.
        click(screen, shuffle);
        assertTrue(prefs().getBoolean("SHUFFLE_STATE", false));
        assertEquals(player.song_id, Constants.shuffledQueue.get(0).getId());
        click(screen, next);
        assertEquals(Constants.shuffledQueue.get(1).getTitle(), player.song_title);
        assertEquals(player.song_title, shown.getText().toString());
        click(screen, previous);
        assertEquals(Constants.shuffledQueue.get(0).getTitle(), shown.getText().toString());

        // One tap from the default state selects repeat-once. The default of true in the
        // REPEAT_ALL_STATE read makes a missing key fail, so that key must be stored as false.
        click(screen, repeat);
        assertTrue(prefs().getBoolean("REPEAT_ONCE_STATE", false));
        assertFalse(prefs().getBoolean("REPEAT_ALL_STATE", true));
        assertIcon(R.drawable.ic_repeat_one, screen.findViewById(repeat));

        // The screenshot is saved as a file and offered for sharing in a snackbar.
        ArrayList<View> shot = new ArrayList<>();
        // The screenshot button is found by its text "Shot" inside the header, not by an id.
        screen.findViewById(header).findViewsWithText(shot, "Shot", View.FIND_VIEWS_WITH_TEXT);
        shot.get(0).performClick();
        Device.settle();
        // The snackbar's action starts the image share that is checked below.
        click(screen, R.id.snackbar_action);
        Intent image = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        String name = ((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        // The shared file's name starts with the song title, and the file must exist with content
        // under APP_NAME in external storage.
        assertTrue(name.startsWith(player.song_title));
        assertTrue(new File(Environment.getExternalStorageDirectory(), Constants.APP_NAME + "/" + name).length() > 0);

        click(screen, favourite);
        // The favourite is checked in STORAGE by song id as well as by the changed icon.
        assertTrue(new STORAGE(screen).checkifIsInDB(player.song_id));
        assertIcon(R.drawable.ic_favorite, screen.findViewById(favourite));

        click(screen, R.id.nowplaying_activity_queue);
        assertEquals(PlayingQueue.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static PopupMenu menu(Activity screen) {
        // The overflow button opens the popup, and the shadow returns the latest popup opened.
        click(screen, R.id.nowplaying_activity_more);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void pick(PopupMenu menu, int item) {
        // The menu item is fetched by id and passed to the click listener, so no touch on the
        // shown menu is needed.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Device.settle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Device.settle();
    }

    private static void assertIcon(int drawable, View view) {
        // The background's source resource id shows which icon the view displays, so icons are
        // compared by drawable id.
        assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    static SharedPreferences prefs() {
        // "MyPref" with mode 0, private, is the preferences file the tests read for shuffle,
        // repeat and index state.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }
}
