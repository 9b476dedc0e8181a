/*
 * Keeps the orientation normalised to 0..359 and rotates only the first child by its negative, so
 * any later children stay upright.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose child is turned against the device's orientation.
 */
public class RotateLayout extends FrameLayout {
    public int mOrientation = 0;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        // Adding 360 before the second modulo keeps negative input in range: -90 gives 270.
        mOrientation = (orientation % 360 + 360) % 360;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.setRotation(-mOrientation);
        }
    }
}
