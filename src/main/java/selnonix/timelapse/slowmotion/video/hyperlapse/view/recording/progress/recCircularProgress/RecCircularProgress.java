/*
 * A RelativeLayout that stacks an optional background image and an optional RecProgressView, both
 * centered, and feeds the progress view's sweep from a ValueAnimator. XML attributes pick the two
 * image resources, min, max and duration. max is handed to the progress view so that animated
 * values turn into degrees. The animator is given a linear interpolator and this class as its
 * listener but no values here, so callers set its values and start it. Each update passes only
 * some animated values on, which keeps redraws of the software-rendered view down.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.recCircularProgress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class RecCircularProgress extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {

    public ValueAnimator valueAnimator;

    public float min = 0;
    public float max = 100;
    public float value;
    public int duration = 1000;
    public Interpolator interpolator = new LinearInterpolator();

    /**
     * -1 means no resource, and each image view is created only when its attribute supplies an id.
     */
    public int backgroundImage = -1;
    public int progressImage = -1;

    public ImageView backgroundImageView = null;
    public RecProgressView progressImageView = null;

    /**
     * Holds the last value actually pushed to the progress view, not every animated value.
     */
    public float   last = 0;

    public RecCircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecCircularProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.RecCircularProgress, defStyle, 0);

        progressImage = a.getResourceId(R.styleable.RecCircularProgress_rcp_progressImage, progressImage);
        backgroundImage = a.getResourceId(R.styleable.RecCircularProgress_rcp_backgroundImage, backgroundImage);

        min = a.getFloat(R.styleable.RecCircularProgress_rcp_min, min);
        max = a.getFloat(R.styleable.RecCircularProgress_rcp_max, max);
        duration = a.getInt(R.styleable.RecCircularProgress_rcp_duration, duration);
        a.recycle();

        // ViewGroups skip their own drawing by default, and this turns that drawing back on.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        valueAnimator = new ValueAnimator();

        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(this);

        // Get background image
        if (backgroundImage != -1) {
            final LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            backgroundImageView = new ImageView(getContext());
            backgroundImageView.setImageResource(backgroundImage);
            backgroundImageView.setAdjustViewBounds(true);
            backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundImageView.setPadding(3, 3, 3, 3);
            // Invisible views still take part in layout, and nothing shown here makes this one
            // visible.
            backgroundImageView.setVisibility(View.INVISIBLE);
            addView(backgroundImageView, params);
        }

        // Get progress image
        if (progressImage != -1) {
            final LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            progressImageView = new RecProgressView(getContext());
            progressImageView.setImageResource(progressImage);
            progressImageView.setAdjustViewBounds(true);
            progressImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            progressImageView.setPadding(3, 3, 3, 3);
            // With the same max, setValue(max) gives a full 360 degree sweep.
            progressImageView.setMax(max);

            addView(progressImageView, params);
        }
    }

    // Animation counter for frame ignore mechanism
    public long animUpdateCounter = 0;

    // ValueAnimator update listener implementation
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast assumes float values such as those from setFloatValues; values of another type
        // would throw ClassCastException.
        Float value = (Float) valueAnimator.getAnimatedValue();

        // Only update on every fifth frame, and on the last one
        if ( animUpdateCounter % 5 == 0 || animation.getAnimatedFraction() == 1f ) {

            // Progress is pushed on updates 0, 5, 10 and so on, and on the update that ends the
            // animation, so the final animated value always reaches the view.
            if (progressImageView != null ) {
                progressImageView.setValue(value);
            }

            // last changes only on pushed updates, so it matches what the view shows.
            last = value;
        }

        // Increment frame counter
        ++animUpdateCounter;
    }

}
