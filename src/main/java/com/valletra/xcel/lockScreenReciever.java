/*
 * Starts the lock screen in a new task when the screen turns off or boot completes, but only while
 * the lock-screen setting is enabled.
 */
package com.valletra.xcel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class lockScreenReciever extends BroadcastReceiver {
    UTILITIES utils;

    @Override
    public void onReceive(Context context, Intent intent) {
        utils = new UTILITIES();
        String action = intent.getAction();
        if (utils.isLockScreenEnabled(context)) {
            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Intent i = new Intent(context, lockScreenActivity.class);
                // NEW_TASK is required to start an activity from a receiver's context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
