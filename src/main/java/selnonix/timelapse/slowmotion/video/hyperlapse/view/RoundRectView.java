/*
 * Draws one filled, anti-aliased rounded square whose position, box, corner radius and color are
 * all set from outside, in this program by RoundRectIndicator. The setters only store values, so
 * callers must invalidate for a change to show.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundRectView extends View {
    public Paint paint;
    /**
     * Holds the last value passed to setRrColor; setIndicatorColor changes only the paint, so
     * getIndicatorColor and getRrColor can differ.
     */
    public int rrColor;
    public float rrX = 0;
    public float rrY = 0;
    public float radius = 0;
    /**
     * Box that the square is centered in; only rrHeight sets the side.
     */
    public float rrWidth = 0;
    public float rrHeight = 0;

    public RoundRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public RoundRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public int getIndicatorColor() {
        return paint.getColor();
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getRrColor() {
        return rrColor;
    }

    public void setRrColor(int rrColor) {
        this.rrColor = rrColor;
        paint.setColor(rrColor);
    }

    public float getRrHeight() {
        return rrHeight;
    }

    public float getRrWidth() {
        return rrWidth;
    }

    public float getRrX() {
        return rrX;
    }

    public void setRrX(float rrX) {
        this.rrX = rrX;
    }

    public float getRrY() {
        return rrY;
    }

    public void setRrY(float rrY) {
        this.rrY = rrY;
    }

    /**
     * Creates the paint that onDraw and the color setters use, so it must run before them.
     */
    public final void init() {
        setAlpha(1);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A square of side rrHeight, centered horizontally within rrWidth.
        canvas.drawRoundRect(new RectF(
                getRrX() + ((getRrWidth() - getRrHeight()) / 2),
                getRrY(),
                getRrX() + ((getRrWidth() - getRrHeight()) / 2) + getRrHeight(),
                getRrY() + getRrHeight())
                , getRadius() / 2, getRadius() / 2, paint);

        super.onDraw(canvas);
    }
}
