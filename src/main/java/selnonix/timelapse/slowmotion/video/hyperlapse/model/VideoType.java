/*
 * Names the three kinds of media the app handles, carried in Media.videoType.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.model;

public enum VideoType {
    SLOW_MOTION,
    RECORD,
    TIME_LAPSE
}
