/*
 * Turns MediaStore audio queries into lists of the app's plain holder types. Public methods only
 * pick a table, a selection with bound ? arguments and a sort order; songs and audios build every
 * Audio, while albums, artists, getAllGenres and getAllPlaylists read their own tables. Each query
 * walks the cursor to its end and then closes it, and a null cursor gives an empty list. No state
 * is kept between calls, so the methods can run in any order.
 */
package com.valletra.xcel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The device's music library, read from MediaStore.Audio. Every list result is non-null and
 * empty when the query returns nothing.
 */
public class SONG_LIBRARY {

    private static final Uri MEDIA = Media.EXTERNAL_CONTENT_URI;
    /**
     * Selection fragment that limits rows to music; other methods join further conditions to it
     * with AND.
     */
    private static final String MUSIC = Media.IS_MUSIC + "!=0";

    /**
     * Each method takes its own Context; this one is not kept.
     */
    public SONG_LIBRARY(Context context) {
    }

    public List<Audio> getAllSongs(Context context) {
        return songs(context, MUSIC, null, Media.TITLE);
    }

    /**
     * Newest first.
     */
    public List<Audio> getLastAdded(Context context) {
        return songs(context, MUSIC, null, Media.DATE_ADDED + " DESC");
    }

    /**
     * The audio with this _ID, or null when there is none. The tag has no effect.
     */
    public Audio getSpecificAudio(Long id, Context context, String tag) {
        // There is no MUSIC condition here, so any audio row with this id is found; the id is
        // bound as its decimal string.
        List<Audio> list = songs(context, Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The album's tracks in track order. Each Audio carries its track number in size, which
     * SpecificAlbumAdapter shows as the track number.
     */
    public List<Audio> getSpecificAlbum(Context context, String album) {
        return audios(context, MEDIA, Media._ID, Media.TRACK, MUSIC + " AND " + Media.ALBUM + "=?",
                new String[]{album}, Media.TRACK);
    }

    public List<Audio> getSpecificArtist(Context context, String artist) {
        return songs(context, MUSIC + " AND " + Media.ARTIST + "=?", new String[]{artist}, Media.TITLE);
    }

    /**
     * The songs whose path contains the folder string, as All_FoldersAdapter counts them.
     */
    public List<Audio> getSpecificFolder(Context context, String folder) {
        // The folder is wrapped in % on both sides, so a folder's path also matches songs in its
        // subfolders: /sdcard/Music matches /sdcard/Music/Live/a.mp3.
        return songs(context, MUSIC + " AND " + Media.DATA + " LIKE ?", new String[]{"%" + folder + "%"},
                Media.TITLE);
    }

    public List<Audio> getSpecificGenre(Context context, long id) {
        // getContentUri builds the member list of genre id on the external volume.
        return audios(context, MediaStore.Audio.Genres.Members.getContentUri("external", id),
                Media._ID, Media.SIZE, null, null, Media.TITLE);
    }

    /**
     * The playlist's songs in play order.
     */
    public List<Audio> getSpecificPlaylist(Context context, long id) {
        // AUDIO_ID is read into the Audio id so that it names the song itself, not the song's row
        // in the playlist.
        return audios(context, MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, Media.SIZE, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    public List<Audio> searchAudio(String key, Context context) {
        // The key is bound as an argument, so quotes in it need no escaping, but a % or _ inside
        // it still acts as a LIKE wildcard; SQLite's LIKE ignores case for ASCII, so "rain" finds
        // Slow Rain.
        return songs(context, MUSIC + " AND " + Media.TITLE + " LIKE ?", new String[]{"%" + key + "%"},
                Media.TITLE);
    }

    public List<Albums> getAllAlbums(Context context) {
        return albums(context, null, null);
    }

    public List<Albums> searchAlbum(String key, Context context) {
        // Albums, and artists below, are matched on their name only, with the same wildcard
        // wrapping as searchAudio.
        return albums(context, MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{"%" + key + "%"});
    }

    public List<Artists> getAllArtists(Context context) {
        return artists(context, null, null);
    }

    public List<Artists> searchArtist(String key, Context context) {
        return artists(context, MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{"%" + key + "%"});
    }

    public List<Genres> getAllGenres(Context context) {
        List<Genres> list = new ArrayList<>();
        // Genres come back sorted by name, and each genre's id is the value getSpecificGenre
        // takes.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                MediaStore.Audio.Genres.NAME);
        // A null cursor skips both the loop and the close, which leaves the list empty.
        while (c != null && c.moveToNext()) {
            list.add(new Genres(c.getLong(0), c.getString(1)));
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * The distinct parent folders of the songs' paths, as full paths, so that a folder's LIKE
     * match finds its own songs.
     */
    public List<Folders> getAllFolders(Context context) {
        TreeSet<String> folders = new TreeSet<>();
        for (Audio audio : getAllSongs(context)) {
            // getParent drops the file name; the TreeSet keeps one copy of each parent and sorts
            // them, so two songs in /sdcard/Music give a single entry.
            folders.add(new File(audio.getPath()).getParent());
        }
        List<Folders> list = new ArrayList<>();
        for (String folder : folders) {
            list.add(new Folders(folder));
        }
        return list;
    }

    /**
     * A mutable list: All_playlistActivity adds, removes and renames entries in it.
     */
    public List<Playlists> getAllPlaylists(Context context) {
        List<Playlists> list = new ArrayList<>();
        // Sorted by name, and each row keeps its id, which is the value getSpecificPlaylist takes.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME);
        while (c != null && c.moveToNext()) {
            list.add(new Playlists(c.getLong(0), c.getString(1)));
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    private List<Audio> songs(Context context, String selection, String[] args, String order) {
        // Plain library queries read the id from _ID and the size from SIZE.
        return audios(context, MEDIA, Media._ID, Media.SIZE, selection, args, order);
    }

    /**
     * Reads songs from uri; idColumn and sizeColumn fill the Audio's id and size.
     */
    private List<Audio> audios(Context context, Uri uri, String idColumn, String sizeColumn,
                               String selection, String[] args, String order) {
        // Column order here fixes the indices read below: index 0 is the id column and index 7 the
        // size column, whatever their names.
        String[] projection = {idColumn, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.ALBUM_ID, Media.DURATION,
                Media.DATA, sizeColumn};
        List<Audio> list = new ArrayList<>();
        // A null selection returns every row of uri, and a null order leaves the row order to the
        // provider.
        Cursor c = context.getContentResolver().query(uri, projection, selection, args, order);
        while (c != null && c.moveToNext()) {
            list.add(new Audio(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                    c.getLong(5), c.getString(6), c.getLong(7)));
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    private List<Albums> albums(Context context, String selection, String[] args) {
        List<Albums> list = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                selection, args, MediaStore.Audio.Albums.ALBUM);
        while (c != null && c.moveToNext()) {
            list.add(new Albums(c.getLong(0), c.getString(1), c.getString(2)));
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    private List<Artists> artists(Context context, String selection, String[] args) {
        List<Artists> list = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                selection, args, MediaStore.Audio.Artists.ARTIST);
        while (c != null && c.moveToNext()) {
            // Indices 2 and 3 are the album and track counts, following the projection order.
            list.add(new Artists(c.getLong(0), c.getString(1), c.getLong(2), c.getLong(3)));
        }
        if (c != null) {
            c.close();
        }
        return list;
    }
}
