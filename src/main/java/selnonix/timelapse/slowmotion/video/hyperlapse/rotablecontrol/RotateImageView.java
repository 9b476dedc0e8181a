/*
 * Turns an image view so its icon counters the device's orientation. setOrientation keeps the last
 * target in mTargetDegree and adds the shortest signed step to the current rotation, so repeated
 * turns build on each other rather than jumping back.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that turns against the device's orientation, so its icon stays upright.
 */
public class RotateImageView extends AppCompatImageView {
    public int mTargetDegree = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns to -degree, the short way round when animated (270 ms for 90 degrees).
     */
    public void setOrientation(int degree, boolean animate) {
        int target = (360 - degree % 360) % 360;
        if (target == mTargetDegree) return;
        int diff = target - mTargetDegree;
        // Folding the difference into -180..180 picks the short way round: for degree 90 the
        // target is 270, and from 0 the raw 270 becomes -90, a quarter turn back.
        if (diff > 180) diff -= 360;
        if (diff < -180) diff += 360;
        mTargetDegree = target;
        float to = getRotation() + diff;
        if (animate) {
            animate().rotation(to).setDuration(Math.abs(diff) * 3L).start();
        } else {
            setRotation(to);
        }
    }
}
