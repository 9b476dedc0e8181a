/*
 * Lazily creates one process-wide Observable through which partition changes reach observers such
 * as AbsPartitionContainer; observers compare the sender against shared(), so only this instance
 * is recognised.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.partition;

import java.util.Observable;

public class PartitionObservable extends Observable {
    public static PartitionObservable _shared = null;

    public static PartitionObservable shared() {
        if (_shared == null) {
            _shared = new PartitionObservable();
        }
        return _shared;
    }
}
