/*
 * Drives the search screen by typing into its query field and reads three result lists: songs,
 * artists and albums. It then checks what a tapped row does. A song row plays through the
 * AudioPlayer; an artist or album row starts SpecificArtist or SpecificAlbum with the name as an
 * extra. type settles after each change, so the lists have been filtered and laid out before any
 * rows are read.
 */
package com.valletra.xcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import device.Device;

/**
 * The search screen. The key "ight" matches the song City Lights, the artist Harbor Lights and the
 * album Night Drive.
 */
public class SearchTest extends OnDevice {

    @Test
    public void typingAKeyShowsMatchingSongsArtistsAndAlbums() {
        SearchAudio search = type(open(SearchAudio.class, null), "ight");

        assertEquals("City Lights", first(search, R.id.search_audio_songs_recycler, R.id.all_songs_title));
        assertEquals("Harbor Lights", first(search, R.id.search_artist_recycler, R.id.all_artists_artist));
        assertEquals("Night Drive", first(search, R.id.search_album_recycler, R.id.search_albums_album));
        // A section's heading is visible while that section has results.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_audio_songs_title).getVisibility());

        type(search, "");
        // Clearing the key empties the song list and hides the section headings.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.search_audio_songs_recycler)).getChildCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_album_title).getVisibility());
    }

    @Test
    public void tappingResultsPlaysOrOpens() {
        SearchAudio search = type(open(SearchAudio.class, null), "ight");
        RecyclerView songs = search.findViewById(R.id.search_audio_songs_recycler);

        songs.getChildAt(0).findViewById(R.id.all_songs_title).performClick();
        Device.settle();
        // Settling runs the service calls the tap queued, so the player exists and is playing
        // before it is checked.
        assertTrue(Device.player().musicIsPlaying());
        assertEquals("City Lights", Device.player().song_title);
        // A new search leaves the queue that the player was sent as it was.
        type(search, "");
        assertEquals("City Lights", Constants.unshuffledQueue.get(0).getTitle());
        // The key is typed again so the artist and album rows exist for the taps that follow.
        type(search, "ight");

        tapRow(search.findViewById(R.id.search_artist_recycler), 0);
        Intent artist = shadowOf(search).getNextStartedActivity();
        assertEquals(SpecificArtist.class.getName(), artist.getComponent().getClassName());
        assertEquals("Harbor Lights", artist.getStringExtra("artist"));
        // Opening an artist also finishes the search screen.
        assertTrue(search.isFinishing());

        // The album row is still tapped on that same activity, and the next started intent is the
        // album screen.
        tapRow(search.findViewById(R.id.search_album_recycler), 0);
        Intent album = shadowOf(search).getNextStartedActivity();
        assertEquals(SpecificAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals("Night Drive", album.getStringExtra("album"));
    }

    private static SearchAudio type(SearchAudio search, String key) {
        ((EditText) search.findViewById(R.id.search_audio_activity_query)).setText(key);
        // Runs the main-thread work queued by the text change, so the result lists match the new
        // key.
        Device.settle();
        return search;
    }

    /** The text of the first row of a result list, which holds that one row only. */
    private static String first(SearchAudio search, int listId, int textId) {
        RecyclerView list = search.findViewById(listId);
        // Exactly one row is expected, so an extra match fails here instead of going unnoticed.
        assertEquals(1, list.getChildCount());
        return ((TextView) list.getChildAt(0).findViewById(textId)).getText().toString();
    }
}
