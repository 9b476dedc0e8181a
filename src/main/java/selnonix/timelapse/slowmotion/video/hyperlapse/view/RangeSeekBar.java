/*
 * Draws a horizontal two-thumb range selector and maps integer values from 0 to maxValue onto
 * pixel positions. The scale factor ratioOffset is rebuilt from the view width and maxValue, and
 * both thumb pixels are then recomputed from lowValue and highValue through valueToPixel. On
 * touch, the view records the down position and the starting thumb pixels. trackTouchEvent then
 * shifts the thumbs by the finger's displacement, snaps them to whole values and redraws.
 * Listeners hear about changes during moves and once more when a drag ends, and values and pixels
 * are kept across state save and restore in a Bundle.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class RangeSeekBar extends View {

    public static final int DEFAULT_RANGE_COLOR = Color.argb(255, 25, 189, 144);
    public static final int DEFAULT_LINE_COLOR = Color.argb(125, 145, 145, 145);

    // Initial values.
    public int maxValue;
    public int lowValue, highValue;
    public final Bitmap thumbImage;
    public final Bitmap thumbPressedImage;
    public final Bitmap thumbImage1;
    public final Bitmap thumbPressedImage1;

    public final float thumbHalfWidth;
    public final float thumbHalfHeight;
    public final float padding;

    public final float lineHeight;
    public final float rangeHeight;
    public float barWidth;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int lineColor;
    public int rangeColor;

    public OnRangeSeekBarChangeListener listener;

    // Runtime values.
    public float lowPixel, highPixel;
    /**
     * Pixels per value unit, so that value 0 sits at thumbWidth and maxValue sits at barWidth -
     * thumbWidth.
     */
    public float ratioOffset;

    // we assign the low to first thumb, and high to second thumb
    public enum Thumb {
        LOW, HIGH, BOTH
    }

    /**
     * Null means no gesture is in progress: it is set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    public Thumb pressedThumb = null;

    public float mDownMotionX;

    public int mScaledTouchSlop;
    public boolean mIsDragging;

    /**
     * Thumb pixel positions captured at ACTION_DOWN; each move adds the finger's displacement to
     * these rather than to the live pixels, so a drag never accumulates error.
     */
    public float tempLow, tempHigh;
    /**
     * These limits on the distance between the thumbs are only checked when a single thumb moves,
     * in the LOW and HIGH branches of trackTouchEvent.
     */
    public int maxRangeValue = 1000;
    public int minRangeValue = 1;
    public boolean notifyWhileDragging = true;

    public RectF rect = new RectF();
    public final float thumbWidth;

    {
        // initialize variables.
        maxValue = 1000;
        maxRangeValue = 1000;
        minRangeValue = 1;
        lowValue = 300;
        highValue = 500;
        lineColor = DEFAULT_LINE_COLOR;
        rangeColor = DEFAULT_RANGE_COLOR;

        // decode the bitmap once.
        thumbImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_range_seekbar_thumb);
        // Instance initializers run after the View super constructor, so getResources is usable
        // here; the second pair decodes the same drawables for the high thumb.
        thumbPressedImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_range_seekbar_thumb_active);
        thumbImage1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_range_seekbar_thumb);
        thumbPressedImage1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_range_seekbar_thumb_active);

        // retrieve and cache half values to save running time.
        thumbWidth = thumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbImage.getHeight();

        // Track and selected-range thicknesses scale with the thumb image height, so a larger
        // thumb drawable gives a thicker bar.
        lineHeight = 0.2f * thumbHalfHeight;
        rangeHeight = 0.4f * thumbHalfHeight;
        padding = thumbHalfWidth;
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width the view asks for 200 pixels; otherwise it takes the offered
        // size.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Height is the thumb bitmap height, shrunk to the offered size when the parent gives a
        // limit.
        int height = thumbImage.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The whole view width is the bar; thumbs are kept one thumbWidth inside each edge by
        // valueToPixel.
        barWidth = w;
        calculateRatioOffset();
    }

    public final void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public final void calculateRatioOffset() {
        // Example: width 1000, thumbWidth 50, maxValue 1000 gives (1000 - 100) / 1000 = 0.9 pixels
        // per unit. maxValue is the divisor, so it needs to be positive for a usable scale.
        ratioOffset = (barWidth - 2 * thumbWidth) / maxValue;
        updateHighPixel();
        lowPixel = valueToPixel(lowValue);
        invalidate();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the line.
        rect.set(padding,
                (getHeight() - lineHeight) * 0.5f,
                getWidth() - padding,
                (getHeight() - lineHeight) * 0.5f + lineHeight);
        // The grey track spans the full width minus half a thumb on each side.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        canvas.drawRect(rect, paint);

        // The coloured range extends half a thumb past each thumb pixel, so it runs under the
        // thumbs.
        rect.set(lowPixel - padding,
                (getHeight() - rangeHeight) * 0.5f,
                highPixel + padding,
                (getHeight() - rangeHeight) * 0.5f + rangeHeight);
        paint.setColor(rangeColor);
        canvas.drawRect(rect, paint);

        // draw low thumb
        boolean isLowPressed = Thumb.LOW.equals(pressedThumb)
                || Thumb.BOTH.equals(pressedThumb);
        boolean isHighPressed = Thumb.HIGH.equals(pressedThumb)
                || Thumb.BOTH.equals(pressedThumb);
        // The low thumb is drawn entirely to the left of lowPixel, ending on it.
        canvas.drawBitmap(isLowPressed ? thumbPressedImage : thumbImage,
                lowPixel - thumbWidth,
                getHeight() * 0.5f - thumbHalfHeight,
                paint);

        // The high thumb starts at highPixel and extends to its right, so the two bitmaps never
        // overlap while lowPixel <= highPixel.
        canvas.drawBitmap(isHighPressed ? thumbPressedImage1 : thumbImage1,
                highPixel,
                getHeight() * 0.5f - thumbHalfHeight,
                paint);
    }

    public final Thumb evalPressedThumb() {
        // Every touch grabs both thumbs, so the LOW and HIGH branches of trackTouchEvent are not
        // reached from touch input.
        return RangeSeekBar.Thumb.BOTH;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = event.getX();
                pressedThumb = evalPressedThumb();

                if (pressedThumb == null) {
                    return super.onTouchEvent(event);
                }
                // Snapshot before tracking; trackTouchEvent reads these together with
                // mDownMotionX.
                tempLow = lowPixel;
                tempHigh = highPixel;

                setPressed(true);
                invalidate();
                mIsDragging = true;
                // At ACTION_DOWN the displacement is zero, so this only re-snaps both pixels to
                // their current values.
                trackTouchEvent(mDownMotionX);
                // Stops a scrolling parent from taking over the gesture while the thumbs are
                // dragged.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (mIsDragging) {
                        trackTouchEvent(event.getX());
                    } else { // Scroll to follow the motion event
                        final float x = event.getX();

                        // Reached only while mIsDragging is false; the drag starts once the finger
                        // moves more than the system touch slop.
                        if (Math.abs(x - mDownMotionX) > mScaledTouchSlop) {
                            setPressed(true);
                            invalidate();
                            mIsDragging = true;
                            trackTouchEvent(event.getX());
                            if (getParent() != null)
                                getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }

                    // Fires on every move event while a thumb is held, even when the bounds check
                    // in trackTouchEvent left the values unchanged.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedLowValue(), getSelectedHighValue());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // The finish callback is sent only for a drag, after the final position is
                // tracked.
                if (mIsDragging) {
                    trackTouchEvent(event.getX());
                    mIsDragging = false;
                    setPressed(false);
                    if (listener != null)
                        listener.onRangeSeekBarValuesFinishChanged(this, getSelectedLowValue(), getSelectedHighValue());
                } else { // click
                    // Tracks the lift position without sending the finish callback.
                    mIsDragging = true;
                    trackTouchEvent(event.getX());
                    mIsDragging = false;
                }
                pressedThumb = null;
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the last tracked values and sends no finish callback.
                if (mIsDragging) {
                    mIsDragging = false;
                    setPressed(false);
                }
                pressedThumb = null;
                invalidate();
                break;
        }

        return true;
    }

    private int getSelectedHighValue() {
        // Because tracking snaps pixels to whole values, this returns highValue, recovered from
        // the pixel.
        return pixelToValue(highPixel);
    }

    private int getSelectedLowValue() {
        return pixelToValue(lowPixel);
    }

    public final float valueToPixel(final int value) {
        // Example with ratioOffset 0.9 and thumbWidth 50: value 300 maps to 300 * 0.9 + 50 = 320.
        return value * ratioOffset + thumbWidth;
    }

    public final int pixelToValue(final float pixel) {
        // Inverse of valueToPixel, rounded to the nearest unit: pixel 320 gives (320 - 50) / 0.9 =
        // 300.
        return Math.round((pixel - thumbWidth) / ratioOffset);
    }

    /**
     * Tracks touch events for both thumbs.
     */
    public final synchronized void trackTouchEvent(float touchX) {
        // Outermost allowed pixels; they match valueToPixel of 0 and of maxValue.
        final float maxPixel = barWidth - thumbWidth;
        final float minPixel = thumbWidth;

        // change to view slide, not finger position
        final float lowTouchX = tempLow + touchX - mDownMotionX;
        // Example: tempLow 320, tempHigh 500, down at 400 and finger at 450 gives 370 and 550.
        final float highTouchX = tempHigh + touchX - mDownMotionX;

        if (Thumb.BOTH.equals(pressedThumb)) {
            float deltaLow = lowTouchX;
            float deltaHigh = highTouchX;

            // Both thumbs move together only if neither would leave the bar; otherwise the move is
            // ignored, not clamped. With the example above, 370 snaps to value round(355.6) = 356
            // at pixel 370.4, and 550 snaps to 556.
            if (deltaLow >= minPixel && deltaHigh <= maxPixel){
                lowValue = pixelToValue(deltaLow);
                lowPixel = valueToPixel(lowValue);

                highValue = pixelToValue(deltaHigh);
                highPixel = valueToPixel(highValue);
                invalidate();
            }

        } else if (Thumb.LOW.equals(pressedThumb)) {
            float deltaLow = lowTouchX;
            //forced the min range value
            float deltaRange = highPixel - lowTouchX;
            // The low thumb moves only if the gap to highPixel stays between minRangeValue and
            // maxRangeValue units, expressed in pixels.
            if (deltaLow >= minPixel
                    && deltaRange >= ratioOffset * minRangeValue
                    && deltaRange <= ratioOffset * maxRangeValue) {

                lowValue = pixelToValue(deltaLow);
                lowPixel = valueToPixel(lowValue);
                invalidate();
            }

        } else if (Thumb.HIGH.equals(pressedThumb)) {
            float deltaHigh = highTouchX;
            // Same gap rule for the high thumb, measured from the current lowPixel.
            float deltaRange = highTouchX - lowPixel;
            if (deltaHigh <= maxPixel
                    && deltaRange >= ratioOffset * minRangeValue
                    && deltaRange <= ratioOffset * maxRangeValue) {

                highValue = pixelToValue(deltaHigh);
                highPixel = valueToPixel(highValue);
                invalidate();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle built by onSaveInstanceState; a missing LOW or HIGH key
        // keeps the current value.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        // The values come back with the pixels; a later calculateRatioOffset call recomputes the
        // pixels from lowValue and highValue.
        lowPixel = bundle.getFloat("MIN");
        highPixel = bundle.getFloat("MAX");
        lowValue = bundle.getInt("LOW", lowValue);
        highValue = bundle.getInt("HIGH", highValue);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        // Pixel positions and lowValue and highValue are saved; the keys must match
        // onRestoreInstanceState.
        bundle.putFloat("MIN", lowPixel);
        bundle.putFloat("MAX", highPixel);
        bundle.putInt("LOW", lowValue);
        bundle.putInt("HIGH", highValue);
        return bundle;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for changes of the selected range.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue);

        void onRangeSeekBarValuesFinishChanged(RangeSeekBar bar, int minValue, int maxValue);
    }

    public synchronized void setMaxValue(int max) {
        // Rebuilds the scale and moves both thumbs so they keep their values.
        this.maxValue = max;
        calculateRatioOffset();
    }

    public synchronized int getMaxValue() {
        return maxValue;
    }

    public synchronized void setFixedRange(boolean fixedRange) {

    }

    public synchronized int getLowValue() {
        return lowValue;
    }

    public synchronized void setLowValue(int lowValue) {
        // Stored as given, with no check against highValue, maxValue or the range limits, and no
        // listener call.
        this.lowValue = lowValue;
        lowPixel = valueToPixel(lowValue);
        invalidate();
    }

    public synchronized int getHighValue() {
        return highValue;
    }

    public synchronized void setHighValue(int highValue) {
        this.highValue = highValue;
        updateHighPixel();
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Set max range value, range will start on lowVal
     */
    public synchronized void setMaxRangeValue(int range) {
        maxRangeValue = range;

        // The high value becomes lowValue + range, capped at maxValue: low 300, range 1000 and max
        // 1000 give 1000 instead of 1300.
        if (lowValue + maxRangeValue > maxValue) {
            highValue = maxValue;
        } else {
            highValue = lowValue + maxRangeValue;
        }

        updateHighPixel();
        invalidate();

        // Unlike setLowValue and setHighValue, this setter notifies the listener.
        if (null != listener) {
            listener.onRangeSeekBarValuesChanged(RangeSeekBar.this, getSelectedLowValue(), getSelectedHighValue());
        }
    }

    public final void updateHighPixel() {
        highPixel = valueToPixel(highValue);
    }

    public int getMaxRangeValue() {
        return maxRangeValue;
    }

    /**
     * Return range value between two thumbs
     */
    public int getRangeValue() {
        // Example: lowValue 300 and highValue 500 give 200.
        return highValue - lowValue;
    }

}
