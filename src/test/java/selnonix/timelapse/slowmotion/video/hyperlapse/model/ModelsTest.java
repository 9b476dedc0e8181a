/*
 * Round-trips a Media holding one Video through a Parcel and checks that each field comes back,
 * with the unset data field staying null. video() builds its Video by writing raw values in the
 * order Video.CREATOR reads them, so that order must follow Video's parcel format.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private static Video video(String path, double speed) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(path);
        parcel.writeDouble(speed);
        parcel.writeInt(3);
        parcel.writeLong(4000L);
        parcel.writeLong(1000L);
        // Read back as complete, so 1 gives true.
        parcel.writeByte((byte) 1);
        // Rewinds to the start; without it, createFromParcel would read past the written data.
        parcel.setDataPosition(0);
        return Video.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void mediaAndItsVideosSurviveAParcel() {
        Media media = new Media();
        media.id = "7";
        media.name = "clip";
        media.checkedState = true;
        media.videoType = VideoType.TIME_LAPSE;
        media.speedRatio = 4;
        media.videoList.add(video("/a.mp4", 2.5));

        Parcel parcel = Parcel.obtain();
        media.writeToParcel(parcel, 0);
        // The same rewind, before the copy is read back.
        parcel.setDataPosition(0);
        Media copy = Media.CREATOR.createFromParcel(parcel);

        assertEquals("7", copy.id);
        assertNull(copy.data);
        assertTrue(copy.checkedState);
        assertEquals(VideoType.TIME_LAPSE, copy.videoType);
        assertEquals(4, copy.speedRatio);
        Video v = copy.videoList.get(0);
        assertEquals("/a.mp4", v.filePath);
        assertEquals(2.5, v.speed, 0);
        assertEquals(3, v.speedPosition);
        assertEquals(4000L, v.duration);
        assertEquals(1000L, v.timerDuration);
        assertTrue(v.complete);
    }
}
