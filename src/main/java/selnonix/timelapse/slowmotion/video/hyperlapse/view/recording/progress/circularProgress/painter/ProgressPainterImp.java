/*
 * Prepares an anti-aliased, dashed stroke paint and, once sizes are known, the rectangle that a
 * stroke of that width fits inside. The constructor builds the paint a single time from the color,
 * stroke width and eraser flag. In eraser mode the paint removes pixels instead of adding color.
 * progressCircle stays null until onSizeChanged runs, so that call must come before the rectangle
 * is used.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ProgressPainterImp implements ProgressPainter {

    public int color = Color.RED;

    public float startAngle = 270;
    public float plusAngle = 0;

    public RectF progressCircle;
    public int internalStrokeWidth = 48;
    public Paint progressPaint;

    public int dashWidth = 4;
    public int dashSpace = 8;
    public boolean eraser = false;

    public int width, height;
    public float max;
    public float padding;

    public ProgressPainterImp(int color, float startAngle, float max, int internalStrokeWidth, boolean eraser) {
        this.color = color;
        this.max = max;
        this.internalStrokeWidth = internalStrokeWidth;
        this.eraser = eraser;

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(this.internalStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        // CLEAR wipes the destination under each dash, so an eraser painter cuts dashed gaps into
        // whatever was drawn before it.
        if (this.eraser) {
            progressPaint.setColor(Color.TRANSPARENT);
            progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            progressPaint.setColor(this.color);
            progressPaint.setXfermode(null);
        }

        // The dash lengths are read here only, so changing dashWidth or dashSpace later does not
        // alter this paint.
        progressPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashSpace}, 0));
    }

    /**
     * Takes height before width, the reverse of the usual order.
     */
    public void onSizeChanged(int h, int w) {
        this.width = w;
        this.height = h;
        progressCircle = new RectF();
        // A stroke is centered on its path, so insetting by half its width keeps it inside the
        // view; width 48 on a 200x200 view gives padding 24 and a rectangle from 24 to 176.
        padding = 0.5f * internalStrokeWidth;
        progressCircle.set(padding, padding, width - padding, height - padding);
    }
}
