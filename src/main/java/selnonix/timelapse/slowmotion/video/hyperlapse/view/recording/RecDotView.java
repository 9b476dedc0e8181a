/*
 * Declares a recording indicator image whose blink settings, a duration and a start and end alpha,
 * can come from XML attributes. The constructor reads those attributes into fields that have
 * getters and setters. It then clears the image and leaves the view invisible.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class RecDotView extends AppCompatImageView {
    /**
     * Defaults: fading from fully opaque down to 30% opacity over 1000 ms.
     */
    public float fromAlpha = 1.0f;
    public AlphaAnimation blinkanimation = null;
    public int animateDuration = 1000;
    public float toAlpha = 0.3f;

    public RecDotView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecDotView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        getDrawable();
        // The current field values are the fallbacks.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RecDotView, defStyleAttr, 0);
        // Each value goes through its setter, so a subclass that overrides a setter sees the XML
        // value.
        setAnimateDuration(typedArray.getInteger(R.styleable.RecDotView_rd_animateDuration, getAnimateDuration()));
        setFromAlpha(typedArray.getFloat(R.styleable.RecDotView_rd_fromAlpha, getFromAlpha()));
        setToAlpha(typedArray.getFloat(R.styleable.RecDotView_rd_toAlpha, getToAlpha()));
        // Recycled only after all three reads, since a recycled TypedArray must not be read again.
        typedArray.recycle();
        if (this.blinkanimation != null) {
            this.blinkanimation.cancel();
        }
        // With no drawable and INVISIBLE visibility, the dot draws nothing until a caller sets an
        // image and shows it.
        setImageDrawable(null);
        setVisibility(View.INVISIBLE);
        setAnimating(false);
    }

    public int getAnimateDuration() {
        return this.animateDuration;
    }

    public float getFromAlpha() {
        return this.fromAlpha;
    }

    public float getToAlpha() {
        return this.toAlpha;
    }

    public void setAnimateDuration(int animateDuration) {
        this.animateDuration = animateDuration;
    }

    public void setAnimating(boolean animating) {
    }

    public void setFromAlpha(float fromAlpha) {
        this.fromAlpha = fromAlpha;
    }

    public void setToAlpha(float toAlpha) {
        this.toAlpha = toAlpha;
    }
}
