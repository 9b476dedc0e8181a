/*
 * Describes one media item to be processed: source and output paths, a watermark path, its type, a
 * slow-motion window in milliseconds with a speed ratio, and a list of recorded Video segments. It
 * is Parcelable so it can pass between Android components. writeToParcel and the Parcel
 * constructor must write and read fields in exactly the same order and types, or every later field
 * decodes wrongly.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Media implements Parcelable {

    public String id;
    public String data;
    public String name;
    public String waterMarkPath;
    public String outputPath;
    public boolean checkedState;
    public VideoType videoType;
    public int startSlowTimeMills = 0;
    public int endSlowTimeMills = 0;
    public int speedRatio = 1;
    /**
     * Initialised at declaration so the list already exists when the Parcel constructor body runs
     * readTypedList into it.
     */
    public List<Video> videoList = new ArrayList<>();

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(data);
        dest.writeString(name);
        dest.writeString(waterMarkPath);
        dest.writeString(outputPath);
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (checkedState ? 1 : 0));
        // The enum goes through Java serialization, so a null videoType is written and read back
        // as null.
        dest.writeSerializable(videoType);
        dest.writeInt(startSlowTimeMills);
        dest.writeInt(endSlowTimeMills);
        dest.writeInt(speedRatio);
        dest.writeTypedList(videoList);
    }

    public Media() {
    }

    public Media(Parcel in) {
        id = in.readString();
        data = in.readString();
        name = in.readString();
        waterMarkPath = in.readString();
        outputPath = in.readString();
        checkedState = in.readByte() != 0;
        videoType = (VideoType) in.readSerializable();
        startSlowTimeMills = in.readInt();
        endSlowTimeMills = in.readInt();
        speedRatio = in.readInt();
        in.readTypedList(videoList, Video.CREATOR);
    }


}
