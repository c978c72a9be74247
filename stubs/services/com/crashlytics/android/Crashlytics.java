// Stand-in for Fabric's Crashlytics, which no registry here serves: reports go to the log only.
package com.crashlytics.android;

import android.util.Log;

/**
 * Writes a reported exception to the log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
