// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view. With no network, every load fails with error code 2 (network error).
 */
public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(2);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
