/*
 * Empty interface with no methods, so it serves only as a type.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter;

public interface InternalCirclePainter {
}
