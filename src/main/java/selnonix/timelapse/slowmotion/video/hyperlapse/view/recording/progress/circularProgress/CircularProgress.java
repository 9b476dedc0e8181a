/*
 * Draws a circular progress ring as a base arc with a progress arc on top, and centers its
 * children inside it. init reads colors, max, duration and stroke width from XML. It builds one
 * painter for each arc and wires a ValueAnimator whose updates turn the animated value into the
 * progress arc's sweep and report it to an optional listener. onSizeChanged passes the new size to
 * both painters and re-arms the animator to run from the last value down to zero. onDraw paints
 * both arcs and asks for another frame.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter.InternalCirclePainter;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter.InternalCirclePainterImp;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter.ProgressPainter;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter.ProgressPainterImp;

public class CircularProgress extends RelativeLayout {

    /**
     * Both painters are read back through casts to their Imp classes in onDraw, onSizeChanged and
     * the setters, so any other implementation would throw ClassCastException.
     */
    public InternalCirclePainter internalCirclePainter;
    public int internalBaseColor = Color.YELLOW;

    public OnValueChangeListener valueChangeListener;
    public int progressColor = Color.WHITE;
    public float min = 0f;
    public float max = 100f;
    /**
     * When true, onSizeChanged makes the animator loop forever, reversing direction on each pass.
     */
    public boolean repeat = false;
    public int duration = 1000;
    public Interpolator interpolator = new LinearInterpolator();
    public ProgressPainter progressPainter;
    public int progressStrokeWidth = 48;
    public ValueAnimator valueAnimator;
    /**
     * Most recent animated value, used as the start point whenever onSizeChanged re-arms the
     * animator.
     */
    public float last = 0;


    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public interface OnValueChangeListener {

        void onValueChange(float value);
    }

    public class ValueAnimatorListenerImp implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            ProgressPainterImp painter = (ProgressPainterImp) progressPainter;
            // Maps the value onto a sweep just short of a full turn: with max 100, a value of 50
            // gives 50 * 359.8 / 100 = 179.9 degrees, and 100 gives 359.8.
            painter.plusAngle = value * 359.8F / painter.max;
            if (valueChangeListener != null) valueChangeListener.onValueChange(value);
            // Kept so that a later re-arm starts from where the ring is now instead of jumping.
            last = value;
        }
    }

    public final void init(Context context, AttributeSet attrs) {

        // RelativeLayout skips onDraw by default; without this the arcs would never be painted.
        setWillNotDraw(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgress);

        internalBaseColor = typedArray.getColor(R.styleable.CircularProgress_cp_internalBaseColor, internalBaseColor);
        progressColor = typedArray.getColor(R.styleable.CircularProgress_cp_progressColor, progressColor);
        max = typedArray.getFloat(R.styleable.CircularProgress_cp_max, max);
        duration = typedArray.getInt(R.styleable.CircularProgress_cp_duration, duration);
        // Read as a pixel offset, so a dimension given in dp is converted and truncated to whole
        // pixels.
        progressStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.CircularProgress_cp_progressStrokeWidth, progressStrokeWidth);
        typedArray.recycle();

        // Built after the attributes are read, so the painters start from the XML values and not
        // the field defaults.
        progressPainter = new ProgressPainterImp(progressColor, min, max, progressStrokeWidth, false);
        internalCirclePainter = new InternalCirclePainterImp(internalBaseColor, progressStrokeWidth);

        valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimatorListenerImp());
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        InternalCirclePainterImp circlePainter = (InternalCirclePainterImp) internalCirclePainter;
        // drawArc takes a sweep as its third argument, so the base arc spans finishAngle degrees
        // from startAngle. useCenter false leaves it open, with no lines to the center.
        canvas.drawArc(circlePainter.internalCircle, circlePainter.startAngle, circlePainter.finishAngle, false, circlePainter.internalCirclePaint);
        ProgressPainterImp painter = (ProgressPainterImp) progressPainter;
        canvas.drawArc(painter.progressCircle, painter.startAngle, painter.plusAngle, false, painter.progressPaint);
        // Requests another draw at once, so every frame picks up the latest plusAngle without the
        // animator listener calling invalidate.
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        int dstWidth = getWidth(), dstHeight = getHeight();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
            // lp and lp2 are the same params object, so the size caps below land on params already
            // handed to setLayoutParams and take effect on the next measure pass.
            LayoutParams lp = (LayoutParams) v.getLayoutParams(), lp2;
            lp2 = (LayoutParams) v.getLayoutParams();
            // Every child is centered.
            lp2.addRule(CENTER_IN_PARENT, TRUE);
            v.setLayoutParams(lp2);
            // A child measured wider or taller than this view is capped to this view's size;
            // smaller children keep their size.
            if (w > dstWidth) lp.width = dstWidth;
            if (h > dstHeight) lp.height = dstHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ((ProgressPainterImp) progressPainter).onSizeChanged(h, w);
        ((InternalCirclePainterImp) internalCirclePainter).onSizeChanged(h, w);

        // A running animation is stopped before its values change. It is then set to fall from
        // last to 0, so with last 40 and duration 1000 the ring unwinds from 40 to 0 over one
        // second.
        if (valueAnimator != null) valueAnimator.cancel();
        if (valueAnimator != null) {
            valueAnimator.setFloatValues(last, 0f);
            valueAnimator.setDuration(duration);
            if (repeat) {
                valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getInternalBaseColor() {
        return internalBaseColor;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Only stored here; the animator picks it up the next time onSizeChanged runs.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Updates both the painter's color field and its Paint, so the next frame draws the base arc
     * in the new color.
     */
    public void setInternalBaseColor(int internalBaseColor) {
        this.internalBaseColor = internalBaseColor;
        InternalCirclePainterImp circlePainter = (InternalCirclePainterImp) this.internalCirclePainter;
        circlePainter.color = internalBaseColor;
        circlePainter.internalCirclePaint.setColor(internalBaseColor);
    }

    /**
     * Applied to the existing animator as well as stored.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (valueAnimator != null) valueAnimator.setInterpolator(interpolator);
    }

    /**
     * Also updates the painter's max, which the animator listener divides by; a max of 0 would
     * make that float division yield infinity or NaN.
     */
    public void setMax(float max) {
        this.max = max;
        ((ProgressPainterImp) progressPainter).max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;

    }

    /**
     * Same pattern as setInternalBaseColor, applied to the progress arc.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        ProgressPainterImp painter = (ProgressPainterImp) this.progressPainter;
        painter.color = progressColor;
        painter.progressPaint.setColor(progressColor);
    }
}
