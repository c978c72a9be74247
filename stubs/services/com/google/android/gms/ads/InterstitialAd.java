// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: with no network, every load fails with error code 2.
 */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(2);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
