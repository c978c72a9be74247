/*
 * On the IntentService worker thread, writes the unshuffled and shuffled queues held in Constants
 * to STORAGE, then broadcasts ACTION_QUEUE_INSERTED.
 */
package com.valletra.xcel;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

public class InsertNewQueues extends IntentService {
    STORAGE mDb;
    public InsertNewQueues() {
        super("InsertQueues");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        mDb = new STORAGE(this);
        try{
            mDb.insertAll(Constants.unshuffledQueue,Constants.shuffledQueue);
        }catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

        // Sent even when insertAll threw and the exception was caught.
        sendBroadcast(new Intent(Constants.ACTION_QUEUE_INSERTED));
    }
}
