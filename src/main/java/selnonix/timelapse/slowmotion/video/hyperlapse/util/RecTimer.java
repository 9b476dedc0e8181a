/*
 * Turns wall-clock time since a start into recorded time, scaled by a speed and shifted by an
 * offset, and hands ticks and a single finish to a listener, the ticks from the Timer's thread.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Recording clock. A RecTimerTask scheduled on timer tells the listener the recorded time on each
 * run; once canceled is set it stops and tells the listener it finished.
 */
public class RecTimer {
    public RecTimerListener listener;
    public volatile boolean canceled = false;
    public volatile boolean finished = false;
    public RecTimerTask task;
    public Timer timer;

    /** Stops the task and the timer; notify tells the listener the recording finished. */
    public void cancelTask(boolean notify) {
        if (task != null) task.cancel();
        if (timer != null) timer.cancel();
        // Read before task is cleared, so the finish carries the time reached at the moment of
        // cancelling; with no task it reports 0.
        long time = task == null ? 0L : task.recordedTime();
        task = null;
        timer = null;
        // finished guards the listener: a second cancel, from the task or a caller, reports
        // nothing more.
        if (notify && !finished) {
            finished = true;
            if (listener != null) listener.onRecTimerFinished(time);
        }
    }

    public class RecTimerTask extends TimerTask {
        public final double speed;
        public final long offset;
        public final long startMillis;

        public RecTimerTask(double speed, long offset, long startMillis) {
            this.speed = speed;
            this.offset = offset;
            this.startMillis = startMillis;
        }

        /** Milliseconds recorded so far: the offset plus the elapsed time at this speed. */
        public long recordedTime() {
            // With speed 2, offset 1000 and 3000 ms elapsed, this gives 1000 + 6000 = 7000 ms.
            return offset + (long) ((System.currentTimeMillis() - startMillis) * speed);
        }

        @Override
        public void run() {
            if (canceled) {
                // Only the current task ends the recording; a stale task left from an earlier run
                // just cancels itself without telling the listener.
                if (task == this) cancelTask(true);
                else cancel();
                return;
            }
            if (listener != null) listener.onRecTimerTick(recordedTime());
        }
    }

    public interface RecTimerListener {
        void onRecTimerTick(long recordedMillis);

        void onRecTimerFinished(long recordedMillis);
    }
}
