/*
 * Robolectric tests of the app's custom views: attribute parsing, observing the shared
 * PartitionObservable, cleanup when the screen closes, and RangeSeekBar dragging and state
 * restore. attrs() builds attribute sets in code, Recording acts as a fixed PartitionModel, and
 * Partitions exposes the notify step a recorder makes. Each observable test installs its own
 * Partitions as PartitionObservable._shared before building views, so the views register with it
 * and countObservers can be checked.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.util.Utils;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.PartitionModel;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.PartitionObservable;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.SecPartitionView;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.SizePartitionView;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.RecDotView;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.CircularProgress;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.recCircularProgress.RecCircularProgress;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // Arguments alternate attribute id and string value. An odd count throws
        // ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException, while no
        // arguments give an empty set, so the views fall back to their defaults.
        for (int i = 0; i < pairs.length; i += 2) builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return builder.build();
    }

    @Test
    public void viewsReadTheirAttributes() {
        // Colors are given as #rrggbb and read back with full alpha, so #ff0000 becomes
        // 0xffff0000.
        SecPartitionView sec = new SecPartitionView(activity, attrs(R.attr.pv_partitionCount, "5",
                R.attr.pv_maxSeconds, "30", R.attr.pv_startColor, "#ff0000", R.attr.pv_endColor, "#0000ff",
                R.attr.pv_handColor, "#00ff00", R.attr.pv_colorType, "1"));
        assertEquals(5, sec.getPartitionCount());
        assertEquals(30, sec.getMaxSeconds());
        assertEquals(0xffff0000, sec.getStartColor());
        assertEquals(0xff0000ff, sec.getEndColor());
        assertEquals(0xff00ff00, sec.getHandColor());
        assertEquals(1, sec.getColorType());

        SizePartitionView size = new SizePartitionView(activity, attrs(R.attr.pv_partitionCount, "4",
                R.attr.pv_middleColor, "#123456", R.attr.pv_dividerColor, "#654321"));
        assertEquals(4, size.getPartitionCount());
        assertEquals(0xff123456, size.getMiddleColor());
        assertEquals(0xff654321, size.getDividerColor());

        RecDotView dot = new RecDotView(activity, attrs(R.attr.rd_animateDuration, "700", R.attr.rd_fromAlpha, "0.2",
                R.attr.rd_toAlpha, "0.9"));
        assertEquals(700, dot.getAnimateDuration());
        assertEquals(0.2f, dot.getFromAlpha(), 1e-6);
        assertEquals(0.9f, dot.getToAlpha(), 1e-6);

        CircularProgress progress = new CircularProgress(activity, attrs(R.attr.cp_max, "50", R.attr.cp_duration, "300",
                R.attr.cp_progressColor, "#00ff00", R.attr.cp_internalBaseColor, "#111111"));
        assertEquals(50f, progress.getMax(), 0);
        assertEquals(300, progress.getDuration());
        assertEquals(0xff00ff00, progress.getProgressColor());
        assertEquals(0xff111111, progress.getInternalBaseColor());

        // Drawable attributes are references: @drawable/ic_record resolves to the id
        // R.drawable.ic_record, which backgroundImage then holds.
        RecCircularProgress rec = new RecCircularProgress(activity, attrs(R.attr.rcp_max, "60", R.attr.rcp_min, "5",
                R.attr.rcp_duration, "400", R.attr.rcp_backgroundImage, "@drawable/ic_record", R.attr.rcp_progressImage, "@drawable/ic_record"));
        assertEquals(60f, rec.max, 0);
        assertEquals(5f, rec.min, 0);
        assertEquals(400, rec.duration);
        assertEquals(R.drawable.ic_record, rec.backgroundImage);

        // The progress arc ends at the animation's last value, whichever frame that falls on.
        rec.valueAnimator.setFloatValues(0, 60);
        // Animates from 0 to 60 over 100 ms, and idling a full second lets it finish; 60 against
        // rcp_max 60 gives a full turn of 360 degrees.
        rec.valueAnimator.setDuration(100);
        rec.valueAnimator.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(360f, rec.progressImageView.plusAngle, 0.01f);
    }

    /** A recording of given lengths, as the partition views read it. */
    static class Recording implements PartitionModel {
        /**
         * Clip count: 0 makes hasValidVideo false, which SecondsContainer shows as INVISIBLE.
         */
        final int videos;

        Recording(int videos) {
            this.videos = videos;
        }

        public boolean hasValidVideo() { return videos > 0; }
        public boolean hasUnValidVideo() { return false; }
        public int getValidVideoListSize() { return videos; }
        public int getAllVideoListSize() { return videos; }
        /**
         * Fixed widths keep drawing independent of real durations.
         */
        public int getPartitionWidthByDuration(int viewWidth) { return viewWidth / 2; }
        public int getPartitionWidth(int index, long duration) { return 10; }
        public int getPartitionWidth(long index, long duration) { return 10; }
        public int getPartitionColorBySpeedPosition(int speedPosition, int r, int i, int g) { return r; }
        public int getPartitionColorBySpeedType(int speedPosition, int r, int i, int g) { return r; }
        public String getTimeFromMilliSeconds(long ms, String mode) { return Utils.getTimeFromMilliSeconds(ms, mode); }
        /**
         * 1000 ms and 3000 ms come out as 00:01 and 00:03 in SecondsContainer's calculated and
         * current labels.
         */
        public double getDuration() { return 1000; }
        public double getTimerDuration() { return 3000; }
    }

    /** The shared observable, with the notify call a recorder would make. */
    static class Partitions extends PartitionObservable {
        void publish(Object model) {
            // Marks a change, then passes model to each registered observer; the views keep it as
            // their viewModel.
            setChanged();
            notifyObservers(model);
        }
    }

    @Test
    public void viewsFollowThePartitionObservable() {
        Partitions partitions = new Partitions();
        // Installed before any view is built, so the views register with this instance.
        PartitionObservable._shared = partitions;
        SecPartitionView sec = new SecPartitionView(activity, attrs());
        SizePartitionView size = new SizePartitionView(activity, attrs());
        SecondsContainer seconds = new SecondsContainer(activity, attrs());
        Recording recording = new Recording(2);
        partitions.publish(recording);
        assertSame(recording, sec.viewModel);
        assertSame(recording, size.viewModel);
        assertEquals("00:03", seconds.text_current_seconds.getText().toString());
        assertEquals("00:01", seconds.text_calculated_seconds.getText().toString());
        assertEquals(View.VISIBLE, seconds.getVisibility());

        // An empty recording switches the container to INVISIBLE, not GONE.
        partitions.publish(new Recording(0));
        assertEquals(View.INVISIBLE, seconds.getVisibility());
    }

    @Test
    public void viewsLetGoOfTheObservableWhenTheirScreenCloses() {
        Partitions partitions = new Partitions();
        PartitionObservable._shared = partitions;
        // A controller of its own lets the test drive this screen's lifecycle.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity screen = controller.get();
        LinearLayout root = new LinearLayout(screen);
        SecPartitionView sec = new SecPartitionView(screen, attrs());
        root.addView(sec);
        root.addView(new SizePartitionView(screen, attrs()));
        root.addView(new SecondsContainer(screen, attrs()));
        // The views sit in this activity's content, so closing the activity reaches them.
        screen.setContentView(root);
        partitions.publish(new Recording(2));
        // Drawing after the publish starts the blink animator on the last clip; a 100 by 20 bitmap
        // is enough to draw into.
        sec.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
        assertTrue("the last clip blinks", sec.valueAnimator.isRunning());

        // Pausing, stopping and destroying must leave no observer registered and stop the
        // animator.
        controller.pause().stop().destroy();
        assertEquals(0, partitions.countObservers());
        assertFalse(sec.valueAnimator.isRunning());
    }

    @Test
    public void rangeThumbsDragTogether() {
        RangeSeekBar bar = new RangeSeekBar(activity, attrs());
        // Measured and laid out at 1040 by 100 px, so valueToPixel has a width to map onto.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1040, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1040, 100);
        bar.setLowValue(300);
        // Low 300 and high 500 give a range of 200.
        bar.setHighValue(500);
        List<int[]> finished = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            public void onRangeSeekBarValuesChanged(RangeSeekBar b, int min, int max) {
            }

            public void onRangeSeekBarValuesFinishChanged(RangeSeekBar b, int min, int max) {
                finished.add(new int[]{min, max});
            }
        });
        // x is the pixel for 400, between the two thumbs, and dx is the pixel width of 100 units.
        float x = bar.valueToPixel(400);
        float dx = bar.valueToPixel(100) - bar.valueToPixel(0);
        long t = SystemClock.uptimeMillis();
        // A down between the thumbs, a move half way and an up at a full dx shift the whole range
        // by 100: low goes from 300 to 400, the range stays 200, and the finish listener fires
        // once, on up.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 50, 0));
        assertEquals(400, bar.getLowValue());
        assertEquals(200, bar.getRangeValue());
        assertEquals(1, finished.size());
        assertEquals(400, finished.get(0)[0]);
        assertTrue(bar.getHighValue() <= bar.getMaxValue());

        // Recreated, as on rotation: the moved range comes back once the new bar is laid out.
        RangeSeekBar recreated = new RangeSeekBar(activity, attrs());
        // The saved state moves to a fresh bar that was never measured.
        recreated.onRestoreInstanceState(bar.onSaveInstanceState());
        // lowPixel matches the old bar's value only after layout, since both span the same 1040 px
        // width.
        recreated.layout(0, 0, 1040, 100);
        assertEquals(400, recreated.getLowValue());
        assertEquals(bar.valueToPixel(400), recreated.lowPixel, 0.01f);
        assertEquals(bar.getHighValue(), recreated.getHighValue());
    }
}
