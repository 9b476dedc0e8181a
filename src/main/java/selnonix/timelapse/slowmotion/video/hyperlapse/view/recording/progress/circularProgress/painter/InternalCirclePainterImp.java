/*
 * Sets up a stroke-only, anti-aliased paint in one colour and, on each size change, the bounding
 * oval of the ring, inset so the whole stroke stays inside the view.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The full base ring under the progress arc: a plain stroke in one colour.
 */
public class InternalCirclePainterImp implements InternalCirclePainter {

    public int color;

    public float startAngle = 270;
    public float finishAngle = 360;

    public RectF internalCircle;
    public int internalStrokeWidth;
    public Paint internalCirclePaint;

    public int width, height;
    public float padding;

    public InternalCirclePainterImp(int color, int internalStrokeWidth) {
        this.color = color;
        this.internalStrokeWidth = internalStrokeWidth;

        internalCirclePaint = new Paint();
        internalCirclePaint.setAntiAlias(true);
        internalCirclePaint.setStrokeWidth(this.internalStrokeWidth);
        internalCirclePaint.setStyle(Paint.Style.STROKE);
        internalCirclePaint.setColor(this.color);
    }

    /**
     * Takes height before width, like ProgressPainterImp.
     */
    public void onSizeChanged(int h, int w) {
        this.width = w;
        this.height = h;
        // A new rectangle is made on every size change rather than reused.
        internalCircle = new RectF();
        // Inset by half the stroke because a stroke is centred on its path: a 10-pixel stroke in a
        // 200 by 200 view gives the oval 5,5 to 195,195.
        padding = 0.5f * internalStrokeWidth;
        internalCircle.set(padding, padding, width - padding, height - padding);
    }
}
