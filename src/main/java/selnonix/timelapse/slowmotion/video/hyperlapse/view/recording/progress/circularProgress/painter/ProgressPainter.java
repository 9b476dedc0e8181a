/*
 * Empty interface declaring no methods, which ProgressPainterImp implements as a bare type.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.circularProgress.painter;

public interface ProgressPainter {
}
