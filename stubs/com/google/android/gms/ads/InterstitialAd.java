// Stand-in for Google Mobile Ads' InterstitialAd (not served here): no ad ever loads; the listener
// hears "no fill" on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The failure is posted, so a listener set right after loadAd still hears it. */
    public void loadAd(AdRequest request) {
        // Always no fill here; the SDK fetches an ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        // Always false, unlike the SDK once an ad has loaded.
        return false;
    }

    /**
     * Shows nothing.
     */
    public void show() {
    }
}
