package selnonix.timelapse.slowmotion.video.hyperlapse.renderer;

/**
 * An offscreen GL frame buffer; HyperFilter only declares a field of this type and nothing makes one.
 */
public class RenderBuffer {
}
