package device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.valletra.xcel.AudioPlayer;
import com.valletra.xcel.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone and the part of the system that Robolectric leaves out: a fresh process,
 * the storage permission granted, the music library (MediaStoreStandIn), each song's duration told
 * to ShadowMediaPlayer, and the services that the app starts, stops and binds run for real.
 */
public final class Device {

    private static ServiceController<AudioPlayer> player;
    private static boolean running;
    private static int startId;

    private Device() {
    }

    /** Boots the device with the songs of the given library file. */
    public static void install(String libraryFile) {
        Application app = RuntimeEnvironment.getApplication();
        // Static state lasts as long as the process; each install is a new process.
        Constants.unshuffledQueue.clear();
        Constants.shuffledQueue.clear();
        Constants.ACTIVE_AUDIO = null;
        Constants.actveSong = null;
        Constants.isServiceRunning = false;
        Constants.sleepTimer = 0;
        Constants.playNextAudio = null;
        forget("androidx.core.content.FileProvider", "sCache");
        forget("com.google.android.material.snackbar.SnackbarManager", "snackbarManager");
        ServiceCalls.calls.clear();
        newPlayer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The app's AsyncTasks run their work at once, so that a settled screen has its lists, and
        // the screen draws a frame only when the clock moves, as a display does.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowChoreographer.setPaused(true);
        MediaStoreStandIn.install(libraryFile);
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            // Preparing a file takes a moment (10 ms here), as on a phone.
            while (c.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(c.getInt(1), 10));
            }
        }
    }

    /** Clears a library's static cache, which a new process starts without. */
    private static void forget(String owner, String field) {
        try {
            Field cache = Class.forName(owner).getDeclaredField(field);
            cache.setAccessible(true);
            if (cache.get(null) instanceof Map) {
                ((Map<?, ?>) cache.get(null)).clear();
            } else {
                cache.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AudioPlayer that runs, or null. */
    public static AudioPlayer player() {
        return running ? player.get() : null;
    }

    /**
     * Carries out the service calls that the app made since the last call, in order, and delivers
     * what is due on the main thread, until nothing is left; then the screen draws a few frames, as
     * a layout can ask for another one.
     */
    public static void settle() {
        int frames = 0;
        while (true) {
            if (!ServiceCalls.calls.isEmpty()) {
                Object[] call = ServiceCalls.calls.remove(0);
                run((String) call[0], (Intent) call[1]);
                if (call.length > 2) {
                    ((Runnable) call[2]).run();
                }
            } else if (running && shadowOf(player.get()).isStoppedBySelf()) {
                stopPlayer();
            } else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else if (frames++ < 3) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            } else {
                return;
            }
        }
    }

    private static void run(String call, Intent intent) {
        String name = intent.getComponent().getClassName();
        if (name.equals(AudioPlayer.class.getName())) {
            if (call.equals("stop")) {
                if (running) {
                    stopPlayer();
                }
                return;
            }
            if (!running) {
                player.create();
                running = true;
            }
            if (call.equals("start")) {
                player.withIntent(intent).startCommand(0, ++startId);
            }
        } else if (call.equals("start")) {
            try {
                // An IntentService does its work in onHandleIntent, here on the calling thread.
                ServiceController<? extends IntentService> service =
                        Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), intent).create();
                Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(service.get(), intent);
                service.destroy();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Binds go to the next AudioPlayer, which is created when it is first started or bound. */
    private static void newPlayer() {
        player = Robolectric.buildService(AudioPlayer.class);
        running = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayer.class),
                player.get().onBind(null));
    }

    private static void stopPlayer() {
        player.destroy();
        newPlayer();
    }
}
