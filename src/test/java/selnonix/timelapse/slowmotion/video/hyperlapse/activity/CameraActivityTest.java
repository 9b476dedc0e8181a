/*
 * Runs CameraActivity against Robolectric's camera service with two added cameras, using
 * DeviceSurfaceView and DeviceCamera so the GL surface has a Surface and sessions call back on the
 * main looper. Tests wait with idleUntil for the render thread and camera callbacks, then check
 * recording and its timer, the free limit from remote config, purchases stored in Device, the menu
 * buttons, preview failure, permissions, cancelling and the turned time label. setUp resets the
 * failure switch and the app statics first, since both outlive a test.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.Collections;

import selnonix.timelapse.slowmotion.video.hyperlapse.DeviceCamera;
import selnonix.timelapse.slowmotion.video.hyperlapse.DeviceSurfaceView;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.CancelDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSurfaceView.class, DeviceCamera.class})
public class CameraActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        DeviceCamera.failConfigure = false;
        // The camera permission is granted up front; a test that needs it missing denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 has a flash and camera 1 has none; both offer 1920 by 1080 and 1280 by 720
        // outputs in the private format that preview surfaces use.
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(characteristics);
            shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, id.equals("0"));
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080))
                    .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
            shadowOf(manager).addCamera(id, characteristics);
        }
    }

    /** The camera screen once its render thread has made the renderer ready and the preview runs. */
    private CameraActivity openCamera() throws InterruptedException {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A preview session exists only once the camera has opened and its capture session was
        // configured; 5 s bounds the wait.
        TestSupport.idleUntil(() -> activity.mPreviewSession != null, 5000);
        // The GL context flag and the texture id together show the preview feeds the renderer's
        // first texture.
        assertTrue(activity.mRecordableSfView.mHasGLContext.get());
        assertEquals(activity.mCameraRenderer.mTexturesIds[0], activity.mPreviewTexture);
        return activity;
    }

    private static void click(CameraActivity activity, int id) {
        // Buttons are found inside the bottom panel, so an id must belong to a view in it.
        activity.mBottomPanel.findViewById(id).performClick();
    }

    @Test
    public void recordsThenEditsTheFile() throws Exception {
        CameraActivity activity = openCamera();
        assertTrue(activity.mCameraIsOpen);

        // The first tap on the record button starts recording and shows the time label.
        click(activity, R.id.rimgv_record);
        assertTrue(activity.mIsRecording);
        assertEquals(View.VISIBLE, activity.mRtvTime.getVisibility());
        // Waits for a real second of recording, since the timer runs on wall-clock time.
        TestSupport.idleUntil(() -> activity.mRtvTime.getText().toString().equals("00:01"), 5000);
        assertEquals("00:01", activity.mSecondsContainer.text_current_seconds.getText().toString());
        assertEquals("00:00", activity.mSecondsContainer.text_calculated_seconds.getText().toString());
        // The ratio button is locked while recording and enabled again once it stops.
        assertFalse(activity.mBottomPanel.mRimgvRatio.isEnabled());

        click(activity, R.id.rimgv_record);
        assertFalse(activity.mIsRecording);
        // The edit screen is started some time after the stop, so the test waits for it rather
        // than checking at once.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the recorded file as its data Uri.
        assertEquals(Uri.fromFile(activity.mOutputFile), edit.getData());
        assertTrue(activity.mBottomPanel.mRimgvRatio.isEnabled());
    }

    @Test
    public void cameraReopensOnResume() throws Exception {
        // Keeping the controller lets the test pause and resume the same instance; the camera
        // closes on pause and must open again on resume.
        org.robolectric.android.controller.ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        TestSupport.idleUntil(() -> activity.mCameraIsOpen, 5000);
        controller.pause();
        assertFalse(activity.mCameraIsOpen);
        controller.resume();
        TestSupport.idleUntil(() -> activity.mCameraIsOpen, 5000);
    }

    @Test
    public void freeUserStopsAtRecordingTimeWithThePurchasePanel() throws Exception {
        // A recording_time of 1 sets the free limit, so recording stops by itself and the test
        // only waits for that.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("recording_time", "1"));
        CameraActivity activity = openCamera();
        assertEquals(View.VISIBLE, activity.mRimgvPro.getVisibility());
        click(activity, R.id.rimgv_record);
        TestSupport.idleUntil(() -> !activity.mIsRecording, 5000);
        // At the limit the purchase panel shows and the record button stays disabled until the
        // panel is closed.
        assertEquals(View.VISIBLE, activity.mRlPurchaseContainer.getVisibility());
        assertFalse(activity.mBottomPanel.getRecordButton().isEnabled());

        activity.mBtnClosePurchaseDialog.performClick();
        assertEquals(View.GONE, activity.mRlPurchaseContainer.getVisibility());
        assertTrue(activity.mBottomPanel.getRecordButton().isEnabled());
    }

    @Test
    public void unlockedUserHasNoLimitAndNoProMark() throws Exception {
        // With the unlock-all purchase stored, the limit read is -1 and the pro mark is hidden,
        // even though remote config says 1.
        Device.getInstance().setPreferenceForSku("sku_unlock_all", true);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("recording_time", "1"));
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(-1, activity.mIntRecordingTime);
        assertEquals(View.GONE, activity.mRimgvPro.getVisibility());
    }

    @Test
    public void menuButtonsDoWhatTheySay() throws Exception {
        CameraActivity activity = openCamera();

        click(activity, R.id.rimgv_flash);
        assertTrue(activity.mBFlashOn);

        // The audio permission is granted before the mic tap; without it the tap shows a dialog
        // instead, as micWithoutPermissionSendsToSettings checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        boolean audio = activity.mBRecordAudio;
        click(activity, R.id.rimgv_mic);
        // The toggle reaches both the surface view and the stored preference record_audio_pref.
        assertEquals(!audio, activity.mRecordableSfView.mBRecordAudio);
        assertEquals(!audio, activity.mPref.getBoolean("record_audio_pref", audio));

        // 16:9 is the default; switching to 4:3 sets the camera view's width-over-height ratio to
        // 0.75 and reopens the camera, hence the wait.
        assertTrue(activity.mBIsRatio169);
        click(activity, R.id.rimgv_ratio);
        assertFalse(activity.mBIsRatio169);
        assertEquals(0.75f, activity.mCameraView.mAspectRatio, 0f);
        TestSupport.idleUntil(() -> activity.mCameraIsOpen, 5000);

        click(activity, R.id.rimgv_switch_camera);
        // Switching picks camera 1, which setUp gave no flash, so the next flash tap leaves the
        // flash off.
        assertEquals(1, activity.mCameraToUse);
        TestSupport.idleUntil(() -> activity.mCameraIsOpen, 5000);
        click(activity, R.id.rimgv_flash);
        assertFalse("camera 1 has no flash", activity.mBFlashOn);

        activity.onShowProView(activity.mRimgvPro);
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Both views end up a quarter turn counter-clockwise: the label stores 90 and draws at
        // -90, the mic button stores (360 - 90) % 360 = 270 and rotates by -90.
        activity.mOrientationEventListener.onOrientationChanged(90);
        assertEquals(90, activity.mRtvTime.mTargetDegree);
        assertEquals(270f, activity.mBottomPanel.mRimgvMic.mTargetDegree, 0f);
    }

    @Test
    public void tapsAfterThePreviewFailedToStartAreKept() throws Exception {
        // Session configuration fails, so the camera opens but no preview session forms.
        DeviceCamera.failConfigure = true;
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TestSupport.idleUntil(() -> activity.mCameraIsOpen, 5000);
        assertNull("no preview session", activity.mPreviewSession);
        // The flash tap is still taken and kept without a session.
        click(activity, R.id.rimgv_flash);
        assertTrue(activity.mBFlashOn);
        // With configuration allowed again, the ratio tap reopens the camera and this time a
        // session forms.
        DeviceCamera.failConfigure = false;
        click(activity, R.id.rimgv_ratio);
        click(activity, R.id.rimgv_switch_camera); // while the camera reopens: ignored
        TestSupport.idleUntil(() -> activity.mPreviewSession != null, 5000);
        // Camera 0 is still in use because the switch tap came while the camera was reopening.
        assertEquals(0, activity.mCameraToUse);

        // One tap on the preview turns the flash off, and the button shows it.
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a single tap.
        activity.mRecordableSfView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.mRecordableSfView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(activity.mBFlashOn);
        // The flash button's drawable is checked by the resource it was made from.
        assertEquals(R.drawable.ic_flash_off, shadowOf(activity.mBottomPanel.mRimgvFlash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraOpensOnceItsPermissionComes() throws Exception {
        // The camera permission is denied at start so the first open cannot happen; the test then
        // grants it and calls onRendererReady itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A full second of idling shows the camera does not open on its own while denied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.mCameraIsOpen);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRendererReady();
        TestSupport.idleUntil(() -> activity.mCameraIsOpen, 5000);
    }

    @Test
    public void previewSizeFollowsTheViewsLongSide() {
        Size[] sizes = {new Size(960, 540), new Size(1280, 720), new Size(1920, 1080)};
        // For a view 1080 wide and 1920 tall, the long side 1920 picks the 1920 by 1080 size; it
        // is called on an activity that is constructed but never set up.
        assertEquals(new Size(1920, 1080), new CameraActivity().getOptimalPreviewSize(sizes, 1080, 1920));
    }

    @Test
    public void micWithoutPermissionSendsToSettings() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        click(activity, R.id.rimgv_mic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows and audio recording stays off.
        assertFalse(activity.mBRecordAudio);
    }

    @Test
    public void cancelAsksThenGoesHome() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The cancel handler is called directly with the cancel button as its view.
        activity.onBtnCancel(activity.mRimgvCancel);
        CancelDialog dialog = (CancelDialog) ShadowDialog.getLatestDialog();
        assertEquals("CANCEL RECORDING?", dialog.mTitleView.getText().toString());
        dialog.mBtnOk.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP must be set on the home intent, so activities above MainActivity are removed
        // from the task.
        assertNotEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingWhileRecordingOpensNothingAfterwards() throws Exception {
        // With a 1 s limit, the recording would reach its end after the user has already left.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("recording_time", "1"));
        CameraActivity activity = openCamera();
        click(activity, R.id.rimgv_record);
        // Back while recording opens the same cancel dialog; confirming it goes home.
        activity.onBackPressed();
        ((CancelDialog) ShadowDialog.getLatestDialog()).mBtnOk.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Sleeping past the limit and idling gives any late timer or callback the chance to start
        // another screen; none may.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.mIsRecording);
    }

    @Test
    public void adFreeUserGetsTheEditScreenWithNoAd() throws Exception {
        // The ad-free purchase is stored and the activity's interstitial swapped for one that only
        // records a load, so the check sees whether an ad was asked for.
        Device.getInstance().setPreferenceForSku("sku_unlock_ads", true);
        CameraActivity activity = openCamera();
        boolean[] adRequested = {false};
        activity.mPopupAdsGG = new InterstitialAd(activity) {
            @Override
            public void loadAd(AdRequest request) {
                adRequested[0] = true;
            }
        };
        // Two taps record a short clip and stop it.
        click(activity, R.id.rimgv_record);
        click(activity, R.id.rimgv_record);
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(adRequested[0]);
    }

    /** Pixels that the label's text covers when drawn alone. */
    private static int textPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Any pixel that is not fully transparent counts, so the total measures how much
                // text survives clipping.
                if (bitmap.getPixel(x, y) != 0) count++;
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turnedTimeShowsItsWholeText() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The label is hidden until recording, so it is made visible to be drawn.
        activity.mRtvTime.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        int upright = textPixels(activity.mRtvTime);
        assertTrue(upright > 0);

        activity.mOrientationEventListener.onOrientationChanged(90);
        // Half a second is longer than 90 degrees take at the label's 270 degrees per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        textPixels(activity.mRtvTime); // a draw after the turn's end time sets the degree
        assertEquals(90, activity.mRtvTime.mCurrentDegree);
        int turned = textPixels(activity.mRtvTime);
        // Turned, the text must keep at least 90% of its upright pixels; the square size from
        // onMeasure is what keeps it from being clipped.
        assertTrue(upright + " upright, " + turned + " turned", turned > upright * 9 / 10);
    }
}
