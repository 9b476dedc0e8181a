/*
 * Holds one recorded clip segment: its file path, playback speed and chosen speed slot, durations,
 * and whether it finished. It can only be built from a Parcel, and its constructor reads fields in
 * the same order and types that writeToParcel writes them.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable {
    public String filePath;
    public double speed;
    public int speedPosition;
    public long duration = 0;
    public long timerDuration = 0;
    public boolean complete = false;

    public Video(Parcel in) {
        this.filePath = in.readString();
        this.speed = in.readDouble();
        this.speedPosition = in.readInt();
        this.duration = in.readLong();
        this.timerDuration = in.readLong();
        // complete is stored as a byte, 1 for true, and any non-zero byte reads back as true.
        complete = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeDouble(this.speed);
        dest.writeInt(this.speedPosition);
        dest.writeLong(this.duration);
        dest.writeLong(this.timerDuration);
        dest.writeByte((byte) (complete ? 1:0));
    }

    /**
     * Used by Media's readTypedList to rebuild each segment of its videoList.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
