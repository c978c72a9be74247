package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import device.Device;

public class PlaybackTest extends OnDevice {

    @Test
    public void tappingASongPlaysIt() {
        All_songsActivity songs = open(All_songsActivity.class, null);
        RecyclerView list = songs.findViewById(R.id.all_songs_recycler);
        TextView title = list.getChildAt(0).findViewById(R.id.all_songs_title);

        title.performClick();
        Device.settle();

        AudioPlayer player = Device.player();
        assertTrue(player.musicIsPlaying());
        assertEquals(title.getText().toString(), player.song_title);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.ACTION_NEWAUDIO.equals(i.getAction())));
    }
}
