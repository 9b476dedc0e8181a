/*
 * Draws a text label rotated about its centre, moving the rotation one step on each frame while a
 * turn set up by the caller is still running.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A label drawn turned by -mCurrentDegree. Whoever sets mTargetDegree also sets the animation
 * fields and invalidates; each draw then moves mCurrentDegree toward the target until
 * mAnimationEndTime. The view is square, so the text turned about its centre stays inside it.
 */
public class RotateTextView extends AppCompatTextView {
    public int mCurrentDegree = 0;
    public int mStartDegree = 0;
    public int mTargetDegree = 0;
    public boolean mClockwise = false;
    public long mAnimationStartTime = 0;
    public long mAnimationEndTime = 0;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taking the larger side for both lets the turned text fit: a label measured 120 by 40
        // becomes 120 by 120.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                // 270 degrees per second, as the end time was set.
                int degree = mStartDegree + 270 * deltaTime / 1000 * (mClockwise ? 1 : -1);
                // Wraps into 0..359 because a counter-clockwise step can go negative: from 0, 100
                // ms counter-clockwise gives -27, stored as 333.
                mCurrentDegree = (degree % 360 + 360) % 360;
                // Asks for another draw so the turn keeps moving until the end time.
                invalidate();
            } else {
                // Past the end time it snaps to the target, so rounding in the steps never leaves
                // it short of it.
                mCurrentDegree = mTargetDegree;
            }
        }
        // Saving and restoring the canvas keeps the rotation from reaching anything drawn after
        // the text.
        int save = canvas.save();
        canvas.rotate(-mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
