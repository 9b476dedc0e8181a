/*
 * Draws a horizontal progress bar of coloured segments, one for each valid video in a
 * PartitionModel, sized against a maximum duration of maxSeconds. The model arrives through
 * update() from the shared PartitionObservable. Each update redraws the view, and onDraw then
 * reads the model. onDraw first lays out the finished segments left to right, each followed by a
 * divider. If the model reports an unvalid video, onDraw then draws a current segment sized from
 * currentMilliSeconds, with a hand at its end. Otherwise it runs a ValueAnimator that makes the
 * last finished segment pulse through lastPartitionAlpha. The layout heights are read from styled
 * attributes in the constructor, and partitionY and partitionContainerHeight are worked out there
 * once.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.partition;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Acts both as an Observer of the model and as the update listener of its own blink animator.
 */
public class SecPartitionView extends View implements Observer, ValueAnimator.AnimatorUpdateListener {

    /**
     * Counts animator frames so that onAnimationUpdate can skip redraws. It is never reset.
     */
    public long animUpdateCounter;
    /**
     * Stays null until a notification carries a PartitionModel. While it is null, onDraw only
     * clears the background.
     */
    public PartitionModel viewModel = null;

    // parameters
    public long maxSeconds = 60; // the total time in res layout.
    public int partitionCount = 9;
    public boolean usingDivider = true;
    public boolean usingHand = true;

    public int startColor = Color.parseColor("#FF1100");
    public int middleColor = Color.parseColor("#3F51B5");
    public int endColor = Color.parseColor("#3F51B5");
    public int dividerColor = Color.parseColor("#FFFFFF");
    public int handColor = Color.parseColor("#FFFFFF");

    /**
     * Copied in the constructor from the layout background when that is a ColorDrawable. Otherwise
     * it stays 0, which is transparent. onDraw writes it back whenever the model has any video,
     * and uses transparent when it has none.
     */
    public int backgroundColor = 0;

    /**
     * Top edge of the coloured bar. Dividers and the hand start at y 0 and may stand taller than
     * the bar.
     */
    public int partitionY = 0;
    /**
     * Measured height used by onMeasure. It is the largest of the bar, divider and hand heights.
     */
    public int partitionContainerHeight = 0;

    public int partitionHeight = 0;
    public int dividerHeight = 0;
    public int handHeight = 0;
    public int handWidth = 0;
    public int dividerWidth = 0;
    /**
     * Length of the in-progress segment that onDraw converts to a width. Set to 0 whenever no
     * unvalid video exists.
     */
    public long currentMilliSeconds = 0;

    /**
     * A value of 0 picks colours by position using partitionCount. Any other value picks start,
     * middle or end colours through getPartitionColorBySpeedType.
     */
    public int colorType = 0;

    public ValueAnimator valueAnimator = null;
    /**
     * Alpha for the last finished segment, fed by the animator (255 down to 50). It is reset to
     * 255 while a current segment is shown.
     */
    public int lastPartitionAlpha = 255 ;
    /**
     * Running x position where the next segment begins. It is rebuilt on every draw and carried
     * from the finished segments into the current one.
     */
    public int allPartitionsWidth = 0;

    /**
     * These paints are reused on every draw, and each is fully set up again before use.
     */
    public Paint prePaint = new Paint();
    public Paint preDividerPaint = new Paint();

    public Paint currentPaint = new Paint();
    public Paint currentHandPaint = new Paint();


    public SecPartitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every attribute falls back to the field default, or for sizes to a SafeParcelWriter.getPixel
     * value. The heights must all be set before the derived layout values below are computed.
     */
    public SecPartitionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SecPartitionView, defStyle, 0);

        setPartitionCount(a.getInteger(R.styleable.SecPartitionView_pv_partitionCount, this.getPartitionCount()));
        setStartColor(a.getColor(R.styleable.SecPartitionView_pv_startColor, this.getStartColor()));
        setMiddleColor(a.getColor(R.styleable.SecPartitionView_pv_middleColor, this.getMiddleColor()));
        setHandColor(a.getColor(R.styleable.SecPartitionView_pv_handColor, this.getHandColor()));
        setEndColor(a.getColor(R.styleable.SecPartitionView_pv_endColor, this.getEndColor()));
        setUsingDivider(a.getBoolean(R.styleable.SecPartitionView_pv_usingDivider, this.usingDivider));
        setUsingHand(a.getBoolean(R.styleable.SecPartitionView_pv_usingHand, this.usingHand));
        setDividerColor(a.getColor(R.styleable.SecPartitionView_pv_dividerColor, this.getDividerColor()));
        setMaxSeconds(a.getInteger(R.styleable.SecPartitionView_pv_maxSeconds, (int) this.getMaxSeconds()));
        setHandWidth(a.getDimensionPixelOffset(R.styleable.SecPartitionView_pv_handWidth, SafeParcelWriter.getPixel(context, 1)));
        setDividerWidth(a.getDimensionPixelOffset(R.styleable.SecPartitionView_pv_dividerWidth, SafeParcelWriter.getPixel(context, 1)));
        setColorType(a.getInt(R.styleable.SecPartitionView_pv_colorType, this.getColorType()));
        setPartitionHeight(a.getDimensionPixelOffset(R.styleable.SecPartitionView_pv_partitionHeight, SafeParcelWriter.getPixel(context, 5)));
        setDividerHeight(a.getDimensionPixelOffset(R.styleable.SecPartitionView_pv_dividerHeight, SafeParcelWriter.getPixel(context, 5)));
        setHandHeight(a.getDimensionPixelOffset(R.styleable.SecPartitionView_pv_handHeight, SafeParcelWriter.getPixel(context, 5)));
        a.recycle();

        // Example: bar 5, divider 5, hand 12 gives a container height of 12. Because of the shift
        // below, partitionY is 7, so the bar spans y 7 to 12.
        setPartitionContainerHeight(Math.max(this.getPartitionHeight(), this.getDividerHeight()));
        setPartitionContainerHeight(Math.max(this.getPartitionContainerHeight(), this.getHandHeight()));

        // shift the bar down so the taller of hand and divider fits above it
        int maxDiff = (this.handHeight > this.partitionHeight) ? (this.handHeight - this.partitionHeight) : 0;
        if ((this.dividerHeight > this.partitionHeight) && (maxDiff < this.dividerHeight - this.partitionHeight)) {
            maxDiff = this.dividerHeight - this.partitionHeight;
        }
        setPartitionY(maxDiff);

        Drawable background = getBackground();
        // Only a plain colour background can be captured. It is needed because onDraw later
        // overwrites the background itself.
        if (background instanceof ColorDrawable)
            this.backgroundColor = ((ColorDrawable) background).getColor();

        // java.util.Observable ignores an observer it already holds, so registering again in
        // onAttachedToWindow adds no duplicate.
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
        // Lets the screen go; attaching again registers again, and the next draw restarts the blink.
        PartitionObservable.shared().deleteObserver(this);
        // Stops the pulse while the view is off screen. Because the animator is then not running,
        // the next draw builds a new one.
        if (this.valueAnimator != null) this.valueAnimator.cancel();
    }

    public int getColorType() {
        return colorType;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public int getDividerWidth() {
        // Returns 0 when dividers are off, so the segment maths below reserves no gap for them.
        return (usingDivider) ? dividerWidth : 0;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getHandColor() {
        return handColor;
    }

    public int getHandHeight() {
        return handHeight;
    }

    public int getHandWidth() {
        // Returns 0 when the hand is off, so the current segment then fills its whole width.
        return (usingHand) ? handWidth : 0;
    }

    public long getMaxMilliSeconds() {
        // Example: the default 60 seconds gives 60000, the scale passed to getPartitionWidth.
        return maxSeconds * 1000;
    }

    public long getMaxSeconds() {
        return maxSeconds;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    public int getPartitionContainerHeight() {
        return partitionContainerHeight;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    public int getPartitionHeight() {
        return partitionHeight;
    }

    public int getPartitionY() {
        return partitionY;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The alpha is stored on every frame. Skipped frames only delay the moment it shows.
        this.lastPartitionAlpha= (int) valueAnimator.getAnimatedValue();

        // redraw only on every fifth animation frame
        if(animUpdateCounter % 5 == 0){
            this.invalidate();
        }

        animUpdateCounter += 1;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is transparent only when there is no model, or when the model has neither
        // valid nor unvalid video. In every other case the captured colour is used.
        if (this.viewModel == null || !this.viewModel.hasValidVideo()) {

            if (this.viewModel == null || !this.viewModel.hasUnValidVideo()) {
                this.setBackgroundColor(Color.TRANSPARENT);
            } else {
                this.setBackgroundColor(this.backgroundColor);
            }
        }else{
            this.setBackgroundColor(this.backgroundColor);
        }

        // drawing
        if (this.viewModel != null && this.viewModel.hasValidVideo()) {

            // Each segment's colour block plus its divider fill exactly the width the model gives
            // for that segment.
            this.allPartitionsWidth = 0;
            for (int i = 0; i < this.viewModel.getValidVideoListSize(); ++i) {
                // Converts video i to pixels against getMaxMilliSeconds().
                int partitionWidth = this.viewModel.getPartitionWidth(i, this.getMaxMilliSeconds());
                int shouldReducedDividerWidth = this.getDividerWidth();

                prePaint.setAntiAlias(true);
                prePaint.setStyle(Paint.Style.FILL_AND_STROKE);

                // 要畫的顏色
                if (this.getColorType() == 0) {
                    // The segment index i is passed so that the colour depends on the segment's
                    // place in the list.
                    prePaint.setColor(this.viewModel.getPartitionColorBySpeedPosition(this.getStartColor(), this.getEndColor(), this.getPartitionCount(), i));
                } else {
                    prePaint.setColor(this.viewModel.getPartitionColorBySpeedType(this.getStartColor(), this.getMiddleColor(), this.getEndColor(), i));
                }
                // 被縮小的寬度
                if (partitionWidth <= shouldReducedDividerWidth) shouldReducedDividerWidth = partitionWidth - 1;
                if (shouldReducedDividerWidth < 0) shouldReducedDividerWidth = 0;
                // Example: a start of 100, width 20 and divider 2 colour pixels 100 to 118. The
                // divider then takes 118 to 120.
                int drawedWidth = allPartitionsWidth + partitionWidth - shouldReducedDividerWidth;


                // Only the final finished segment takes the animated alpha. The others keep the
                // alpha from their colour.
                if(i == this.viewModel.getValidVideoListSize()-1){
                    prePaint.setAlpha(this.lastPartitionAlpha);
                }

                // 畫彩色長條的顏色
                canvas.drawRect(
                        (float) allPartitionsWidth,
                        (float) this.getPartitionY(),
                        (float) drawedWidth,
                        (float) (this.getPartitionY() + this.getPartitionHeight()),
                        prePaint
                );

                if (!this.usingDivider) {
                    allPartitionsWidth = drawedWidth;
                    continue;
                }

                preDividerPaint.setAntiAlias(true);
                preDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                preDividerPaint.setColor(this.getDividerColor());

                // The divider is top-aligned at y 0 with its own height, independent of
                // partitionY.
                canvas.drawRect(
                        (float) drawedWidth,
                        (float) 0,
                        (float) (drawedWidth + shouldReducedDividerWidth),
                        (float) (this.getDividerHeight()),
                        preDividerPaint
                );

                // This equals the start plus partitionWidth, so in the example above the next
                // segment begins at 120.
                allPartitionsWidth = drawedWidth + shouldReducedDividerWidth;
            }
        }

        // drawing
        if (this.viewModel != null) {


            // A current segment is drawn after the finished ones, starting at the
            // allPartitionsWidth they left behind.
            if (this.viewModel.hasUnValidVideo()) {

                // The blink stops and its listener is removed, so the last finished segment is
                // drawn opaque while recording is shown.
                if (this.valueAnimator != null && this.valueAnimator.isRunning()) {
                    this.valueAnimator.cancel();
                    this.valueAnimator.removeUpdateListener(this);
                }
                this.lastPartitionAlpha = 255;

                // Uses the overload taking a duration, currentMilliSeconds, rather than a segment
                // index.
                int partitionWidth = this.viewModel.getPartitionWidth(this.currentMilliSeconds, this.getMaxMilliSeconds());

                int currentColor;
                if (this.getColorType() == 0) {
                    // Colours the current segment as the last entry of the full video list,
                    // counting unvalid videos.
                    currentColor = this.viewModel.getPartitionColorBySpeedPosition(this.getStartColor(), this.getEndColor(), this.getPartitionCount(), this.viewModel.getAllVideoListSize() - 1);
                } else {
                    currentColor = this.viewModel.getPartitionColorBySpeedType(this.getStartColor(), this.getMiddleColor(), this.getEndColor(), this.viewModel.getAllVideoListSize() - 1);
                }


                // 被縮小的寬度
                int shouldReducedDividerWidth = this.getHandWidth();
                if (partitionWidth <= shouldReducedDividerWidth) shouldReducedDividerWidth = partitionWidth - 1;
                if (shouldReducedDividerWidth < 0) shouldReducedDividerWidth = 0;
                // The same shrink rule as the dividers applies here, with the hand width in place
                // of the divider width.
                int drawedWidth = allPartitionsWidth + partitionWidth - shouldReducedDividerWidth;


                // 畫彩色長條的顏色

                currentPaint.setAntiAlias(true);
                currentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                currentPaint.setColor(currentColor);
                canvas.drawRect(
                        (float) allPartitionsWidth,
                        (float) this.getPartitionY(),
                        (float) drawedWidth,
                        (float) (this.getPartitionY() + this.getPartitionHeight()),
                        currentPaint
                );

                if (this.usingHand) {
                    currentHandPaint.setAntiAlias(true);
                    currentHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    currentHandPaint.setColor(this.getHandColor());

                    // The hand sits in the pixels reserved at the right end of the current segment
                    // and runs from y 0 to handHeight.
                    canvas.drawRect(
                            (float) drawedWidth,
                            (float) 0,
                            (float) (drawedWidth + shouldReducedDividerWidth),
                            (float) (this.getHandHeight()),
                            currentHandPaint
                    );


                }
            } else {
                // With no current segment, the pulse on the last finished segment is started.
                this.currentMilliSeconds = 0;
                this.allPartitionsWidth = 0;

                if (this.valueAnimator == null || !this.valueAnimator.isRunning()) {
                    // It fades from 255 to 50 over one second and back, forever. A new animator is
                    // built only when none is running, so repeated draws do not stack animators.
                    this.valueAnimator = ValueAnimator.ofInt(255, 50);
                    this.valueAnimator.setDuration(1000);
                    this.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    this.valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    this.valueAnimator.addUpdateListener(this);
                    this.valueAnimator.start();
                }
            }
        }

    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height;
        int measuredWidth;
        try {
            // When the container height is positive, the height ignores the spec and the width
            // takes the spec size. Otherwise the default measurement stands.
            if (getPartitionContainerHeight() <= 0) {

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                height = getPartitionContainerHeight();
                setMeasuredDimension(measuredWidth, height);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces a redraw so segment widths are laid out again for the new size.
        this.invalidate();

    }


    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    /**
     * Changing a height after construction leaves partitionY and partitionContainerHeight as they
     * were. Those must be set separately.
     */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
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

    /**
     * The same applies to the hand height: the derived layout values are not recomputed.
     */
    public void setHandHeight(int handHeight) {
        this.handHeight = handHeight;
    }

    public void setHandWidth(int handWidth) {
        this.handWidth = handWidth;
    }

    public void setMaxSeconds(long maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setMiddleColor(int middleColor) {
        this.middleColor = middleColor;
    }

    public void setPartitionContainerHeight(int partitionContainerHeight) {
        this.partitionContainerHeight = partitionContainerHeight;
    }

    public void setPartitionCount(int partitionCount) {
        this.partitionCount = partitionCount;
    }

    /**
     * The same applies to the bar height: the derived layout values are not recomputed.
     */
    public void setPartitionHeight(int partitionHeight) {
        this.partitionHeight = partitionHeight;
    }

    public void setPartitionY(int partitionY) {
        this.partitionY = partitionY;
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
        // Only the shared observable is heeded. A non-model argument keeps the current model but
        // still triggers a redraw.
        if (observable.equals(PartitionObservable.shared())) {
            if (o != null && o instanceof PartitionModel) {
                this.viewModel = (PartitionModel) o;
            }
            this.invalidate();
        }

    }
}
