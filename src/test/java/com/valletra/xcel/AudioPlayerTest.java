/*
 * Checks how the playback service reacts, starting each test from a song tapped in the song list.
 * It then acts through the notification, broadcasts, audio focus and call state, sensor events and
 * the main looper's clock. The helpers fire, pass and shake deliver those inputs, and each ends
 * with Device.settle so that the service's queued work has run before the asserts. Songs are named
 * by their index in Constants.unshuffledQueue through title.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import device.Device;

/**
 * The service as the app starts it: a song tapped in All_songsActivity, then the service driven
 * through the notification, the system's broadcasts and listeners, and the clock.
 */
public class AudioPlayerTest extends OnDevice {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationButtonsSkipPauseAndPlay() {
        AudioPlayer player = playFirstSong();
        // The channel lets the notification show.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel("my_service_channelID").getImportance()
                > NotificationManager.IMPORTANCE_NONE);

        // Action 2 skips to the next song, action 1 toggles between pause and play, and action 0
        // goes back one song. notification() is read again before each press.
        fire(notification().actions[2].actionIntent);
        assertEquals(title(1), player.song_title);
        fire(notification().actions[1].actionIntent);
        assertFalse(player.musicIsPlaying());
        fire(notification().actions[1].actionIntent);
        assertTrue(player.musicIsPlaying());
        fire(notification().actions[0].actionIntent);
        assertEquals(title(0), player.song_title);
    }

    /** Dismissing the notification stops the player. */
    @Test
    public void dismissingTheNotificationStopsThePlayer() {
        playFirstSong();

        fire(notification().deleteIntent);

        assertNull(Device.player());
        // The shake detector stops listening with the player.
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /** A service started with a song that has no path stops cleanly. */
    @Test
    public void aServiceStartedWithoutASongPathStops() {
        // The extra carries an activeAudio with every field null, so the service gets no path to
        // play.
        Intent start = new Intent(app, AudioPlayer.class).putExtra("com.valletra.xcel.aa", new activeAudio());
        app.startService(start);
        Device.settle();
        app.stopService(start);
        Device.settle();

        assertNull(Device.player());
    }

    @Test
    public void trackEndRecordsHistoryAndMostPlayedAndPlaysTheNext() {
        AudioPlayer player = playFirstSong();

        // Advancing one second past the first song's duration lets it reach its end.
        pass(Constants.unshuffledQueue.get(0).getDuration() + 1000);

        Long id = Constants.unshuffledQueue.get(0).getId();
        STORAGE storage = new STORAGE(app);
        assertEquals(id, storage.getAllHistory(app).get(0).getId());
        // The finished song is the newest history entry and has a most-played count of 1.
        assertEquals(1, storage.getSpecificMostPlayedCount(id));
        assertEquals(title(1), player.song_title);
        assertTrue(player.musicIsPlaying());
    }

    @Test
    public void focusLossPausesAndGainResumes() {
        AudioPlayer player = playFirstSong();
        // Five seconds of play give a position that the later check can compare against.
        pass(5000);

        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.musicIsPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.musicIsPlaying());
        // Play after a loss goes on from where the loss paused it.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        player.resumeMedia();
        Device.settle();
        // A currDur of at least 5000 ms shows that play went on from the paused position instead
        // of restarting the song.
        assertTrue(player.currDur() >= 5000);
    }

    @Test
    public void unpluggingPauses() {
        AudioPlayer player = playFirstSong();

        // ACTION_AUDIO_BECOMING_NOISY is the broadcast Android sends when an audio output such as
        // headphones is disconnected.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Device.settle();

        assertFalse(player.musicIsPlaying());
    }

    @Test
    public void ringingPausesAndIdleResumes() {
        AudioPlayer player = playFirstSong();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The call state is checked right after each change with no settle between them, so the
        // service must react while the state is being set.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.musicIsPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.musicIsPlaying());
    }

    @Test
    public void shakePlaysTheNextSongOnlyWhenSet() {
        AudioPlayer player = playFirstSong();

        // With no SHAKE_ACTION set, a shake changes nothing; commit writes the setting at once, so
        // the next shake sees Play Next Media.
        shake(player);
        assertEquals(title(0), player.song_title);
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("SHAKE_ACTION", "Play Next Media").commit();
        shake(player);
        assertEquals(title(1), player.song_title);
    }

    @Test
    public void sleepTimerStopsPlaybackAtItsEnd() {
        playFirstSong();
        // A timer set again replaces the one that runs.
        Constants.sleepTimer = 20000;
        // The first timer of 20 s is replaced by one of 60 s, so playback still runs at 30 s and
        // has stopped after 61 s in all.
        app.sendBroadcast(new Intent("com.valletra.xcel..ACTION_TIMER"));
        Device.settle();

        Constants.sleepTimer = 60000;
        app.sendBroadcast(new Intent("com.valletra.xcel..ACTION_TIMER"));
        Device.settle();
        pass(30000);
        assertTrue(Device.player().musicIsPlaying());
        pass(31000);

        assertNull(Device.player());
        // The finished timer leaves no time behind, so Settings shows it off.
        assertEquals(0, Constants.sleepTimer);
        SettingsActivity settings = open(SettingsActivity.class, null);
        assertFalse(((CompoundButton) settings.findViewById(R.id.audio_timer_switch)).isChecked());
    }

    /** A file that can't be opened is skipped, once. */
    @Test
    public void anUnreadableFileIsSkipped() {
        AudioPlayer player = playFirstSong();
        // The second song's path throws IOException when it is set as a data source, so skipping
        // to it has to move on to the third song.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constants.unshuffledQueue.get(1).getPath()),
                new IOException());
        // As on a phone, a call in the wrong state throws.
        ShadowMediaPlayer.setCreateListener((created, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));

        player.skipToNext();
        Device.settle();

        assertEquals(title(2), player.song_title);
        assertTrue(player.musicIsPlaying());
    }

    /** An error skips one track, and a track's player is released. */
    @Test
    public void anErrorSkipsOneTrackAndTheOldPlayerIsReleased() {
        List<MediaPlayer> created = new ArrayList<>();
        // The create listener collects every MediaPlayer made, so the last one in the list is the
        // current track's player.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
        AudioPlayer player = playFirstSong();
        MediaPlayer first = created.get(created.size() - 1);

        player.skipToNext();
        Device.settle();
        // State END means release was called on the first track's player once the next track
        // began.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Firing the error listener of the newest player, which belongs to the second track, moves
        // play one track on, to the third.
        shadowOf(created.get(created.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Device.settle();
        assertEquals(title(2), player.song_title);
    }

    private AudioPlayer playFirstSong() {
        tapFirstSong();
        // tapFirstSong must leave the first queued song playing, and every test starts from that.
        assertEquals(title(0), Device.player().song_title);
        return Device.player();
    }

    private static String title(int index) {
        return Constants.unshuffledQueue.get(index).getTitle();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(200454);
    }

    /** As Android does when a notification's button is pressed or the notification dismissed. */
    private void fire(PendingIntent intent) {
        new HandleNotificationActions().onReceive(app, shadowOf(intent).getSavedIntent());
        Device.settle();
    }

    private static void pass(long millis) {
        // idleFor moves the main looper's clock forward and runs each posted task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Device.settle();
    }

    /** Six strong jolts within a quarter second, as the accelerometer reports them. */
    private static void shake(AudioPlayer player) {
        for (int i = 0; i < 6; i++) {
            // Timestamps are in nanoseconds, so the six events fall 50 ms apart, from 0 to 250 ms.
            // A reading of 20 m/s² on the x axis is about twice gravity. The events go straight to
            // player.sd's onSensorChanged.
            player.sd.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                    new float[]{20, 0, 0}).setTimestamp(i * 50_000_000L).build());
        }
        Device.settle();
    }
}
