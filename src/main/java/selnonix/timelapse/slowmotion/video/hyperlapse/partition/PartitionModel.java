/*
 * Describes the recorded partitions that partition views observe: counts of valid and all videos,
 * total and timer durations, and helpers that turn a segment's duration or speed into a width, a
 * color or a formatted time string.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.partition;

public interface PartitionModel {
    boolean hasValidVideo();

    boolean hasUnValidVideo();

    int getValidVideoListSize();

    int getAllVideoListSize();

    int getPartitionWidthByDuration(int viewWidth);

    int getPartitionWidth(int index, long duration);

    int getPartitionWidth(long index, long duration);

    int getPartitionColorBySpeedPosition(int speedPosition, int r, int i, int g);

    int getPartitionColorBySpeedType(int speedPosition, int r, int i, int g);

    String getTimeFromMilliSeconds(long proMills, String mode);

    double getDuration();

    double getTimerDuration();
}
