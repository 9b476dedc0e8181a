/*
 * Measures once as a plain frame, then shrinks whichever side is too long for the ratio and
 * measures again with exact sizes, so children lay out inside the fitted box.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame sized to width / height = the aspect ratio, as large as its space allows.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    public float mAspectRatio = 0f;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float ratio) {
        if (ratio != mAspectRatio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of zero or below, the default, leaves the frame at its normal size, as does a
        // zero measured side.
        if (mAspectRatio <= 0) return;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) return;
        // With 1080 by 1920 available and ratio 0.75, 1080 / 1920 = 0.5625 is not wider, so height
        // becomes 1080 / 0.75 = 1440.
        if (width / (float) height > mAspectRatio) {
            width = (int) (height * mAspectRatio);
        } else {
            height = (int) (width / mAspectRatio);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
