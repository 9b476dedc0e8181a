// Stand-in for Google Mobile Ads' AdListener (not served here).
package com.google.android.gms.ads;

/**
 * Fewer callbacks than the SDK's class, which also has onAdOpened and onAdClicked.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
