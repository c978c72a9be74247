/*
 * Runs music playback as a bound, foreground Android service built around a single MediaPlayer. A
 * track arrives as an activeAudio parcelable, either in the start intent or in a PlayNewAudio
 * broadcast, and its values are copied into the song_* fields. initMediaPlayer then loads
 * song_path and prepares it asynchronously, and onPrepared starts playback, publishes the track
 * and posts the notification. Next and previous move through two shared lists,
 * Constants.unshuffledQueue and Constants.shuffledQueue, while the current positions live in the
 * "MyPref" SharedPreferences, so every skip reads and writes both indexes. Audio focus, headphone
 * unplugging, phone calls, shakes, notification buttons, the media session and a sleep timer all
 * feed the same play, pause, skip and shutdown methods.
 */
package com.valletra.xcel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.crashlytics.android.Crashlytics;
import com.squareup.seismic.ShakeDetector;

import java.io.IOException;

/**
 * Every MediaPlayer created in initMediaPlayer registers this instance for all six player
 * callbacks, and requestAudioFocus registers it as the focus listener, so player events and focus
 * changes both arrive here.
 */
public class AudioPlayer extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {


    /**
     * Track found at the new shuffled position by skipToNext; its index in the unshuffled list is
     * stored next to it, so turning shuffle off continues from the same song.
     */
    static Audio nextShuffledAudio;
    /**
     * Index of nextShuffledAudio in the unshuffled list, persisted as unshuffledINDEX; indexOf
     * gives -1 when the track is not in that list, and -1 is then stored as is.
     */
    static int newUnShuffleINDEX_next = 0;
    /**
     * Track found at the new unshuffled position by skipToNext, used to look up its place in the
     * shuffled list.
     */
    static Audio nextUnshuffledAudio;
    /**
     * Index of nextUnshuffledAudio in the shuffled list, persisted as shuffledINDEX, or -1 when
     * indexOf does not find it.
     */
    static int newshuffleINDEX_next = 0;
    public AudioManager con_audio;
    /**
     * song_id through song_albumId describe the current track; each track change overwrites all
     * six together, and playingAudio, musicHasChanged, updateMetaData and buildNotification read
     * them back.
     */
    public Long song_id;
    public String song_path;
    public String song_title;
    public String song_artist;
    public Long song_duration;
    public Long song_albumId;
    /**
     * Cleared when a track is picked through PlayNewAudio; the skip methods read the shuffle
     * setting from utils.isShuffledEnabled, not from this field.
     */
    public boolean shuffle;
    public SensorManager sm;
    public ShakeDetector sd;
    public STORAGE storage;
    SharedPreferences preferences;
    /**
     * Countdown created by setSleepTimer; it is cancelled and replaced on each start and set to
     * null when the timer broadcast arrives with Constants.sleepTimer at 0.
     */
    CountDownTimer sleepTimer;
    NotificationCompat.Builder notificationBuilder;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private lockScreenReciever lockScreenReciever;
    /**
     * Starts true so that a focus gain before any explicit play can still start playback; play and
     * resume set it, pause and stop clear it, and focus regain, call end and shake commands act
     * only while it is true.
     */
    private boolean isMUSICPLAYING = true;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Millisecond position saved on each pause, read back by resumeMedia.
     */
    private int resumePosition;
    /**
     * These two hold copies of the positions persisted under shuffledINDEX and unshuffledINDEX;
     * the skip methods reload them from preferences first, so the stored values decide where a
     * skip starts.
     */
    private int shuffledINDEX;
    private int unshuffledINDEX;
    private UTILITIES utils;
    /**
     * Set only when a call pauses playback, so the idle state resumes a pause that the call caused
     * and not one the user made.
     */
    private boolean ongoingCall = false;
    private SONG_LIBRARY songLibrary;
    boolean isTimerRun = false;
    private boolean isServiceActive = false;
    private ACTIONS actions;
    /**
     * The same binder is returned to every client; LocalBinder hands out this service instance.
     */
    private final IBinder iBinder = new LocalBinder();
    /**
     * Handles ACTION_AUDIO_BECOMING_NOISY, the system broadcast sent when audio output is about to
     * move back to the speaker; utils.isUnplugged decides whether to pause.
     */
    private BroadcastReceiver becomingNoisyReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null) {

                if (utils.isUnplugged(getApplicationContext())) {

                    pauseMedia();
                    buildNotification(PlaybackStatus.PAUSED);

                }

            }
        }
    };
    private BroadcastReceiver queueInsertedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };
    /**
     * Expects an activeAudio under "com.valletra.xcel.aa"; without it the field reads throw.
     * Picking a track this way clears the shuffle field.
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            activeAudio activeAudio = intent.getParcelableExtra("com.valletra.xcel.aa");
            song_id = activeAudio.id;
            song_path = activeAudio.path;
            song_title = activeAudio.title;
            song_artist = activeAudio.artist;
            song_duration = activeAudio.duration;
            song_albumId = activeAudio.album_id;
            shuffle = false;
            //stop all other audio
            stopMedia();
            // Even after the catch below has restarted things, execution falls through to
            // initMediaPlayer, which releases this player and builds a new one anyway.
            try {

                mediaPlayer.reset();

            } catch (IllegalStateException e) {

                /*
                 * The player was not destroyed properly:
                 * log it, kill everything and restart the audio service
                 */
                Crashlytics.logException(new Exception("HAD TO RESTART THE APP DUE TO APP NOT DESTROYING PROPERLY"));
                actions.DESTROYAPP(getApplicationContext());
                killEveryThing();
                actions.restartAudio(context);


            }
            //Initialize media player with the new data
            initMediaPlayer();

            //display the current playing audio
            updateMetaData();

        }
    };
    /**
     * Answers each SONAR broadcast with a FEEDBACK broadcast, so a sender can tell whether this
     * receiver is registered.
     */
    private BroadcastReceiver recievedPing = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent feedback = new Intent("com.valletra.xcel.FEEDBACK");
            sendBroadcast(feedback);
        }
    };
    /**
     * Reads the "action" string extra of NOTIFICATION broadcasts and compares it
     * case-insensitively; a value matching none of the six branches has no effect.
     */
    private BroadcastReceiver notificationActions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getStringExtra("action");

            if (action.equalsIgnoreCase("NEXT")) {

                // skipToNext already rebuilds the player; updateMetaData shows the new song_*
                // values in the session before the new track has finished preparing.
                skipToNext();
                updateMetaData();

            } else if (action.equalsIgnoreCase("PREVIOUS")) {

                skipToPrevious();
                updateMetaData();

            } else if (action.equalsIgnoreCase("PAUSE")) {

                pauseMedia();

            } else if (action.equalsIgnoreCase("PLAY")) {

                playMedia();

            } else if (action.equalsIgnoreCase("STOP")) {

                killEveryThing();


            } else if (action.equalsIgnoreCase("RESET")) {


                // RESET shuts the player down in both branches and only changes the flag given to
                // actions.restartCompletion, which tells it whether music was playing at that
                // moment.
                if (mediaPlayer.isPlaying()) {

                    shutDownPLAYER();
                    actions.restartCompletion(context, true);

                } else {

                    shutDownPLAYER();
                    actions.restartCompletion(context, false);

                }


            }

        }
    };
    /**
     * Constants.sleepTimer holds the remaining time in milliseconds, the same unit setSleepTimer
     * gives to CountDownTimer; 0 cancels, and any other value starts a new countdown from that
     * value.
     */
    private BroadcastReceiver sleepTimerCountdown = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constants.sleepTimer == 0) {

                // The cancel happens only if a timer was started here, while sleepTimer is set to
                // null in every case, so the next start builds a fresh one.
                if (isTimerRun)
                    if (sleepTimer != null)
                        sleepTimer.cancel();
                sleepTimer = null;

                Toast.makeText(getApplicationContext(), "Sleep Timer Stoped", Toast.LENGTH_SHORT).show();


            } else {

                Toast.makeText(getApplicationContext(), "Sleep Timer Started", Toast.LENGTH_SHORT).show();
                setSleepTimer();
                isTimerRun = true;

            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Receivers and listeners are registered once per service instance here; the player, the
     * lock-screen receiver and the media session wait for onStartCommand to supply a track.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        storage = new STORAGE(getApplicationContext());
        utils = new UTILITIES();
        registerRecievers();
        con_audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        actions = new ACTIONS(getApplicationContext());
        songLibrary = new SONG_LIBRARY(getApplicationContext());

    }

    /**
     * Each start command reads the track from the intent again, so a later start with a new extra
     * replaces the current song. A null intent or a missing extra throws inside the try, and the
     * catch shuts the service down and asks actions to restart the app.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Constants.isServiceRunning = true;
        isServiceActive = true;

        //Initialise Audio
        try {

            activeAudio activeAudio = intent.getParcelableExtra("com.valletra.xcel.aa");

            song_id = activeAudio.id;
            song_path = activeAudio.path;
            song_title = activeAudio.title;
            song_artist = activeAudio.artist;
            song_duration = activeAudio.duration;
            song_albumId = activeAudio.album_id;

        } catch (Exception e) {

            killEveryThing();
            actions.restartAPP(getApplicationContext());
        }

        //Request audio focus
        if (!requestAudioFocus()) {

            Toast.makeText(getApplicationContext(), "COULD NOT GAIN FOCUS", Toast.LENGTH_LONG).show();

            //Could not gain focus
            stopSelf();

        }

        // initMediaPlayer runs first, but its onPrepared callback arrives later on the main
        // thread, after initMediaSession has created the session that updateMetaData and
        // buildNotification use.
        if (song_path != null && !song_path.isEmpty()) {

            initMediaPlayer();
            setScreen();
            initMediaSession();

        }


        // Start intents that carry one of the ACTION_* strings from playbackAction are routed to
        // the media session here; an intent with no action does nothing at this point.
        handleIncomingIntent(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Repeat-all is switched on only when shuffle is off, and this happens before the
     * InsertNewQueues service is started.
     */
    public void setSongs() {


        //without shuffle, enable repeat all before inserting the queues
        if (!utils.isShuffledEnabled(getApplicationContext())) {

            utils.setRepeatAll(true, getApplicationContext());

        }

        startService(new Intent(AudioPlayer.this, InsertNewQueues.class));


    }

    /**
     * Regaining focus restarts playback or restores full volume only while isMUSICPLAYING is true.
     * Losing focus pauses and saves the position, and a duckable loss drops the volume to 0.1, a
     * tenth of full, without pausing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {


        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:

                if (isMUSICPLAYING ) {


                    // A null player is rebuilt from song_path, and onPrepared then starts it.
                    if (mediaPlayer == null)
                        initMediaPlayer();
                    else if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                }
                break;

            // Permanent loss is handled exactly like transient loss: mediaPlayer.pause is called
            // directly instead of pauseMedia, so isMUSICPLAYING stays true and a later GAIN starts
            // the music again.
            case AudioManager.AUDIOFOCUS_LOSS:

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    resumePosition = mediaPlayer.getCurrentPosition();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    resumePosition = mediaPlayer.getCurrentPosition();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                if (mediaPlayer.isPlaying())
                    mediaPlayer.setVolume(0.1f, 0.1f);

        }

    }

    /**
     * The manager is fetched again on each call and stored, which removeAudioFocus needs. Focus is
     * requested for STREAM_MUSIC with this service as the listener.
     */
    private boolean requestAudioFocus() {

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int results = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (results == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            //Focus Gained
            return true;

        } else {

            //Failed to request audio focus
            return false;
        }

    }

    /**
     * audioManager is set only once requestAudioFocus has run; if it is still null, the
     * NullPointerException is caught and false is returned.
     */
    private boolean removeAudioFocus() {

        try {

            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);


        } catch (NullPointerException e) {

            return false;
        }
    }

    /**
     * Records the finished track through Constants.actveSong, which musicHasChanged set when this
     * track was prepared, in both the history and the most-played store.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        //put media into STORAGE
        storage.insertHistory(insertHistory());
        storage.insertMostplayed(insertMostPlayed());

        //if repeat once is not active
        if (!utils.isRepeatOnceEnable(getApplicationContext())) {

            skipToNext();
            // The notification is built before the next track has prepared, but it already shows
            // the song_* values that skipToNext just wrote.
            buildNotification(PlaybackStatus.PLAYING);

        } else {

            //if repeat once is active, repeat the current song
            playRepeat();
            buildNotification(PlaybackStatus.PLAYING);
        }

    }

    /**
     * Only these three codes skip ahead. They return true, marking the error handled, so
     * MediaPlayer does not also call onCompletion and skip a second track. Any other code just
     * returns false.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {


        switch (what) {


            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:

                Toast.makeText(getApplicationContext(), "error playing media", Toast.LENGTH_LONG).show();


                //skip to next Audio in queue
                skipToNext();

                return true;


            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:

                skipToNext();

                return true;

            //Unknown Error has Occured

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:

                Toast.makeText(getApplicationContext(), "unknown error", Toast.LENGTH_LONG).show();
                skipToNext();

                return true;


        }

        return false;

    }

    /**
     * The order matters: musicHasChanged publishes Constants.actveSong before playback starts, so
     * the next onCompletion records this track and not the previous one.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        //start media once loaded into
        musicHasChanged();
        playMedia();
        updateMetaData();
        buildNotification(PlaybackStatus.PLAYING);

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {


    }

    /**
     * Returning false leaves every info event to the player's default handling.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Releases the old MediaPlayer, creates a new one on every call and loads song_path. When
     * setDataSource fails, skipToNext runs to move past the file.
     */
    private void initMediaPlayer() {

        //inItialise the media player
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        //set up Listeners

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        // The player was just created and is idle, so reset leaves it idle and ready for
        // setDataSource.
        mediaPlayer.reset();

        //setOn Audio Stream Music

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //GetAudioPath
        try {

            // A path that cannot be opened throws IOException, and the catch below moves to the
            // next track.
            mediaPlayer.setDataSource(song_path);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "error getting media file", Toast.LENGTH_LONG).show();

            // skipToNext prepares the next file itself.
            skipToNext();
            return;

        }

        //Prepare media Asynchronously
        //Will play once prepared
        mediaPlayer.prepareAsync();

    }

    /**
     * insertHistory and insertMostPlayed both return the same shared Constants.actveSong object.
     */
    private activeAudio insertHistory() {

        return Constants.actveSong;
    }

    private activeAudio insertMostPlayed() {

        return Constants.actveSong;
    }

    /**
     * Starts only when focus is granted and the player is not already running, so a call while
     * playing leaves playback untouched and does not rebuild the notification.
     */
    public void playMedia() {

        if (requestAudioFocus()) {
            if (!mediaPlayer.isPlaying()) {

                mediaPlayer.start();
                buildNotification(PlaybackStatus.PLAYING);
                isMUSICPLAYING = true;


            }
        }

    }

    /**
     * Leaves the player stopped, so it must be reset or rebuilt before it can start again; every
     * skip path runs stopMedia, reset and initMediaPlayer in that order. isPlaying can throw
     * IllegalStateException in some player states, and that is caught so a shutdown is not
     * interrupted.
     */
    public void stopMedia() {

        if (mediaPlayer == null) return;

        try {

            if (mediaPlayer.isPlaying()) {

                mediaPlayer.stop();

            }


        } catch (IllegalStateException e) {

            e.printStackTrace();

        }

        // Cleared even when nothing was playing, which then blocks focus regain, call resume and
        // shake commands.
        isMUSICPLAYING = false;

    }

    /**
     * Saves the position for resumeMedia and switches the notification to its play button; an
     * IllegalStateException from the player is swallowed and nothing changes.
     */
    public void pauseMedia() {
        try {
            if (mediaPlayer.isPlaying()) {

                mediaPlayer.pause();
                resumePosition = mediaPlayer.getCurrentPosition();

                buildNotification(PlaybackStatus.PAUSED);
                isMUSICPLAYING = false;

            }

        } catch (IllegalStateException ignored) {

        }

    }

    /**
     * Works like pauseMedia but leaves isMUSICPLAYING true, which the call-idle branch needs in
     * order to resume after the call.
     */
    public void callPause() {


        if (mediaPlayer.isPlaying()) {

            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();
            buildNotification(PlaybackStatus.PAUSED);

        }

    }

    /**
     * Seeks back to resumePosition before starting. For example, after a pause at 83000 ms, a
     * seekMediaPlayer(10000) while paused is overridden and playback resumes at 83000. When focus
     * is refused, the whole service is torn down.
     */
    public void resumeMedia() {

        if (requestAudioFocus()) {

            if (!mediaPlayer.isPlaying()) {

                mediaPlayer.seekTo(resumePosition);
                mediaPlayer.start();
                buildNotification(PlaybackStatus.PLAYING);
                isMUSICPLAYING = true;

            }

        } else {

            Toast.makeText(getApplicationContext(), "COULD NOT GAIN AUDIO FOCUS", Toast.LENGTH_LONG).show();
            killEveryThing();

        }
    }

    /**
     * Same as resumeMedia, but it seeks to the caller's position and leaves resumePosition
     * unchanged.
     */
    public void resumeMedia2(int position) {

        if (requestAudioFocus()) {

            if (!mediaPlayer.isPlaying()) {

                mediaPlayer.seekTo(position);
                mediaPlayer.start();
                buildNotification(PlaybackStatus.PLAYING);
                isMUSICPLAYING = true;

            }

        } else {

            Toast.makeText(getApplicationContext(), "COULD NOT GAIN AUDIO FOCUS", Toast.LENGTH_LONG).show();
            killEveryThing();

        }
    }

    /**
     * If the player throws IllegalStateException, actions is asked to restart the app and false is
     * reported.
     */
    public boolean musicIsPlaying() {

        try {

            return mediaPlayer.isPlaying();

        } catch (IllegalStateException e) {

            actions.restartAPP(getApplicationContext());

            return false;

        }


    }

    /**
     * Uses the same teardown as a skip but keeps song_* unchanged, so the current track is loaded
     * again from its start.
     */
    private void playRepeat() {

        stopMedia();
        mediaPlayer.reset();
        initMediaPlayer();

    }

    /**
     * Advances in whichever list the shuffle setting selects, starting from the index stored in
     * MyPref. The default of -1 means that with no stored index the first call lands on position
     * 0. After a track is chosen, its position in the other list is stored as well, so toggling
     * shuffle continues from the same song.
     */
    public void skipToNext() {

        if (requestAudioFocus()) {

            // This broadcast is sent at the start of every skip, before the index changes.
            sendmediaActionBroadcast();

            // The indexes are reread on each skip, so positions that other code writes into MyPref
            // take effect here.
            preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            shuffledINDEX = preferences.getInt("shuffledINDEX", -1);
            unshuffledINDEX = preferences.getInt("unshuffledINDEX", -1);

            if (!utils.isShuffledEnabled(getApplicationContext())) {

                // Wraps only at the last index with repeat-all on; for example, with 5 items index
                // 4 becomes 0.
                if (unshuffledINDEX == Constants.unshuffledQueue.size() - 1 && utils.isRepeatAll(getApplicationContext())) {

                    unshuffledINDEX = 0;

                    song_id = Constants.unshuffledQueue.get(unshuffledINDEX).getId();
                    song_path = Constants.unshuffledQueue.get(unshuffledINDEX).getPath();
                    song_title = Constants.unshuffledQueue.get(unshuffledINDEX).getTitle();
                    song_artist = Constants.unshuffledQueue.get(unshuffledINDEX).getArtist();
                    song_duration = Constants.unshuffledQueue.get(unshuffledINDEX).getDuration();
                    song_albumId = Constants.unshuffledQueue.get(unshuffledINDEX).getAlbum_id();


                    editor.putInt("unshuffledINDEX", unshuffledINDEX);
                    editor.apply();

                    nextUnshuffledAudio = Constants.unshuffledQueue.get(unshuffledINDEX);
                    // indexOf compares items with equals; if the track is missing from the
                    // shuffled list, -1 is stored.
                    newshuffleINDEX_next = Constants.shuffledQueue.indexOf(nextUnshuffledAudio);

                    editor.putInt("shuffledINDEX", newshuffleINDEX_next);
                    editor.apply();


                } else {

                    // For example, index 2 on a 5-item list becomes 3. At index 4 without
                    // repeat-all, get(5) throws and the catch below takes over.
                    try {

                        unshuffledINDEX = unshuffledINDEX + 1;
                        song_id = Constants.unshuffledQueue.get(unshuffledINDEX).getId();
                        song_path = Constants.unshuffledQueue.get(unshuffledINDEX).getPath();
                        song_title = Constants.unshuffledQueue.get(unshuffledINDEX).getTitle();
                        song_artist = Constants.unshuffledQueue.get(unshuffledINDEX).getArtist();
                        song_duration = Constants.unshuffledQueue.get(unshuffledINDEX).getDuration();
                        song_albumId = Constants.unshuffledQueue.get(unshuffledINDEX).getAlbum_id();

                        editor.putInt("unshuffledINDEX", unshuffledINDEX);
                        editor.apply();

                        nextUnshuffledAudio = Constants.unshuffledQueue.get(unshuffledINDEX);
                        newshuffleINDEX_next = Constants.shuffledQueue.indexOf(nextUnshuffledAudio);

                        editor.putInt("shuffledINDEX", newshuffleINDEX_next);
                        editor.apply();

                    } catch (IndexOutOfBoundsException e) {

                        // At the end of the queue the current track is rewound and paused; get
                        // throws before any putInt, so nothing is written and the next skip starts
                        // from the same place.
                        mediaPlayer.seekTo(0);
                        pauseMedia();
                        Toast.makeText(getApplicationContext(), "This is the Last Audio in Queue", Toast.LENGTH_LONG).show();
                        return;

                    }

                }


            } else if (shuffledINDEX == Constants.shuffledQueue.size() - 1 && utils.isRepeatAll(getApplicationContext())) {


                // Shuffled wrap: the last shuffled index returns to 0 when repeat-all is on.
                shuffledINDEX = 0;

                song_id = Constants.shuffledQueue.get(shuffledINDEX).getId();
                song_path = Constants.shuffledQueue.get(shuffledINDEX).getPath();
                song_title = Constants.shuffledQueue.get(shuffledINDEX).getTitle();
                song_artist = Constants.shuffledQueue.get(shuffledINDEX).getArtist();
                song_duration = Constants.shuffledQueue.get(shuffledINDEX).getDuration();
                song_albumId = Constants.shuffledQueue.get(shuffledINDEX).getAlbum_id();


                editor.putInt("shuffledINDEX", shuffledINDEX);
                editor.apply();


                nextShuffledAudio = Constants.shuffledQueue.get(shuffledINDEX);
                newUnShuffleINDEX_next = Constants.unshuffledQueue.indexOf(nextShuffledAudio);

                editor.putInt("unshuffledINDEX", newUnShuffleINDEX_next);
                editor.apply();

            } else {

                try {

                    // As in the unshuffled branch, moving past the last shuffled item throws and
                    // ends in the catch below.
                    shuffledINDEX = shuffledINDEX + 1;
                    song_id = Constants.shuffledQueue.get(shuffledINDEX).getId();
                    song_path = Constants.shuffledQueue.get(shuffledINDEX).getPath();
                    song_title = Constants.shuffledQueue.get(shuffledINDEX).getTitle();
                    song_artist = Constants.shuffledQueue.get(shuffledINDEX).getArtist();
                    song_duration = Constants.shuffledQueue.get(shuffledINDEX).getDuration();
                    song_albumId = Constants.shuffledQueue.get(shuffledINDEX).getAlbum_id();

                    editor.putInt("shuffledINDEX", shuffledINDEX);
                    editor.apply();

                    nextShuffledAudio = Constants.shuffledQueue.get(shuffledINDEX);
                    newUnShuffleINDEX_next = Constants.unshuffledQueue.indexOf(nextShuffledAudio);

                    editor.putInt("unshuffledINDEX", newUnShuffleINDEX_next);
                    editor.apply();

                } catch (IndexOutOfBoundsException e) {

                    mediaPlayer.seekTo(0);
                    pauseMedia();
                    Toast.makeText(getApplicationContext(), "This is the Last Audio in Queue", Toast.LENGTH_LONG).show();
                    return;
                }


            }

            // The order matters: stop, then reset, then initMediaPlayer builds a new player for
            // the chosen song_path; playback resumes from onPrepared.
            stopMedia();
            mediaPlayer.reset();
            initMediaPlayer();


        } else {

            // When focus is refused, the service shuts down instead of skipping.
            Toast.makeText(getApplicationContext(), "COULD NOT GAIN AUDIO FOCUS", Toast.LENGTH_LONG).show();
            killEveryThing();

        }


    }

    /**
     * Moves one position back, mirroring skipToNext. Index 0 wraps to the last item only with
     * repeat-all; otherwise get(-1) throws and the catch rewinds. With no stored index, the
     * default -1 becomes -2 and also ends in the catch.
     */
    public void skipToPrevious() {

        if (requestAudioFocus()) {

            sendmediaActionBroadcast();

            preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();

            shuffledINDEX = preferences.getInt("shuffledINDEX", -1);
            unshuffledINDEX = preferences.getInt("unshuffledINDEX", -1);


            if (!utils.isShuffledEnabled(getApplicationContext())) {


                // For example, with 5 items index 0 wraps to 4.
                if (unshuffledINDEX == 0 && utils.isRepeatAll(getApplicationContext())) {

                    unshuffledINDEX = Constants.unshuffledQueue.size() - 1;
                    song_id = Constants.unshuffledQueue.get(unshuffledINDEX).getId();
                    song_path = Constants.unshuffledQueue.get(unshuffledINDEX).getPath();
                    song_title = Constants.unshuffledQueue.get(unshuffledINDEX).getTitle();
                    song_artist = Constants.unshuffledQueue.get(unshuffledINDEX).getArtist();
                    song_duration = Constants.unshuffledQueue.get(unshuffledINDEX).getDuration();
                    song_albumId = Constants.unshuffledQueue.get(unshuffledINDEX).getAlbum_id();

                    editor.putInt("unshuffledINDEX", unshuffledINDEX);
                    editor.apply();

                } else {

                    try {

                        unshuffledINDEX = unshuffledINDEX - 1;
                        song_id = Constants.unshuffledQueue.get(unshuffledINDEX).getId();
                        song_path = Constants.unshuffledQueue.get(unshuffledINDEX).getPath();
                        song_title = Constants.unshuffledQueue.get(unshuffledINDEX).getTitle();
                        song_artist = Constants.unshuffledQueue.get(unshuffledINDEX).getArtist();
                        song_duration = Constants.unshuffledQueue.get(unshuffledINDEX).getDuration();
                        song_albumId = Constants.unshuffledQueue.get(unshuffledINDEX).getAlbum_id();

                        editor.putInt("unshuffledINDEX", unshuffledINDEX);
                        editor.apply();

                    } catch (IndexOutOfBoundsException e) {

                        mediaPlayer.seekTo(0);
                        pauseMedia();
                        Toast.makeText(getApplicationContext(), "This is the First Audio in Queue", Toast.LENGTH_SHORT).show();
                        return;

                    }

                }

            } else if (shuffledINDEX == 0 && utils.isRepeatAll(getApplicationContext())) {

                shuffledINDEX = Constants.shuffledQueue.size() - 1;

                song_id = Constants.shuffledQueue.get(shuffledINDEX).getId();
                song_path = Constants.shuffledQueue.get(shuffledINDEX).getPath();
                song_title = Constants.shuffledQueue.get(shuffledINDEX).getTitle();
                song_artist = Constants.shuffledQueue.get(shuffledINDEX).getArtist();
                song_duration = Constants.shuffledQueue.get(shuffledINDEX).getDuration();
                song_albumId = Constants.shuffledQueue.get(shuffledINDEX).getAlbum_id();

                editor.putInt("shuffledINDEX", shuffledINDEX);
                editor.apply();

            } else {

                try {


                    shuffledINDEX = shuffledINDEX - 1;

                    song_id = Constants.shuffledQueue.get(shuffledINDEX).getId();
                    song_path = Constants.shuffledQueue.get(shuffledINDEX).getPath();
                    song_title = Constants.shuffledQueue.get(shuffledINDEX).getTitle();
                    song_artist = Constants.shuffledQueue.get(shuffledINDEX).getArtist();
                    song_duration = Constants.shuffledQueue.get(shuffledINDEX).getDuration();
                    song_albumId = Constants.shuffledQueue.get(shuffledINDEX).getAlbum_id();

                    editor.putInt("shuffledINDEX", shuffledINDEX);
                    editor.apply();

                } catch (IndexOutOfBoundsException e) {

                    mediaPlayer.seekTo(0);
                    pauseMedia();
                    Toast.makeText(getApplicationContext(), "This is the First Audio in Queue", Toast.LENGTH_SHORT).show();
                    return;

                }

            }


            // As in skipToNext, the same track's position in the other queue is stored too.
            if (!utils.isShuffledEnabled(getApplicationContext())) {
                editor.putInt("shuffledINDEX", Constants.shuffledQueue.indexOf(Constants.unshuffledQueue.get(unshuffledINDEX)));
            } else {
                editor.putInt("unshuffledINDEX", Constants.unshuffledQueue.indexOf(Constants.shuffledQueue.get(shuffledINDEX)));
            }
            editor.apply();

            stopMedia();

            mediaPlayer.reset();
            initMediaPlayer();


        } else {

            Toast.makeText(getApplicationContext(), "COULD NOT GAIN AUDIO FOCUS", Toast.LENGTH_LONG).show();
            killEveryThing();

        }


    }

    private void register_becoingNoisyreciever() {

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReciever, intentFilter);

    }

    private void register_inserted() {

        //Register After Queues Are Inserted
        IntentFilter filter = new IntentFilter(Constants.ACTION_QUEUE_INSERTED);
        ContextCompat.registerReceiver(this, queueInsertedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Ringing and off-hook both pause through callPause, while idle resumes only if a call caused
     * the pause and music is still marked as playing.
     */
    private void callStateListener() {

        //get the telephony manager

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {

                    //if In initiate call State

                    case TelephonyManager.CALL_STATE_OFFHOOK:

                    // OFFHOOK has no statements and falls through into this case, so both states
                    // take the same path.
                    case TelephonyManager.CALL_STATE_RINGING:

                        if (mediaPlayer != null) {

                            callPause();
                            ongoingCall = true;

                        }
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:

                        if (isMUSICPLAYING && (mediaPlayer != null)) {
                            if (ongoingCall) {
                                ongoingCall = false;
                                resumeMedia();

                            }

                        }

                        break;

                }


            }
        };
        //Register the listener wiht the telephony manager
        //Listen for changed to the device call state
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    private void register_playNewAudio() {
        //Register playNewAudio reciever

        IntentFilter filter = new IntentFilter("com.valletra.xcel.PlayNewAudio");
        ContextCompat.registerReceiver(this, playNewAudio, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Duration and position come from MediaPlayer in milliseconds; totalDur and totalDur2 return
     * the same value as long and int.
     */
    public long totalDur() {

        return mediaPlayer.getDuration();

    }

    public long currDur() {
        return mediaPlayer.getCurrentPosition();
    }

    public int totalDur2() {
        return mediaPlayer.getDuration();
    }

    /**
     * Does not update resumePosition, so a resumeMedia after a seek while paused jumps back to the
     * saved position.
     */
    public void seekMediaPlayer(int pos) {
        mediaPlayer.seekTo(pos);

    }

    /**
     * Builds a new activeAudio from the song_* fields on every call, so a caller keeps the values
     * as they were at that moment.
     */
    public activeAudio playingAudio() {
        activeAudio temp = new activeAudio();
        temp.setId(song_id);
        temp.setPath(song_path);
        temp.setTitle(song_title);
        temp.setArtist(song_artist);
        temp.setAlbum_id(song_albumId);
        temp.setDuration(song_duration);

        return temp;
    }

    /**
     * Called from onPrepared, so listeners hear about a track only once it has loaded. It also
     * replaces Constants.actveSong and records the id through actions before the NEWAUDIO
     * broadcast carries the track under "new_audio".
     */
    private void musicHasChanged() {

        /**
         * Send song changed Information
         * wherever the songs has been changed
         */

        Bundle bundle = new Bundle();
        activeAudio activeAudio = new activeAudio();
        activeAudio.setId(song_id);
        activeAudio.setPath(song_path);
        activeAudio.setTitle(song_title);
        activeAudio.setArtist(song_artist);
        activeAudio.setAlbum_id(song_albumId);
        activeAudio.setDuration(song_duration);

        Constants.actveSong = activeAudio;
        actions.setActiveAudio(getApplicationContext(), song_id);

        bundle.putParcelable("new_audio", activeAudio);

        Intent intent = new Intent("com.valletra.xcel.NEWAUDIO");
        intent.putExtras(bundle);
        sendBroadcast(intent);


    }

    /**
     * Each shake reads the configured instruction from utils and acts only while isMUSICPLAYING is
     * true; an instruction matching none of the three strings is ignored.
     */
    private void register_shakeListener() {
        //register shake listener

        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sd = new ShakeDetector(new ShakeDetector.Listener() {
            @Override
            public void hearShake() {

                String instruction = utils.isShake(getApplicationContext());

                if (isMUSICPLAYING) {

                    if (instruction.equalsIgnoreCase("Play Next Media")) {

                        skipToNext();

                    } else if (instruction.equalsIgnoreCase("Play Previous Media")) {

                        skipToPrevious();

                    } else if (instruction.equalsIgnoreCase("Stop Playing Media")) {

                        actions.DESTROYAPP(getApplicationContext());
                        killEveryThing();

                    }

                }

            }
        });

        sd.setSensitivity(14);
        // The detector stays running until unRegisterRecievers calls sd.stop.
        sd.start(sm);


    }

    private void register_pingReciever() {
        IntentFilter filter = new IntentFilter("com.valletra.xcel.SONAR");
        ContextCompat.registerReceiver(this, recievedPing, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Runs at the start of every skip, whether a shake, the notification, the session or track
     * completion triggered it.
     */
    private void sendmediaActionBroadcast() {

        Intent i = new Intent("com.valletra.xcel.DeviceShaken");

        //send broadcast
        sendBroadcast(i);

    }

    /**
     * Any earlier session is released, so repeated start commands keep a single active session.
     * transportControls from this session send handleIncomingIntent's actions into the callback
     * below.
     */
    private void initMediaSession() {

        ComponentName mediaButtonReciever = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        //initilise MediaSession
        if (mediaSession != null) mediaSession.release();
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer", mediaButtonReciever, null);
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // updateMetaData needs mediaSession to be assigned, so this call must stay after the
        // session is created.
        updateMetaData();
        // Each callback reuses the service methods and then rebuilds the notification; onSeekTo
        // only calls super and does not move the player.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();

                resumeMedia();
                buildNotification(PlaybackStatus.PLAYING);
                Toast.makeText(AudioPlayer.this, "play", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onPause() {
                super.onPause();
                pauseMedia();
                buildNotification(PlaybackStatus.PAUSED);
                Toast.makeText(AudioPlayer.this, "pause", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                skipToNext();
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
                Toast.makeText(AudioPlayer.this, "skiptoNext", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();

                skipToPrevious();
                updateMetaData();
                buildNotification(PlaybackStatus.PLAYING);
                Toast.makeText(AudioPlayer.this, "skiptoPrev", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onStop() {
                super.onStop();
                killEveryThing();

            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
            }
        });


    }

    /**
     * The placeholder drawable is always used as album art, and song_title fills both the title
     * and the album field; mediaSession must already exist.
     */
    private void updateMetaData() {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);

        //update MediaSession

        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, song_artist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song_title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song_title)
                .build());

    }

    /**
     * PLAYING shows a pause button wired to PAUSE_ACTION, and PAUSED shows a play button wired to
     * PLAY_ACTION; any other status keeps the pause icon with a null intent. Each call posts
     * through startForeground, which replaces the previous notification under the same id.
     */
    private void buildNotification(PlaybackStatus playbackStatus) {

        Bitmap largeIcon = utils.albumArt(AudioPlayer.this,song_albumId);

        //this is how the notification buttons are implemented
        int notificationAction = android.R.drawable.ic_media_pause; //pause by default
        PendingIntent play_pauseAction = null;

        //playing media gets a pause button,
        //paused media gets a play button

        if (playbackStatus == PlaybackStatus.PLAYING) {

            play_pauseAction = PAUSE_ACTION(getApplicationContext());

        } else if (playbackStatus == PlaybackStatus.PAUSED) {

            notificationAction = android.R.drawable.ic_media_play;
            play_pauseAction = PLAY_ACTION(getApplicationContext());

        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Create a notification Channel For api 26 and higher
        String channelID = "";
        // Before API 26 channelID stays empty, since older versions have no channels and ignore
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelID = createNotificationChannel(notificationManager);

        //Create a new notification
        notificationBuilder = new NotificationCompat.Builder(this, channelID);

        Notification notification = notificationBuilder.setOngoing(true)
                .setShowWhen(false)
                .setAutoCancel(true)
                // Set the Notification style
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        // Attach our MediaSession token
                        .setMediaSession(mediaSession.getSessionToken())
                        // Show our playback controls in the compat view
                        .setShowActionsInCompactView(0, 1, 2, 4))
                // Set the Notification color
                .setColor(utils.getAccentColor(getApplicationContext()))
                // Set the large and small icons
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.logo)
                // Set Notification content information
                .setContentTitle(song_title)
                .setContentText(song_artist)
                .setDeleteIntent(STOP_ACTION(getApplicationContext()))
                // Add playback actions
                .addAction(android.R.drawable.ic_media_previous, "previous", PREVIOUS_ACTION(getApplicationContext()))
                .addAction(notificationAction, "pause", play_pauseAction)
                .addAction(android.R.drawable.ic_media_next, "next", NEXT_ACTION(getApplicationContext()))
                .build();


        utils.dynamicNotificationColor(getApplicationContext(), utils.albumArt(getApplicationContext(), song_albumId), notificationBuilder);

        // removeNotification cancels this same id.
        startForeground(200454, notification);




    }

    /**
     * The importance is lowered to LOW before registration, so this channel's notifications make
     * no sound. Calling this again with the same id does not create a second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {

        String channelID = "my_service_channelID";
        String channelNAME = "My Foreground Service";

        //Notification Channel
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelNAME,
                NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(notificationChannel);
        return channelID;
    }

    /**
     * Each action uses its own request code (PREVIOUS 1, PAUSE 2, PLAY 3, STOP 4, NEXT 5), because
     * intents that differ only in extras would otherwise resolve to one shared PendingIntent.
     */
    private PendingIntent NEXT_ACTION(Context context) {

        Intent intent = new Intent(context, HandleNotificationActions.class);
        intent.putExtra("action", "NEXT");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 5, intent, 0);

    }

    private PendingIntent PREVIOUS_ACTION(Context context) {

        Intent intent = new Intent(context, HandleNotificationActions.class);
        intent.putExtra("action", "PREVIOUS");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 1, intent, 0);

    }

    private PendingIntent PAUSE_ACTION(Context context) {

        Intent intent = new Intent(context, HandleNotificationActions.class);
        intent.putExtra("action", "PAUSE");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 2, intent, 0);

    }

    private PendingIntent PLAY_ACTION(Context context) {

        Intent intent = new Intent(context, HandleNotificationActions.class);
        intent.putExtra("action", "PLAY");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 3, intent, 0);

    }

    private PendingIntent STOP_ACTION(Context context) {

        Intent intent = new Intent(context, HandleNotificationActions.class);
        intent.putExtra("action", "STOP");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 4, intent, 0);

    }

    /**
     * When the app's task is removed, the player is shut down only if it is not playing, so
     * ongoing music keeps the service alive; an IllegalStateException from isPlaying also leads to
     * shutdown.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {


        Constants.isactive = false;


        try {
            if (!mediaPlayer.isPlaying()) {
                shutDownPLAYER();
            }
        } catch (IllegalStateException e) {
            shutDownPLAYER();
        }

        super.onTaskRemoved(rootIntent);
    }

    private void register_notificationActions() {

        IntentFilter filter = new IntentFilter("com.valletra.xcel.NOTIFICATION");
        ContextCompat.registerReceiver(this, notificationActions, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    /**
     * Maps 0 to 3 onto play, pause, next and previous start-service intents, which
     * handleIncomingIntent reads; any other number returns null. The action number doubles as the
     * request code, which keeps the four PendingIntents separate.
     */
    private PendingIntent playbackAction(int actionNumber) {

        Intent playbackAction = new Intent(this, AudioPlayer.class);


        switch (actionNumber) {

            case 0:

                //play
                playbackAction.setAction("com.valletra.xcel.ACTION_PLAY");
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);

            case 1:

                playbackAction.setAction("com.valletra.xcel.ACTION_PAUSE");
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);

            case 2:

                playbackAction.setAction("com.valletra.xcel.ACTION_NEXT");
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);


            case 3:

                playbackAction.setAction("com.valletra.xcel.ACTION_PREVIOUS");
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);


            default:

                break;

        }


        return null;

    }

    /**
     * Intents without an action are ignored. The others go through transportControls into the
     * session callbacks, which exist only if initMediaSession has run.
     */
    private void handleIncomingIntent(Intent playbackAction) {

        if (playbackAction == null || playbackAction.getAction() == null) return;

        String actionString = playbackAction.getAction();

        if (actionString.equalsIgnoreCase("com.valletra.xcel.ACTION_PLAY")) {

            transportControls.play();

        } else if (actionString.equalsIgnoreCase("com.valletra.xcel.ACTION_PAUSE")) {

            buildNotification(PlaybackStatus.PAUSED);
            transportControls.pause();

        } else if (actionString.equalsIgnoreCase("com.valletra.xcel.ACTION_NEXT")) {

            buildNotification(PlaybackStatus.PLAYING);
            transportControls.skipToNext();

        } else if (actionString.equalsIgnoreCase("com.valletra.xcel.ACTION_PREVIOUS")) {

            buildNotification(PlaybackStatus.PLAYING);
            transportControls.skipToPrevious();

        } else if (actionString.equalsIgnoreCase("com.valletra.xcel..ACTION_STOP")) {

            transportControls.stop();

        }

    }

    /**
     * Cancels the notification posted by buildNotification under the same id.
     */
    private void removeNotification() {

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(200454);

    }

    private void register_sleepTimerCountDown() {

        IntentFilter filter = new IntentFilter("com.valletra.xcel..ACTION_TIMER");
        ContextCompat.registerReceiver(this, sleepTimerCountdown, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Counts down from Constants.sleepTimer in one-second ticks and writes the remaining time back
     * on each tick, so a restart continues from what is left. For example, 600000 ms drops by
     * about 1000 with each tick; onFinish sets it to 0 and shuts everything down.
     */
    private void setSleepTimer() {

        if (sleepTimer != null) sleepTimer.cancel();
        sleepTimer = new CountDownTimer(Constants.sleepTimer, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Constants.sleepTimer = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                Constants.sleepTimer = 0;
                Toast.makeText(getApplicationContext(), Constants.APP_NAME + " Sleep Timer Completed", Toast.LENGTH_LONG).show();
                killEveryThing();
            }
        }.start();

    }

    /**
     * Called once from onCreate. onDestroy unregisters the broadcast receivers and stops the shake
     * detector.
     */
    private void registerRecievers() {

        callStateListener();
        register_becoingNoisyreciever();
        register_playNewAudio();
        register_pingReciever();
        register_shakeListener();
        register_inserted();
        register_sleepTimerCountDown();
        register_notificationActions();

    }

    /**
     * Called from onDestroy; unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered, so each receiver listed here must have been registered in
     * registerRecievers.
     */
    private void unRegisterRecievers() {

        unregisterReceiver(playNewAudio);
        unregisterReceiver(becomingNoisyReciever);
        unregisterReceiver(recievedPing);
        unregisterReceiver(queueInsertedReceiver);
        unregisterReceiver(sleepTimerCountdown);
        // Registered by setScreen only when a start brought a song path.
        if (lockScreenReciever != null) unregisterReceiver(lockScreenReciever);
        unregisterReceiver(notificationActions);
        sd.stop();

    }

    /**
     * Any earlier lock-screen receiver is unregistered first, so repeated start commands leave
     * only one registered.
     */
    private void setScreen() {

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);

        if (lockScreenReciever != null) unregisterReceiver(lockScreenReciever);
        lockScreenReciever = new lockScreenReciever();
        registerReceiver(lockScreenReciever, filter);

    }

    /**
     * Marks the service as not running and releases the player, then stops call listening, gives
     * up audio focus and leaves the foreground before calling stopSelf.
     */
    private void shutDownPLAYER() {

        Constants.isServiceRunning = false;

        //Handle cleanup
        if (mediaPlayer != null) {

            stopMedia();
            mediaPlayer.release();

        }

        //Notify user of closing
        Toast.makeText(this, Constants.APP_NAME + " was Shut Down", Toast.LENGTH_LONG).show();

        if (phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        removeAudioFocus();
        stopForeground(true);
        stopSelf();
    }

    /**
     * actions.DESTROYAPP runs before the local cleanup; stop requests, refused focus, the STOP
     * shake command and sleep-timer completion all end here.
     */
    private void killEveryThing() {
        actions.DESTROYAPP(getApplicationContext());

        shutDownPLAYER();

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterRecievers();
        // The session is released here too, whether or not shutDownPLAYER ran before.
        if (mediaSession != null) mediaSession.release();

    }

    /**
     * Lets a client in the same process call public methods such as skipToNext, seekMediaPlayer or
     * musicIsPlaying directly on this instance.
     */
    public class LocalBinder extends Binder {

        public AudioPlayer getService() {

            //return this instance AudioPlayer so clients can call public method
            return AudioPlayer.this;

        }

    }
}
