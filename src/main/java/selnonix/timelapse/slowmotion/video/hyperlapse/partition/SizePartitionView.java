/*
 * Draws a bar of coloured segments that fills the view's full height, one segment per valid video
 * in a PartitionModel received from the shared PartitionObservable. Segment widths come from the
 * model's getPartitionWidthByDuration, so no maximum time is involved here. Each update() stores
 * the model and redraws. onDraw then lays the segments out left to right, painting a divider over
 * the right end of each one when dividers are on.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.partition;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

import java.util.Observable;
import java.util.Observer;

public class SizePartitionView extends View implements Observer {
    public String TAG = SizePartitionView.class.getName();
    public PartitionModel viewModel = null;

    // parameters
    public int partitionCount = 9;
    public boolean usingDivider = true;
    public boolean usingHand = true;

    public int startColor = Color.parseColor("#FF1100");
    public int middleColor = Color.parseColor("#3F51B5");
    public int endColor = Color.parseColor("#3F51B5");
    public int dividerColor = Color.parseColor("#FFFFFF");
    public int handColor = Color.parseColor("#FFFFFF");

    public int handWidth = 0;
    public int dividerWidth = 0;
    public int colorType = 0;

    /**
     * The x position where the next segment starts. It restarts at 0 on each draw.
     */
    public int allPartitionsWidth = 0;

    public Paint prePaint = new Paint();
    public Paint preDividerPaint = new Paint();


    public SizePartitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizePartitionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SizePartitionView, defStyle, 0);

        setPartitionCount(a.getInteger(R.styleable.SizePartitionView_pv_partitionCount, this.getPartitionCount()));
        setStartColor(a.getColor(R.styleable.SizePartitionView_pv_startColor, this.getStartColor()));
        setMiddleColor(a.getColor(R.styleable.SizePartitionView_pv_middleColor, this.getMiddleColor()));
        setHandColor(a.getColor(R.styleable.SizePartitionView_pv_handColor, this.getHandColor()));
        setEndColor(a.getColor(R.styleable.SizePartitionView_pv_endColor, this.getEndColor()));
        setUsingDivider(a.getBoolean(R.styleable.SizePartitionView_pv_usingDivider, this.usingDivider));
        setUsingHand(a.getBoolean(R.styleable.SizePartitionView_pv_usingHand, this.usingHand));
        setDividerColor(a.getColor(R.styleable.SizePartitionView_pv_dividerColor, this.getDividerColor()));
        setHandWidth(a.getDimensionPixelOffset(R.styleable.SizePartitionView_pv_handWidth, SafeParcelWriter.getPixel(context, 1)));
        setDividerWidth(a.getDimensionPixelOffset(R.styleable.SizePartitionView_pv_dividerWidth, SafeParcelWriter.getPixel(context, 1)));
        setColorType(a.getInt(R.styleable.SizePartitionView_pv_colorType, this.getColorType()));
        a.recycle();

        // Registering here and again on attach is harmless, because java.util.Observable keeps an
        // observer only once.
        PartitionObservable.shared().addObserver(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        PartitionObservable.shared().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the screen go; attaching again registers again.
        PartitionObservable.shared().deleteObserver(this);
    }

    public int getColorType() {
        return colorType;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /**
     * Unlike the other bar view, this returns the raw width even when dividers are off. onDraw
     * skips drawing them in that case instead.
     */
    public int getDividerWidth() {
        return dividerWidth;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getHandColor() {
        return handColor;
    }

    public int getHandWidth() {
        return handWidth;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no model or no valid video, nothing is painted beyond the default view drawing.
        if(viewModel != null && viewModel.hasValidVideo()) {
            this.allPartitionsWidth = 0;
            for (int i = 0; i < this.viewModel.getValidVideoListSize(); ++i) {

                // The width comes from the model's duration-based sizing for segment i.
                int partitionWidth = this.viewModel.getPartitionWidthByDuration(i);

                prePaint.setAntiAlias(true);
                prePaint.setStyle(Paint.Style.FILL_AND_STROKE);

                // 要畫的顏色
                if (this.getColorType() == 0) {
                    prePaint.setColor(this.viewModel.getPartitionColorBySpeedPosition(this.getStartColor(), this.getEndColor(), this.getPartitionCount(), i));
                } else {
                    prePaint.setColor(this.viewModel.getPartitionColorBySpeedType(this.getStartColor(), this.getMiddleColor(), this.getEndColor(), i));
                }

                // No width is reserved for the divider, because it is painted on top of the
                // segment.
                int drawedWidth = allPartitionsWidth + partitionWidth;

                // 畫彩色長條的顏色
                canvas.drawRect(
                        (float) allPartitionsWidth,
                        (float) 0,
                        (float) drawedWidth,
                        (float) (canvas.getHeight()),
                        prePaint
                );

                // With dividers off, the segments simply abut.
                if (!this.usingDivider) {
                    allPartitionsWidth = drawedWidth;
                    continue;
                }

                // Example: a segment from 0 to 50 with a divider width of 2 shows its colour from
                // 0 to 48 and the divider from 48 to 50. A segment narrower than the divider lets
                // the divider reach past its left edge.
                preDividerPaint.setAntiAlias(true);
                preDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                preDividerPaint.setColor(this.getDividerColor());

                // divider is drawn over the right end of the partition
                canvas.drawRect(
                        (float) (drawedWidth - this.getDividerWidth()),
                        (float) 0,
                        (float) drawedWidth,
                        (float) (canvas.getHeight()),
                        preDividerPaint
                );

                // The next segment starts right where this one ends, at the divider's right edge.
                allPartitionsWidth = drawedWidth;
            }
            Log.e(TAG, TAG + ".drawPrePartition allPartitionsWidth = " + allPartitionsWidth);
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Redraws so the segments and dividers stretch to the new height.
        this.invalidate();

    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setHandColor(int handColor) {
        this.handColor = handColor;
    }

    public void setHandWidth(int handWidth) {
        this.handWidth = handWidth;
    }

    public void setMiddleColor(int middleColor) {
        this.middleColor = middleColor;
    }

    public void setPartitionCount(int partitionCount) {
        this.partitionCount = partitionCount;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setUsingDivider(boolean usingDivider) {
        this.usingDivider = usingDivider;
    }

    public void setUsingHand(boolean usingHand) {
        this.usingHand = usingHand;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable.equals(PartitionObservable.shared())) {
            // Only the shared observable is heeded. A non-model argument keeps the existing model
            // but still redraws.
            if (o != null && o instanceof PartitionModel) {
                this.viewModel = (PartitionModel) o;
            }
            this.invalidate();
        }
    }
}
