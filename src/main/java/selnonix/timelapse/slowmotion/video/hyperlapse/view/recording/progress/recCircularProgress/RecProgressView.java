/*
 * An ImageView that draws its image, then paints a pie wedge over it with a transparent DST_IN
 * paint, which clears the image where the wedge lies. The wedge starts near the top and sweeps
 * clockwise by plusAngle, which setValue derives from a value and max. init sets the software
 * layer, the mask rectangle and the paint. It runs again on every layout, so the mask follows the
 * view's current size.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.recCircularProgress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RecProgressView extends ImageView {

    /**
     * Android arc angles run clockwise from the positive x axis, so 269 is one degree short of
     * straight up.
     */
    public float startAngle = 269;
    public float plusAngle = 0;

    public RectF mask = null;
    public Paint paint = null;
    public Drawable drawable = null;
    public float max = 100;

    public float getMax(){
        return max;
    }

    public RecProgressView(Context context) {
        super(context);
        this.init();
    }

    public final void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setWillNotDraw(false);

        this.drawable = this.getDrawable();

        if (this.drawable != null) {
            this.setImageDrawable(this.drawable);
        }

        // Width and height are 0 during construction, so the mask is empty until onLayout runs
        // init again with real sizes.
        mask = new RectF(0, 0, this.getWidth(), this.getHeight());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        paint.setAntiAlias(true);
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        // useCenter true joins the arc to the center, which makes the cleared area a pie slice
        // rather than a thin band.
        canvas.drawArc(mask, startAngle, plusAngle, true, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.init();
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setValue(float value) {
        // Maps value onto degrees; with max 100, a value of 25 gives 90 degrees, a quarter of the
        // circle.
        this.plusAngle = (value * 360) / this.max;
        this.invalidate();
    }
}
