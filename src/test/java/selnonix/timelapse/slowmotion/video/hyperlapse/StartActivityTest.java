/*
 * Checks where StartActivity sends the user: to MainActivity when no temp.mp4 waits in the app's
 * internal storage, and to PreviewActivity with that file's path when one does.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import selnonix.timelapse.slowmotion.video.hyperlapse.activity.MainActivity;
import selnonix.timelapse.slowmotion.video.hyperlapse.activity.PreviewActivity;
import selnonix.timelapse.slowmotion.video.hyperlapse.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void opensHomeWhenNoClipWaits() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // It also finishes itself, so back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensPreviewOnWaitingClip() throws Exception {
        // createNewFile returns false if the file is already there, so a file left from another
        // run fails this assertion.
        File temp = new File(App.mInternalStorageDir, "temp.mp4");
        assertTrue(temp.createNewFile());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The extra under the key filePath carries the absolute path of the waiting clip.
        assertEquals(temp.getAbsolutePath(), next.getStringExtra("filePath"));
    }
}
