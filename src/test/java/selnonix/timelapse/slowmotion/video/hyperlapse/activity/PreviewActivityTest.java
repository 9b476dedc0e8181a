/*
 * Checks how PreviewActivity saves. A short clip is copied into App.mStorageDir under a
 * hyperlapse_ name, a long one is trimmed to 10 s, and the temp file in App.mInternalStorageDir is
 * then removed. Failures are forced by deleting the clip after the activity opens. The tests then
 * watch the progress dialog, the error dialog and whether ShareActivity starts. The cancel and
 * back controls are checked for their warning before leaving.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.CancelDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // Set by the home screen in an earlier run, and kept.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    private static PreviewActivity preview(File clip) {
        // Both extras are strings: filePath is the clip the activity previews and saves.
        Intent intent = new Intent(App.instance, PreviewActivity.class)
                .putExtra("filePath", clip.getAbsolutePath()).putExtra("parent_activity", "0");
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** Saves and returns the file that Share opens on. */
    private static File save(PreviewActivity activity) throws InterruptedException {
        activity.findViewById(R.id.rl_save).performClick();
        // The Share launch can come well after the click, so the test polls for up to 60000 ms.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("filePath"));
        // The saved copy must sit directly in App.mStorageDir and carry the hyperlapse_ prefix.
        assertEquals(App.mStorageDir, saved.getParentFile());
        assertTrue(saved.getName().startsWith("hyperlapse_"));
        return saved;
    }

    @Test
    public void shortClipIsCopiedIntoTheGallery() throws Exception {
        File clip = TestSupport.makeClip(new File(App.mInternalStorageDir, "temp.mp4"), 320, 240, 3);
        byte[] bytes = Files.readAllBytes(clip.toPath());
        PreviewActivity activity = preview(clip);
        File saved = save(activity);
        // A 3 s clip is under the limit, so the saved file is byte-identical to the temp clip.
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        assertFalse("the temp file is gone", clip.exists());

        // Back from Share, save again: a device's retriever refuses the deleted file, and nothing happens.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(clip.getAbsolutePath()), new IllegalArgumentException());
        activity.findViewById(R.id.rl_save).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void freeUsersLongClipIsTrimmedToTheLimit() throws Exception {
        // h264 with B-frames: the trim keeps the opening keyframe, so the video lasts the whole limit.
        File clip = TestSupport.makeClip(new File(App.mInternalStorageDir, "temp.mp4"), 320, 240, 14, "-c:v", "libx264", "-c:a", "aac");
        // 14 s is over the free limit. The 9500 to 10600 ms window around 10000 is applied both to
        // the whole file and to the video stream alone.
        File saved = save(preview(clip));
        long ms = TestSupport.durationMillis(saved);
        assertTrue("trimmed to 10 s: " + ms, ms >= 9500 && ms <= 10600);
        ms = TestSupport.videoMillis(saved);
        assertTrue("video for 10 s: " + ms, ms >= 9500 && ms <= 10600);
        assertFalse(clip.exists());
    }

    @Test
    public void failedTrimClosesItsProgress() throws Exception {
        // 14 s sends the save into the trim, and deleting the clip makes that trim fail.
        File clip = TestSupport.makeClip(new File(App.mInternalStorageDir, "temp.mp4"), 320, 240, 14);
        PreviewActivity activity = preview(clip);
        assertTrue(clip.delete());
        activity.findViewById(R.id.rl_save).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is up right after the click. It must close by itself within 20000
        // ms, with no Share launched.
        assertTrue(progress.isShowing());
        TestSupport.idleUntil(() -> !progress.isShowing(), 20000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadableClipShowsTheLoadingError() throws Exception {
        // Unlike the 14 s case, this 2 s clip is not trimmed. Its missing file shows as the
        // LOADING ERROR dialog, and that dialog's OK finishes the activity.
        File clip = TestSupport.makeClip(new File(App.mInternalStorageDir, "temp.mp4"), 320, 240, 2);
        PreviewActivity activity = preview(clip);
        assertTrue(clip.delete());
        activity.findViewById(R.id.rl_save).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CancelDialog, 10000);
        CancelDialog dialog = (CancelDialog) ShadowDialog.getLatestDialog();
        assertEquals("LOADING ERROR", dialog.mTitleView.getText().toString());
        dialog.mBtnOk.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingWithoutSaving() throws Exception {
        File clip = TestSupport.makeClip(new File(App.mInternalStorageDir, "temp.mp4"), 320, 240, 2);
        PreviewActivity activity = preview(clip);
        // Cancel shows a WARNING dialog, and its cancel button keeps the activity open.
        activity.findViewById(R.id.btn_cancel).performClick();
        CancelDialog dialog = (CancelDialog) ShadowDialog.getLatestDialog();
        assertEquals("WARNING", dialog.mTitleView.getText().toString());
        dialog.mBtnCancel.performClick();
        assertFalse(activity.isFinishing());

        // Back shows the same dialog; OK there starts MainActivity and finishes this one.
        activity.onBackPressed();
        ((CancelDialog) ShadowDialog.getLatestDialog()).mBtnOk.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
