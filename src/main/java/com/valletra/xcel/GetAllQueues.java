/*
 * Loads the saved playback queues into memory on the IntentService worker thread: song ids are
 * read from STORAGE's unshuffled and shuffled result sets, each id is resolved to an Audio through
 * SONG_LIBRARY, and found songs are appended in cursor order to Constants.unshuffledQueue and
 * Constants.shuffledQueue. Once both cursors are closed it broadcasts ACTION_QUEUE_INSERTED so
 * listeners know the queues are filled.
 */
package com.valletra.xcel;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

public class GetAllQueues extends IntentService{

    STORAGE mDb;
    SONG_LIBRARY song_library;


    public GetAllQueues(){

        super(" GetAllQueues");

    }



    @Override
    protected void onHandleIntent(Intent intent) {

        mDb=new STORAGE(this);
        song_library=new SONG_LIBRARY(this);
        Cursor unshuffledCursor=mDb.getAllUnshuffled();
        Cursor shuffledCursor=mDb.getAllshuffled();
        if(unshuffledCursor.moveToFirst()&&unshuffledCursor!=null){
            do{
                Long song_id=unshuffledCursor.getLong(unshuffledCursor.getColumnIndex("SONG_ID"));
                Audio audio=song_library.getSpecificAudio(song_id,this,"UNSHUFFLED");
                // Ids that no longer resolve to an Audio are skipped, so a queue can end up
                // shorter than its stored list.
                if(audio!=null){
                    Constants.unshuffledQueue.add(audio);
                }

            }while (unshuffledCursor.moveToNext());
        }
        if(shuffledCursor.moveToFirst()&&shuffledCursor!=null){
            do{
                Long song_id=shuffledCursor.getLong(shuffledCursor.getColumnIndex("SONG_ID"));
                Audio audio=song_library.getSpecificAudio(song_id,this,"SHUFFLED");
                if(audio!=null){
                    Constants.shuffledQueue.add(audio);
                }

            }while (shuffledCursor.moveToNext());
        }

        unshuffledCursor.close();
        shuffledCursor.close();
        sendBroadcast(new Intent(Constants.ACTION_QUEUE_INSERTED));

    }

}
