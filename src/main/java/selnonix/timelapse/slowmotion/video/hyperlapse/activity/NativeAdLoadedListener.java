/*
 * Places a newly loaded unified native ad into MainActivity's fl_custom_ads container. Each load
 * inflates a fresh ad_unified_main view and lets the activity fill it with the ad's assets. It
 * then makes that view the container's only child.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final MainActivity activity;
    public NativeAdLoadedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        FrameLayout frameLayout = activity.findViewById(R.id.fl_custom_ads);
        // A null parent leaves the view unattached until it has been populated and added below.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified_main, null);
        activity.populateUnifiedNativeAdView(unifiedNativeAd, adView);
        // Clearing first means a later load replaces the earlier ad instead of stacking next to
        // it.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);

    }
}
