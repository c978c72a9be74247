package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device's MediaStore, the "media" provider that Robolectric lacks. It answers
 * the MediaStore.Audio queries, inserts, updates and deletes the app makes (media, albums, artists,
 * genres and their members, playlists and their members) from an in-memory SQLite database filled
 * from a library file. It serves no album art: albumart URIs fail with FileNotFoundException, as
 * for albums without art, and the app shows its placeholder.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, duration INTEGER,"
                    + " _data TEXT, date_added INTEGER, track INTEGER, _size INTEGER, artist_id INTEGER,"
                    + " album_id INTEGER, is_music INTEGER DEFAULT 1)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE genres_map (audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE playlists_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                    + " play_order INTEGER)",
            "CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM playlists_map WHERE playlist_id = old._id; END",
            "CREATE VIEW album_info AS SELECT album_id AS _id, album, artist, count(*) AS numsongs"
                    + " FROM audio GROUP BY album_id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, count(DISTINCT album_id) AS number_of_albums,"
                    + " count(*) AS number_of_tracks FROM audio GROUP BY artist_id",
            "CREATE VIEW genre_members AS SELECT audio.*, audio_id, genre_id FROM audio"
                    + " JOIN genres_map ON audio._id = audio_id",
            // As on a device, a member's _id is its own row id; audio_id names the song.
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, playlist_id, audio_id, play_order, title, artist,"
                    + " album, duration, _data, date_added, track, _size, artist_id, album_id, is_music"
                    + " FROM playlists_map m JOIN audio a ON a._id = m.audio_id",
    };

    /** Path, table read, table written, then the columns that the path's numbers select. */
    private static final String[][] ROUTES = {
            {"*/audio/media", "audio", "audio"},
            {"*/audio/media/#", "audio", "audio", "_id"},
            {"*/audio/albums", "album_info", null},
            {"*/audio/artists", "artist_info", null},
            {"*/audio/genres", "genres", "genres"},
            {"*/audio/genres/#/members", "genre_members", null, "genre_id"},
            {"*/audio/playlists", "playlists", "playlists"},
            {"*/audio/playlists/#", "playlists", "playlists", "_id"},
            {"*/audio/playlists/#/members", "playlist_members", "playlists_map", "playlist_id"},
            {"*/audio/playlists/#/members/#", "playlist_members", "playlists_map", "playlist_id", "_id"},
    };

    /** The last one installed; each test installs its own, and the one before is closed. */
    private static MediaStoreStandIn installed;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    /**
     * Registers the provider for authority "media" and fills it from libraryFile: tab-separated,
     * a header line, then title, artist, album, genre, duration (ms), path (relative to external
     * storage), date_added (s), track, size (bytes). Each song's file is created under external
     * storage. Songs get _ids 1, 2, ... in file order.
     */
    public static MediaStoreStandIn install(String libraryFile) {
        try {
            return fill(libraryFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static MediaStoreStandIn fill(String libraryFile) throws IOException {
        if (installed != null) {
            installed.db.close();
        }
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        installed = provider;
        Map<String, Long> ids = new HashMap<>();
        List<String> lines = Files.readAllLines(Paths.get(libraryFile));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split("\t");
            File file = new File(Environment.getExternalStorageDirectory(), f[5]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[16]);
            Object[] song = {f[0], f[1], f[2], f[4], file.getPath(), f[6], f[7], f[8],
                    id(ids, "artist " + f[1]), id(ids, "album " + f[2])};
            provider.db.execSQL("INSERT INTO audio (title, artist, album, duration, _data, date_added, track, _size,"
                    + " artist_id, album_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", song);
            long genre = id(ids, "genre " + f[3]);
            provider.db.execSQL("INSERT INTO genres_map VALUES (last_insert_rowid(), ?)", new Object[]{genre});
            provider.db.execSQL("INSERT OR IGNORE INTO genres VALUES (?, ?)", new Object[]{genre, f[3]});
        }
        return provider;
    }

    private static long id(Map<String, Long> ids, String key) {
        return ids.computeIfAbsent(key, k -> ids.size() + 1L);
    }

    @Override
    public boolean onCreate() {
        for (int i = 0; i < ROUTES.length; i++) {
            matcher.addURI("media", ROUTES[i][0], i);
        }
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] route = route(uri);
        return db.query(route[1], projection, where(route, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] route = route(uri);
        ContentValues row = new ContentValues(values);
        List<String> numbers = numbers(uri);
        for (int i = 3; i < route.length; i++) {
            row.put(route[i], numbers.get(i - 3));
        }
        return ContentUris.withAppendedId(uri, db.insert(route[2], null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] route = route(uri);
        return db.update(route[2], values, where(route, selection), args(uri, args));
    }

    /** Deleting a song deletes its file too, as on a device. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] route = route(uri);
        if ("audio".equals(route[2])) {
            Cursor c = db.query("audio", new String[]{"_data"}, where(route, selection), args(uri, args),
                    null, null, null);
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
            c.close();
        }
        return db.delete(route[2], where(route, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String[] route(Uri uri) {
        int match = matcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ROUTES[match];
    }

    private static String where(String[] route, String selection) {
        String where = TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")";
        for (int i = 3; i < route.length; i++) {
            where += " AND " + route[i] + " = ?";
        }
        return where;
    }

    /** The caller's arguments, then the numbers in the path. */
    private static String[] args(Uri uri, String[] args) {
        List<String> all = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
        all.addAll(numbers(uri));
        return all.toArray(new String[0]);
    }

    private static List<String> numbers(Uri uri) {
        List<String> numbers = new ArrayList<>();
        for (String segment : uri.getPathSegments()) {
            if (segment.matches("\\d+")) {
                numbers.add(segment);
            }
        }
        return numbers;
    }
}
