/*
 * Receives ad-lifecycle callbacks for a MainActivity; a failed ad load is ignored here, so nothing
 * on screen changes.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import com.google.android.gms.ads.AdListener;

public class AdLoadErrorListener extends AdListener {
    public final MainActivity activity;
    public AdLoadErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int i) {

    }
}
