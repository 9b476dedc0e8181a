/*
 * Drives EditActivity under Robolectric with real clips from TestSupport and checks what the Done,
 * Advance, Apply and Cancel controls lead to. Each test opens the activity on a clip URI through
 * edit and picks a speed with the pager or the advance slider. It then waits in awaitPreview until
 * PreviewActivity is launched and reads the encoded mOutputFile. Durations are checked against
 * windows around the expected length, not exact values.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.CancelDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Shortcut for tests that need only the activity: it wraps the file in a file URI and goes
     * through the URI overload.
     */
    private static EditActivity edit(File clip) {
        return edit(Uri.fromFile(clip)).get();
    }

    /**
     * Builds the activity with the URI as intent data and runs setup, which takes it through
     * create, start and resume. The controller is returned so a test can drive the lifecycle
     * further, as the store round trip does.
     */
    private static ActivityController<EditActivity> edit(Uri uri) {
        return Robolectric.buildActivity(EditActivity.class, new Intent(App.instance, EditActivity.class).setData(uri)).setup();
    }

    /**
     * The file is named by width only, so two calls with the same width write the same path. The
     * trailing 4 is the clip length in seconds that the duration checks assume.
     */
    private static File clip(int width, int height) throws Exception {
        return TestSupport.makeClip(new File(App.mStorageDir, "clip_" + width + ".mp4"), width, height, 4);
    }

    /**
     * Polls for up to 60000 ms because the launch comes only once the output is ready. peek leaves
     * the intent queued so the following get can consume and check it. The filePath extra must
     * equal mOutputFile, which callers then read.
     */
    private static Intent awaitPreview(EditActivity activity) throws InterruptedException {
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 60000);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(activity.mOutputFile.getAbsolutePath(), preview.getStringExtra("filePath"));
        return preview;
    }

    /** Done on a 4 s clip at 2X: the preview gets about half of it. */
    private static void doneHalvesTheClip(EditActivity activity) throws Exception {
        activity.findViewById(R.id.btn_done).performClick();
        awaitPreview(activity);
        // At 2X, 4000 ms should give about 2000 ms; the window allows 300 ms below and 400 ms
        // above that.
        long ms = TestSupport.durationMillis(activity.mOutputFile);
        assertTrue("about half of 4 s: " + ms, ms > 1700 && ms < 2400);
    }

    @Test
    public void oddWidthIsScaledOnceThenEncodedAtTheShownSpeed() throws Exception {
        // 854 is the width under test; once pre-scaled, the convert file is expected to be 1280
        // wide.
        ActivityController<EditActivity> controller = edit(Uri.fromFile(clip(854, 480)));
        EditActivity activity = controller.get();
        assertEquals(4, activity.mIntVideoTotalTime);
        // mStrVideoPath switches to the convert file once pre-scaling is done, so waiting on this
        // equality waits for the scale to finish.
        TestSupport.idleUntil(() -> activity.mStrVideoPath.equals(activity.mConvertFile.getPath()), 60000);
        assertEquals("1280", TestSupport.widthOf(activity.mConvertFile));

        // To the store for the custom speed, and back: the scaled clip is still the one edited.
        activity.mBtnAdvance.performClick();
        activity.mDsbSpeed.setProgress(5);
        activity.mBtnAdvanceApply.performClick();
        ((CancelDialog) ShadowDialog.getLatestDialog()).mBtnOk.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing through restart and resume replays the return from the store. The asserts after
        // it check that no second pre-scale starts and the scaled file is kept.
        controller.pause().stop().restart().resume();
        assertEquals(activity.mConvertFile.getPath(), activity.mStrVideoPath);
        assertTrue(activity.mConvertFile.exists());
        assertFalse("no second pre-scale", activity.mProgressBar.isShowing());

        // Pager item 3 is the 2X preset, so Done encodes at 2X, not at the 2.5 left on the locked
        // slider.
        assertEquals(3, activity.mSpeedPager.getCurrentItem());
        doneHalvesTheClip(activity);
    }

    @Test
    public void clipWithoutSoundIsEncoded() throws Exception {
        // The trailing arguments ask for an mpeg4 video stream and, with -an, no audio track, so
        // the encode must cope with a clip that has no sound.
        EditActivity activity = edit(TestSupport.makeClip(new File(App.mStorageDir, "silent.mp4"), 1280, 720, 4, "-c:v", "mpeg4", "-an"));
        activity.mSpeedPager.setCurrentItem(3, false);
        doneHalvesTheClip(activity);
    }

    @Test
    public void downloadsAndStorageDocumentsGiveTheirPaths() throws Exception {
        // Placed under Download so the storage document ID primary:Download/clip.mp4 names this
        // same file.
        File clip = TestSupport.makeClip(new File(Environment.getExternalStorageDirectory(), "Download/clip.mp4"), 1280, 720, 2);
        String downloads = "com.android.providers.downloads.documents", storage = "com.android.externalstorage.documents";
        // Registering each authority as a handler of PROVIDER_INTERFACE lets
        // DocumentsContract.isDocumentUri accept URIs built on it.
        for (String authority : new String[]{downloads, storage}) {
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = authority;
            shadowOf(App.instance.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        }
        // A downloads ID with the raw: prefix carries the absolute path after it, while
        // primary:Download/clip.mp4 is relative to external storage. Both must resolve to
        // clip.getPath().
        assertEquals(clip.getPath(), edit(DocumentsContract.buildDocumentUri(downloads, "raw:" + clip.getPath())).get().mStrVideoPath);
        assertEquals(clip.getPath(), edit(DocumentsContract.buildDocumentUri(storage, "primary:Download/clip.mp4")).get().mStrVideoPath);
    }

    @Test
    public void presetSpeedIsEncodedByDone() throws Exception {
        EditActivity activity = edit(clip(1280, 720));
        activity.mSpeedPager.setCurrentItem(3, false);
        // Item 3 maps to a speed of 2.
        assertEquals(2f, activity.mFSpeed, 0f);
        // The indicator follows its pager: only the chosen tab shows its title.
        assertEquals(View.VISIBLE, activity.mSpeedIndicator.listSpeedText.get(3).getVisibility());
        assertEquals(View.GONE, activity.mSpeedIndicator.listSpeedText.get(2).getVisibility());
        // The 4 s clip is shown as 00:04; divided by 2 it gives 00:02 as the resulting length.
        assertEquals("00:04", activity.mSecondsContainer.text_current_seconds.getText().toString());
        assertEquals("00:02", activity.mSecondsContainer.text_calculated_seconds.getText().toString());

        doneHalvesTheClip(activity);
    }

    @Test
    public void failedEncodeClosesItsProgress() throws Exception {
        File clip = clip(1280, 720);
        EditActivity activity = edit(clip);
        activity.mSpeedPager.setCurrentItem(3, false);
        // Deleting the source after the activity has loaded it makes the encode fail.
        assertTrue(clip.delete());
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.mProgressBar.isShowing());
        TestSupport.idleUntil(() -> !activity.mProgressBar.isShowing(), 20000);
        // getNextStartedActivity returns null here, so no preview was launched after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void normalSpeedIsCopied() throws Exception {
        File clip = clip(1280, 720);
        EditActivity activity = edit(clip);
        // Item 2 is speed 1, which is expected to copy the file byte for byte instead of encoding
        // it.
        activity.mSpeedPager.setCurrentItem(2, false);
        assertEquals(1f, activity.mFSpeed, 0f);
        activity.findViewById(R.id.btn_done).performClick();
        awaitPreview(activity);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(activity.mOutputFile.toPath()));
    }

    @Test
    public void customSpeedIsLockedForFreeUsers() throws Exception {
        EditActivity activity = edit(clip(1280, 720));
        activity.mBtnAdvance.performClick();
        assertEquals(View.VISIBLE, activity.mRlAdvance.getVisibility());
        // 32.0 labels the right end of the slider in fast mode; progress 5 reads as 2.50.
        assertEquals("32.0", activity.mTvSpeedRight.getText().toString());
        activity.mDsbSpeed.setProgress(5);
        assertEquals("2.50", activity.mTvSpeedDisp.getText().toString());

        activity.mBtnAdvanceApply.performClick();
        CancelDialog buy = (CancelDialog) ShadowDialog.getLatestDialog();
        assertEquals("THIS FEATURE IS LOCKED", buy.mTitleView.getText().toString());
        buy.mBtnOk.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Owning the unlock SKU lets the same Apply encode directly. 4000 ms at 2.5x gives 1600
        // ms, checked within 1300 to 1900.
        Device.getInstance().setPreferenceForSku("sku_unlock_custom_speed", true);
        activity.mBtnAdvanceApply.performClick();
        awaitPreview(activity);
        long ms = TestSupport.durationMillis(activity.mOutputFile);
        assertTrue("4 s at 2.5x: " + ms, ms > 1300 && ms < 1900);
    }

    @Test
    public void slowModeAndTooShortOutput() throws Exception {
        EditActivity activity = edit(clip(1280, 720));
        activity.mBtnAdvance.performClick();
        // The mode toggle sets mSpeedModeFlag to 1. In that mode the slider runs from 0.5 at
        // progress 0 to 1 at progress 100.
        activity.findViewById(R.id.imgv_speed_mode).performClick();
        assertEquals(1, activity.mSpeedModeFlag);
        assertEquals("0.5", activity.mTvSpeedLeft.getText().toString());
        activity.mDsbSpeed.setProgress(0);
        assertEquals(0.5f, activity.mFSpeed, 0f);
        activity.mDsbSpeed.setProgress(100);
        assertEquals(1f, activity.mFSpeed, 0f);

        // Back in fast mode, progress 10 gives 5x. 4 s at 5x is 0.8 s, and Apply answers with the
        // too-short dialog instead of encoding.
        activity.findViewById(R.id.imgv_speed_mode).performClick();
        activity.mDsbSpeed.setProgress(10);
        assertEquals(5f, activity.mFSpeed, 0f);
        activity.mBtnAdvanceApply.performClick();
        CancelDialog dialog = (CancelDialog) ShadowDialog.getLatestDialog();
        assertEquals("Output video is too short", dialog.mTitleView.getText().toString());

        // Closing the advance panel hides it and brings back the cancel and done row.
        activity.mBtnAdvanceClose.performClick();
        assertEquals(View.VISIBLE, activity.mRlCancelDone.getVisibility());
        assertEquals(View.GONE, activity.mRlAdvance.getVisibility());
    }

    @Test
    public void cancelAsksThenGoesHome() throws Exception {
        EditActivity activity = edit(clip(1280, 720));
        // Cancel asks first; OK on the dialog returns to MainActivity.
        activity.findViewById(R.id.btn_cancel).performClick();
        CancelDialog dialog = (CancelDialog) ShadowDialog.getLatestDialog();
        assertEquals("CANCEL EDITING?", dialog.mTitleView.getText().toString());
        dialog.mBtnOk.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
