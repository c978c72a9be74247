/*
 * Keeps the player's persistent lists in one SQLite database: two play queues (one in list order,
 * one shuffled), history, play counts and favourites. A single instance from getsInstance owns a
 * static db handle. Each public method fills it with connectDB before its work and clears it with
 * releaseDB after, and helpers called inside a method reuse the handle while it is still set.
 * Queue rows store each song's position in SONG_COL, which getLastPlayedAudio looks up with the
 * index saved in the "MyPref" preferences to pick the current, next or previous song. Song rows
 * hold only ids, and the read-all methods turn them back into Audio objects through SONG_LIBRARY.
 */
package com.valletra.xcel;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class STORAGE extends SQLiteOpenHelper {
    /**
     * Static, so the handle is shared by every STORAGE object; it is non-null only between a
     * connectDB call and the next releaseDB.
     */
    private static SQLiteDatabase db;
    private Context mcontext;
    private static STORAGE sInstance;
    private static final String DatabaseName = "XcelMusic.db";
    private static final int DatabaseVersion = 1;
    SONG_LIBRARY song_library;
    UTILITIES utiis;

    /**
     * Each instance opens XcelMusic.db at version 1; a direct call builds an extra helper that
     * still shares the static db field with the getsInstance singleton.
     */
    public STORAGE(Context context){
        super(context,DatabaseName,null,DatabaseVersion);
        mcontext = context;
    }

    /**
     * Runs only when the database file is first created. Both queue tables pair SONG_COL, the
     * song's position in its list, with SONG_ID. History and favourites keep only the id, and
     * most_played adds a play count per id.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String unshuffed_queue = "CREATE TABLE IF NOT EXISTS unshuffled_queue(ID INTEGER PRIMARY KEY AUTOINCREMENT,SONG_COL INTEGER,SONG_ID LONG)";
        sqLiteDatabase.execSQL(unshuffed_queue);

        String shuffled_queue = "CREATE TABLE IF NOT EXISTS shuffled_queue(ID INTEGER PRIMARY KEY AUTOINCREMENT, SONG_COL INTEGER,SONG_ID LONG)";
        sqLiteDatabase.execSQL(shuffled_queue);

        String history = "CREATE TABLE IF NOT EXISTS history(ID INTEGER PRIMARY KEY AUTOINCREMENT, SONG_ID LONG)";
        sqLiteDatabase.execSQL(history);

        String mostPlayed = "CREATE TABLE IF NOT EXISTS most_played(ID INTEGER PRIMARY KEY AUTOINCREMENT, SONG_PLAYCOUNT INTEGER,SONG_ID LONG)";
        sqLiteDatabase.execSQL(mostPlayed);
        String favourites =  "CREATE TABLE IF NOT EXISTS favourites(ID INTEGER PRIMARY KEY AUTOINCREMENT, SONG_ID LONG)";
        sqLiteDatabase.execSQL(favourites);

    }

    /**
     * Any version change drops all five tables and rebuilds them empty, so queues, history, counts
     * and favourites do not survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS unshuffled_queue");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS shuffled_queue");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS most_played");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS favourites");
        onCreate(sqLiteDatabase);
    }

    /**
     * getWritableDatabase is called only when no handle is held, so nested calls within one public
     * method share the same handle.
     */
    private void connectDB(){
        if(db == null){
            db = this.getWritableDatabase();
        }
    }

    /**
     * Only drops the static reference; the helper keeps the database open, so cursors returned
     * after this call can still be read.
     */
    private void releaseDB(){
        db = null;
    }

    /**
     * Synchronized so that two threads cannot both build an instance; the application context is
     * kept, so the singleton does not hold on to an activity.
     */
    public static synchronized STORAGE getsInstance(Context context) {

        if (sInstance == null) {
            sInstance = new STORAGE(context.getApplicationContext());
        }
        return sInstance;
    }


    /**
     * Replaces both queues. deleteAll empties them and releases the handle, so connectDB must run
     * again before the inserts.
     */
    public void insertAll(List<Audio> audioList_unshuffled, List<Audio> audioList_shuffled){
        deleteAll();
        connectDB();
        insertAllShuffledQue(audioList_shuffled);
        insertAllunShuffledQue(audioList_unshuffled);
        releaseDB();
    }

    private void insertAllShuffledQue(List<Audio> audioList_shuffled){
        int number = audioList_shuffled.size();
        ContentValues contentValues = new ContentValues();
        for (int index =0;index < number;index++){
            // The ContentValues object is reused, with each put overwriting the previous row's
            // values. For songs [a,b,c] the rows become (0,a), (1,b), (2,c), which lets
            // getNewShuffledSong find a song by its position.
            contentValues.put("SONG_COL",index);
            Long id = audioList_shuffled.get(index).getId();
            contentValues.put("SONG_ID",id);
            try {
                db.insert("shuffled_queue",null,contentValues);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same layout as the shuffled queue, so the same song can sit at different SONG_COL values in
     * the two tables.
     */
    private void insertAllunShuffledQue(List<Audio> audioList_unshuffled){
        int number = audioList_unshuffled.size();
        ContentValues contentValues = new ContentValues();
        for (int index =0;index < number;index++){
            contentValues.put("SONG_COL",index);
            Long id = audioList_unshuffled.get(index).getId();
            contentValues.put("SONG_ID",id);
            try {
                db.insert("unshuffled_queue",null,contentValues);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears only the two queue tables; history, counts and favourites are left as they are.
     */
    public void deleteAll(){
        connectDB();
        try {
            db.delete("unshuffled_queue", null, null);
            db.delete("shuffled_queue", null, null);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        releaseDB();
    }
    /**
     * No duplicate check is made here; checkifIsInDB is the way to test first.
     */
    public void insertFavorite(long id){
        connectDB();
        ContentValues contentValues =  new ContentValues();
        contentValues.put("SONG_ID",id);
        db.insert("favourites",null,contentValues);
        releaseDB();

    }

    /**
     * Looks only at favourites and returns true when one or more rows carry the id.
     */
    public boolean checkifIsInDB(long id){
        connectDB();
        String query = "SELECT * FROM favourites WHERE SONG_ID='" + Long.toString(id) + "'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.getCount() > 0){
            cursor.close();
            releaseDB();
            return true;
        }
        cursor.close();
        releaseDB();
        return false;
    }

    /**
     * Appends a row on each call, so a song played twice appears twice in history.
     */
    public void insertHistory(activeAudio audio){
        connectDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SONG_ID",audio.getId());
        db.insert("history",null,contentValues);
        releaseDB();
    }

    /**
     * Ids with no match in SONG_LIBRARY are skipped, so the list can be shorter than the table.
     */
    public List<Audio> getAllHistory(Context context){
        List<Audio> audioList = new ArrayList<>();
        connectDB();
        String query = "SELECT * FROM history";
        Cursor cursor = db.rawQuery(query,null);
        song_library = new SONG_LIBRARY(context);
        if(cursor.moveToFirst() && cursor != null){
            do{
                Long songId = cursor.getLong(cursor.getColumnIndex("SONG_ID"));
                Audio ad = song_library.getSpecificAudio(songId,context,"HISTORY");
                if(ad != null) {
                    audioList.add(ad);
                }
            }while (cursor.moveToNext());
        }
        // Flips the order the rows were read in, e.g. rows for ids 1,2,3 give songs for 3,2,1.
        Collections.reverse(audioList);
        cursor.close();
        releaseDB();
        return audioList;
    }

    /**
     * Builds the list the same way as getAllHistory but keeps the read order.
     */
    public List<Audio> getAllFavorites(Context context){
        List<Audio> audioList = new ArrayList<>();
        connectDB();
        String query = "SELECT * FROM favourites";
        Cursor cursor = db.rawQuery(query,null);
        song_library = new SONG_LIBRARY(context);
        if(cursor.moveToFirst() && cursor != null){
            do{
                Long songId = cursor.getLong(cursor.getColumnIndex("SONG_ID"));
                Audio ad = song_library.getSpecificAudio(songId,context,"FAVOURITE");
                if(ad != null) {
                    audioList.add(ad);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        releaseDB();
        return audioList;
    }

    /**
     * The most played song comes first. Counts 5,1,3 are returned in the order 5,3,1.
     */
    public List<Audio> getAllMostplayed(Context context){
        List<Audio> audioList = new ArrayList<>();
        connectDB();
        String query = "SELECT * FROM " + "most_played"
                + " ORDER BY " +
                "SONG_PLAYCOUNT DESC";
        Cursor cursor = db.rawQuery(query,null);
        song_library = new SONG_LIBRARY(context);
        if(cursor.moveToFirst() && cursor != null){
            do{
                Long songId = cursor.getLong(cursor.getColumnIndex("SONG_ID"));
                Audio ad = song_library.getSpecificAudio(songId,context,"MOSTPLAYED");
                if(ad != null) {
                    audioList.add(ad);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        releaseDB();
        return audioList;
    }



    /**
     * Returns an open cursor over history; the caller reads and closes it.
     */
    public Cursor getHistory(){
        connectDB();
        String query = "SELECT * FROM history";
        Cursor cursor = db.rawQuery(query,null);
        releaseDB();
        return cursor;
    }

    /**
     * Returns 0 when the id has no row; if several rows match, the count from the last one read
     * wins.
     */
    public int getSpecificMostPlayedCount(Long song_id){
        int count = 0;
        connectDB();
        String query = "SELECT * FROM most_played WHERE SONG_ID='" + Long.toString(song_id) + "'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst() && cursor != null){
            do{
                count = cursor.getInt(cursor.getColumnIndex("SONG_PLAYCOUNT"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        releaseDB();
        return count;
    }

    /**
     * Starts a new most_played row; insertMostplayed calls it only when no row exists for the
     * song.
     */
    private void insertMostPlayedCompleteion(activeAudio audio,int count){
        connectDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SONG_ID",audio.getId());
        contentValues.put("SONG_PLAYCOUNT",count);
        db.insert("most_played",null,contentValues);
        releaseDB();
    }

    /**
     * Rewrites the count on every row with this song's id.
     */
    private void updateMostPlayed(activeAudio audio,int count){
        connectDB();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SONG_ID",(audio.getId()));
        contentValues.put("SONG_PLAYCOUNT",count);
        db.update("most_played",contentValues,"SONG_ID = ?",new String[]{Long.toString(audio.getId())});
        releaseDB();
    }

    /**
     * Counts one play: a song with no row gets count 1, and one with count 4 is updated to 5.
     */
    public void insertMostplayed(activeAudio audio){
        connectDB();
        ContentValues contentValues = new ContentValues();
        String query = "SELECT * FROM most_played WHERE SONG_ID='" + Long.toString(audio.getId()) + "'";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.getCount() > 0){
            // getSpecificMostPlayedCount runs first, as an argument, and releases the handle;
            // updateMostPlayed then reconnects before writing.
            updateMostPlayed(audio,getSpecificMostPlayedCount(audio.getId()) + 1);
            // increament count
        }else{
            insertMostPlayedCompleteion(audio,1);
        }
        cursor.close();
        releaseDB();
    }

    /**
     * Finds the row whose SONG_COL equals index, e.g. index 2 gives the third song stored by
     * insertAll. The cursor is empty when no row has that position, and the caller closes it.
     */
    public Cursor getNewUnshuffledSong(int index){
        connectDB();
        String query = "SELECT * FROM unshuffled_queue WHERE SONG_COL='" + Integer.toString(index) + "'";
        Cursor cursor = db.rawQuery(query,null);
        releaseDB();
        return cursor;
    }

    /**
     * Same position lookup, in the shuffled queue.
     */
    public Cursor getNewShuffledSong(int index){
        connectDB();
        String query = "SELECT * FROM shuffled_queue WHERE SONG_COL='" + Integer.toString(index) + "'";
        Cursor cursor = db.rawQuery(query,null);
        releaseDB();
        return cursor;
    }

    /**
     * Removes every row with the id; rows after it keep their SONG_COL values.
     */
    public void deleteSpecificUnshuffledSong(Long id){
        connectDB();
        String query = "DELETE  FROM unshuffled_queue WHERE SONG_ID='" + Long.toString(id) + "'";
        db.execSQL(query);
        releaseDB();
    }

    public void deleteSpecificFavouriteSong(Long id){
        connectDB();
        String query = "DELETE  FROM favourites WHERE SONG_ID='" + Long.toString(id) + "'";
        db.execSQL(query);
        releaseDB();
    }

    public void deleteSpecificShuffledSong(Long id){
        connectDB();
        String query = "DELETE  FROM shuffled_queue WHERE SONG_ID='" + Long.toString(id) + "'";
        db.execSQL(query);
        releaseDB();
    }

    public void deleteSpecificHistorySong(Long id){
        connectDB();
        String query = "DELETE  FROM history WHERE SONG_ID='" + Long.toString(id) + "'";
        db.execSQL(query);
        releaseDB();
    }

    public void deleteSpecificMostplayedSong(Long id){
        connectDB();
        String query = "DELETE  FROM most_played WHERE SONG_ID='" + Long.toString(id) + "'";
        db.execSQL(query);
        releaseDB();
    }

    /**
     * Returns an open cursor over the whole queue for the caller to read and close.
     */
    public Cursor getAllUnshuffled(){
        connectDB();
        String query = "SELECT * FROM unshuffled_queue";
        Cursor cursor = db.rawQuery(query,null);
        releaseDB();
        return cursor;
    }

    public Cursor getAllshuffled(){
        connectDB();
        String query = "SELECT * FROM shuffled_queue";
        Cursor cursor = db.rawQuery(query,null);
        releaseDB();
        return cursor;
    }

    /**
     * Reads the saved index for the active mode: shuffledINDEX when shuffle is on, unshuffledINDEX
     * otherwise, -1 if unset. It moves that index by the option, "This" to stay, "getNext" for +1
     * or "getPrevious" for -1, and returns the song at that position as an activeAudio. With
     * shuffle on and shuffledINDEX 3, "getNext" saves 4 and reads SONG_COL 4. The new index is
     * saved before the row is read. SearchAudio.arrangeData writes the same preference keys.
     */
    public activeAudio getLastPlayedAudio(String option,Context context){
        utiis = new UTILITIES();
        song_library = new SONG_LIBRARY(context);
        SharedPreferences preferences = context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        activeAudio activeAudio = new activeAudio();
        int shuff_index = -1;
        int unshuff_index = -1;
        if(utiis.isShuffledEnabled(context) == false){
            unshuff_index = preferences.getInt("unshuffledINDEX", -1);
        }else {
            shuff_index = preferences.getInt("shuffledINDEX",-1);
        }
        // Stays null unless option is one of the three names below.
        Cursor cursor = null;
        // if shuffle is enabled or disabled
        if(option == "This" && utiis.isShuffledEnabled(context) == true){
            cursor = getNewShuffledSong(shuff_index);
        }else if (option == "getNext" && utiis.isShuffledEnabled(context) == true){
            int newIndexShuff = shuff_index + 1;
            cursor = getNewShuffledSong(newIndexShuff);
            editor.putInt("shuffledINDEX",newIndexShuff);
            editor.apply();
        }else if (option == "getPrevious" && utiis.isShuffledEnabled(context) == true) {
            int newIndexShuff = shuff_index - 1;
            cursor = getNewShuffledSong(newIndexShuff);
            editor.putInt("shuffledINDEX",newIndexShuff);
            editor.apply();
        }

        if(option == "This" && utiis.isShuffledEnabled(context) == false){
            cursor = getNewUnshuffledSong(unshuff_index);
        }else if (option == "getNext" && utiis.isShuffledEnabled(context) == false){
            int newIndexunShuff = unshuff_index + 1;
            cursor = getNewUnshuffledSong(newIndexunShuff);
            editor.putInt("unshuffledINDEX",newIndexunShuff);
            editor.apply();
        }else if (option == "getPrevious" && utiis.isShuffledEnabled(context) == false) {
            int newIndexunShuff = unshuff_index - 1;
            cursor = getNewUnshuffledSong(newIndexunShuff);
            editor.putInt("unshuffledINDEX",newIndexunShuff);
            editor.apply();
        }

        // When no row has that position, the fresh activeAudio is returned with none of its values
        // set.
        if(cursor.moveToFirst()){
            Long ID = cursor.getLong(cursor.getColumnIndex("SONG_ID"));
            Audio ad = song_library.getSpecificAudio(ID,context,"NONE");
            // When SONG_LIBRARY has no song for the id, the first getter call throws and is
            // caught, leaving activeAudio unset.
            try{
                activeAudio.setId(ad.getId());
                activeAudio.setTitle(ad.getTitle());
                activeAudio.setPath(ad.getPath());
                activeAudio.setArtist(ad.getArtist());
                activeAudio.setAlbum_id(ad.getAlbum_id());
                activeAudio.setDuration(ad.getDuration());
            }catch (NullPointerException e){

            }
        }
        // Only the cursor is closed here; getNewShuffledSong and getNewUnshuffledSong already
        // released the db handle.
        cursor.close();
        return activeAudio;
    }

}
