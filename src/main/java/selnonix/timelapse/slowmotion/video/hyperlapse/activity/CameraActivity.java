/*
 * Runs a full-screen Camera2 preview whose frames go through a GL renderer into a recordable
 * surface view, and records hyperlapse clips into App.mStorageDir. The camera is opened in a fixed
 * order: onResume builds a CameraRenderer, its onRendererReady calls startCamera, and
 * mStateCallback.onOpened builds the preview request and surface before
 * mCaptureSessionStateCallback.onConfigured starts the repeating request. mCameraOpenCloseLock
 * holds a single permit, taken in startCamera and given back by the first device callback, so
 * opens and closes never overlap. Recording starts a RecTimer whose ticks update the time labels
 * and, for free users, end the clip at a remote-config limit. When the timer reports it has
 * finished, the recorder is stopped and the edit screen opens, sometimes after an interstitial ad.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzalh;
import com.google.android.gms.internal.ads.zzalm;
import com.google.android.gms.internal.ads.zzuu;
import com.google.android.gms.internal.ads.zzvc;
import com.google.android.gms.internal.ads.zzvj;
import com.google.android.gms.internal.ads.zzwp;
import com.google.android.gms.internal.ads.zzxw;
import com.google.android.gms.internal.ads.zzxz;
import com.google.android.gms.internal.ads.zzyb;
import com.google.android.gms.internal.ads.zzyy;
import com.google.android.gms.internal.ads.zzzk;
import com.google.android.gms.internal.ads.zzzz;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.CancelDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.glview.RecordableSfView;
import selnonix.timelapse.slowmotion.video.hyperlapse.menu.BottomPanel;
import selnonix.timelapse.slowmotion.video.hyperlapse.menu.BottomPanelClickListener;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;
import selnonix.timelapse.slowmotion.video.hyperlapse.renderer.CameraRenderer;
import selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol.RotateImageView;
import selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol.RotateLayout;
import selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol.RotateTextView;
import selnonix.timelapse.slowmotion.video.hyperlapse.util.RecTimer;
import selnonix.timelapse.slowmotion.video.hyperlapse.util.Utils;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.AspectRatioFrameLayout;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.SecondsContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the renderer's ready listener, the bottom panel's click target and the recording
 * timer's listener, so all three call back into this one activity.
 */
public class CameraActivity extends Activity implements CameraRenderer.OnRendererReadyListener, BottomPanelClickListener, RecTimer.RecTimerListener {

	@BindView(R.id.tv_guide_try) public TextView mTvGuideTry;

	@BindView(R.id.btn_purchase) public Button mBtnPurchase;

	@BindView(R.id.btn_close_purchase_dialog) public Button mBtnClosePurchaseDialog;

	@BindView(R.id.rl_purchase_container) public RotateLayout mRlPurchaseContainer;

	@BindView(R.id.rimgv_cancel) public RotateImageView mRimgvCancel;

	@BindView(R.id.rtv_time) public RotateTextView mRtvTime;

	@BindView(R.id.camera_view) public AspectRatioFrameLayout mCameraView;

	@BindView(R.id.rimgv_pro) public RotateImageView mRimgvPro;

	@BindView(R.id.surface_view) public RecordableSfView mRecordableSfView;

	@BindView(R.id.bottom_panel) public BottomPanel mBottomPanel;

	@BindView(R.id.seconds_container) public SecondsContainer mSecondsContainer;

	/**
	 * Recording limit in seconds for free users, or -1 for no limit; set by getRecordingTime and
	 * checked in onRecTimerTick only when above zero.
	 */
	public int mIntRecordingTime;

	/**
	 * True selects 16:9 (preview aspect 0.5625), false selects 4:3 (0.75); onCreate reads it from
	 * "ratio_pref", defaulting to true.
	 */
	public boolean mBIsRatio169;

	public InterstitialAd mPopupAdsGG;
	public boolean mCameraIsOpen = false;

	public Device mDevice;

	public static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Index into CameraManager.getCameraIdList(); the switch button toggles it between 0 and 1,
	 * and startCamera resets it to 0 when it is past the end of the list.
	 */
	public int mCameraToUse = 0;

	public boolean mIsRecording = false;

	public CameraRenderer mCameraRenderer;

	public COrientationEventListener mOrientationEventListener;

	/**
	 * Device orientation snapped to 0, 90, 180 or 270 by COrientationEventListener.
	 */
	public int mOrientation;

	public CameraCharacteristics mCharacteristics;

	/**
	 * Last orientation pushed to the rotating controls, so they are only updated when the snapped
	 * value changes.
	 */
	public int mPrevOrientation = 0;

	public int mPreviewTexture = -1; // Main texture id, -1 until the renderer has made it

	public CaptureRequest.Builder mPreviewBuilder;

	public List<Surface> mSurfaces; // App surfaces. Preview

	public CameraCaptureSession mPreviewSession;

	public SurfaceTexture mSurfaceTexture;

	public CameraDevice mCameraDevice;

	/**
	 * Target of the current recording; onDestroy deletes it if it still exists.
	 */
	public File mOutputFile;

	public RecTimer mRecTimer;

	public SharedPreferences mPref;
	public SharedPreferences.Editor mPrefEditor;

	/**
	 * Torch state; onOpened applies it again to each new preview request, so it survives a camera
	 * switch or a ratio change.
	 */
	public boolean mBFlashOn = false;

	/**
	 * Whether the recorder takes sound; stored under "record_audio_pref" and copied into
	 * mRecordableSfView.
	 */
	public boolean mBRecordAudio;

	public FirebaseRemoteConfig mFirebaseRemoteConfig;

	/**
	 * A {@link Semaphore} guarding opening and closing of the camera.
	 */
	public Semaphore mCameraOpenCloseLock = new Semaphore(1);

	/**
	 * Names each clip from the current millisecond clock, e.g. hyperlapse_<millis>.mp4, so each
	 * new recording normally gets a new file.
	 */
	File createOutputFile() {
		return new File(App.mStorageDir, "hyperlapse_" + System.currentTimeMillis() + ".mp4");
	}

	/**
	 * Negative times are ignored. For example, 60000 ms shows "01:00" as recorded and 60000 / 6 =
	 * 10000 ms, i.e. "00:10", as played.
	 */
	void updateSecondsContainer(long time) {
		if (time >= 0L) {
			// Second value is the recorded time sped up six times
			mSecondsContainer.updateView(Utils.getTimeFromMilliSeconds(time, "mm:ss"),
					Utils.getTimeFromMilliSeconds((long) (time / 6.0f), "mm:ss"));
		}
	}

	/**
	 * Blocks until no open is in progress, then stops the repeating request before closing the
	 * device. The permit is given back in finally on every path.
	 */
	public void closeCamera() {
		try {
			mCameraOpenCloseLock.acquire();
			if (mCameraDevice != null) {
				// No session exists before one is configured, or when configuring failed.
				if (mPreviewSession != null) mPreviewSession.stopRepeating();
				mPreviewSession = null;
				mCameraDevice.close();

				mCameraDevice = null;
				mCameraIsOpen = false;
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while trying to lock camera closing.");
		} catch (CameraAccessException e) {
			Log.e(TAG, "Failed to stop repeaing preview request", e);
			// The device is closed all the same, so startCamera opens it again.
			mPreviewSession = null;
			mCameraDevice.close();
			mCameraDevice = null;
			mCameraIsOpen = false;
		} finally {
			mCameraOpenCloseLock.release();
		}
	}

	/**
	 * Picks the size whose long side is closest to the view's height among sizes with the same
	 * shape; sizes are sorted by ascending area, so on a tie the strict < keeps the smaller one.
	 * For a 1080x1920 view, the candidates 1280x720 (difference 640) and 1920x1080 (difference 0)
	 * give 1920x1080. Arrays.asList writes through, so the caller's array is reordered. An empty
	 * array returns null.
	 */
	public final Size getOptimalPreviewSize(Size[] sizes, int width, int height) {
		// 1920/1080 and 1920x1080's own ratio agree exactly, so this only absorbs rounding between
		// sizes of the same shape.
		final double ASPECT_TOLERANCE = 0.001;
		// The target is height / width while each size below is width / height. A portrait view is
		// matched against landscape sensor sizes: a 1080x1920 view gives 1.777, which matches
		// 1920x1080. So each size's width, its long side, is compared with the view's height.
		double targetRatio = (double)height / width;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		List<Size> sizeList = Arrays.asList(sizes);
		Collections.sort(sizeList, new CompareSizesByArea());
		for (Size size : sizeList) {
			double ratio = (double) size.getWidth() / size.getHeight();

			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;

			if (Math.abs(size.getWidth() - height) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.getWidth() - height);
			}
		}
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizeList) {
				if (Math.abs(size.getWidth() - height) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.getWidth() - height);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Device callbacks. Each one gives back the permit taken in startCamera, which is what
	 * unblocks later closeCamera and startCamera calls.
	 */
	public CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

		@Override
		public void onOpened(CameraDevice cameraDevice) {
			// The permit goes back first, so it is returned even when the setup below throws.
			mCameraOpenCloseLock.release();

			mCameraDevice = cameraDevice;
			mCameraIsOpen = true;

			if (cameraDevice == null) return;

			try {
				mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				if (mSurfaces == null) mSurfaces = new ArrayList<>();

				if (mPreviewTexture == -1) {
					// The renderer's first texture id becomes the SurfaceTexture that camera
					// frames are written into.
					int[] textureIds = mCameraRenderer.mTexturesIds;
					mPreviewTexture = textureIds != null && textureIds.length > 0 ? textureIds[0] : -1;
				}
				mSurfaceTexture = new SurfaceTexture(mPreviewTexture);
				mCameraRenderer.mSurfaceTexture = mSurfaceTexture;
				// Frame-available events wake the renderer to draw each new camera frame.
				mSurfaceTexture.setOnFrameAvailableListener(mCameraRenderer);

				// Surfaces from an earlier open are released before the new one is added, so the
				// list holds only the current preview surface.
				if (mSurfaces.size() != 0) {

					Iterator<Surface> surfaceIterator = mSurfaces.iterator();

					while (surfaceIterator.hasNext()) surfaceIterator.next().release();

					mSurfaces.clear();
				}

				CameraManager manager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
				// Stored for later: isSupportCameraFlash reads these characteristics too.
				mCharacteristics = manager.getCameraCharacteristics(manager.getCameraIdList()[mCameraToUse]);

				StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				Size previewSize = getOptimalPreviewSize(map.getOutputSizes(SurfaceTexture.class), mCameraView.getWidth(), mCameraView.getHeight());

				mSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
				// Ratio of the view's shape to the preview's shape. A 1080x1920 view with a
				// 1920x1080 preview gives 0.5625 / 0.5625 = 1; the same view with a 1440x1080
				// preview gives 0.5625 / 0.75 = 0.75.
				mCameraRenderer.mAspectRatio = mRecordableSfView.getWidth() * 1f / mRecordableSfView.getHeight() / (previewSize.getHeight() * 1f / previewSize.getWidth());

				Surface previewSurface = new Surface(mSurfaceTexture);

				mSurfaces.add(previewSurface);
				mPreviewBuilder.addTarget(previewSurface);

				// With a null handler, the session callbacks run on this thread's looper; the
				// repeating request starts in onConfigured.
				mCameraDevice.createCaptureSession(mSurfaces, mCaptureSessionStateCallback, null);

				try {
					if (!isSupportCameraFlash()) {
						mBFlashOn = false;
					}
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}

				if (mBFlashOn) {
					// The new preview request keeps the torch on.
					mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
					mBottomPanel.setDrawableForFlashButton(getResources().getDrawable(R.drawable.ic_flash_on));
				} else {
					mBottomPanel.setDrawableForFlashButton(getResources().getDrawable(R.drawable.ic_flash_off));
				}
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDisconnected(CameraDevice cameraDevice) {
			mCameraOpenCloseLock.release();
			cameraDevice.close();
			mCameraDevice = null;
			mCameraIsOpen = false;
			Log.e(TAG, "DISCONNECTED FROM CAMERA");
		}

		@Override
		public void onError(CameraDevice cameraDevice, int error) {
			mCameraOpenCloseLock.release();
			cameraDevice.close();
			mCameraDevice = null;
			mCameraIsOpen = false;

			Log.e(TAG, "CameraDevice.StateCallback onError() " + error);
			// An error also ends the activity, unlike a disconnect.
			finish();
		}
	};

	/**
	 * onConfigured publishes the session that closeCamera and turnFlash use. It then starts the
	 * repeating preview request, so frames begin flowing into mSurfaceTexture.
	 */
	public CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback() {

		@Override
		public void onConfigured(CameraCaptureSession session) {
			mPreviewSession = session;
			Log.e(TAG, "CaptureSession Configured: " + session);

			// The camera may have been closed while the session was being configured; in that case
			// nothing is started.
			if (mCameraDevice == null) return;

			try {
				mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
				mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), mCaptureCallback, null);

				mSurfaceTexture.setOnFrameAvailableListener(mCameraRenderer);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			Log.e(TAG, "config failed: " + session);
			Toast.makeText(CameraActivity.this, "CaptureSession Config Failed", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClosed(CameraCaptureSession session) {
			super.onClosed(session);
			Log.e(TAG, "onClosed: " + session);
		}
	};

	/**
	 * Adds nothing to the base callback; it is passed only so the preview request has a capture
	 * callback.
	 */
	public CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			super.onCaptureCompleted(session, request, result);
		}
	};

	/**
	 * Compares areas as long values so large sizes can't overflow int. Long.signum turns the
	 * difference into -1, 0 or 1; for example, 1920x1080 = 2073600 sorts after 1280x720 = 921600.
	 */
	public static class CompareSizesByArea implements Comparator<Size> {

		@Override
		public int compare(Size lhs, Size rhs) {
			return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
		}
	}

	/**
	 * The button shows the icon of the other ratio, the one a tap would switch to.
	 */
	public void updateRatio() {

		if (mBIsRatio169) {
			mCameraView.setAspectRatio(0.5625f);
			mBottomPanel.setDrawableForRatioButton(getResources().getDrawable(R.drawable.ic_ratio_43));

		} else {
			mCameraView.setAspectRatio(0.75f);
			mBottomPanel.setDrawableForRatioButton(getResources().getDrawable(R.drawable.ic_ratio_169));
		}
	}

	public class COrientationEventListener extends OrientationEventListener {

		public COrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {

			// ORIENTATION_UNKNOWN (device lying flat) leaves everything as it is.
			if (orientation == ORIENTATION_UNKNOWN) return;

			// Snap to the nearest multiple of 90 once the change passes the hysteresis threshold
			boolean changeOrientation;
			if (mOrientation == -1) {
				changeOrientation = true;
			} else {
				// Circular distance with a 50° threshold. From 0, a raw 40 stays 0, while a raw 50
				// snaps to (50+45)/90*90 = 90. From 90, a raw 350 is 100° away and snaps to
				// 395/90*90 % 360 = 0.
				int dist = Math.abs(orientation - mOrientation);
				dist = Math.min(dist, 360 - dist);
				changeOrientation = dist >= 50;
			}
			if (changeOrientation) {
				mOrientation = (orientation + 45) / 90 * 90 % 360;
			}

			if (mOrientation != mPrevOrientation) {
				mBottomPanel.setOrientation(mOrientation);
				mRlPurchaseContainer.setOrientation(mOrientation);

				int degree = mOrientation >= 0 ? mOrientation % 360 : mOrientation % 360 + 360;
				if (degree != mRtvTime.mTargetDegree) {
					mRtvTime.mTargetDegree = degree;
					mRtvTime.mStartDegree = mRtvTime.mCurrentDegree;
					mRtvTime.mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

					// Turns the shortest way round at 270° per second. From 270 to 0: -270+360 =
					// 90, clockwise, 333 ms. From 0 to 270: 270-360 = -90, anticlockwise, 333 ms.
					// A half turn of 180 goes clockwise in 666 ms.
					int diff = mRtvTime.mTargetDegree - mRtvTime.mCurrentDegree;
					if (diff < 0) diff += 360;
					if (diff > 180) diff -= 360;

					mRtvTime.mClockwise = diff >= 0;
					mRtvTime.mAnimationEndTime = mRtvTime.mAnimationStartTime + Math.abs(diff) * 1000 / 270;
					mRtvTime.invalidate();
				}

				mPrevOrientation = mOrientation;
			}
			// The surface view gets the orientation on every event, not only on a change.
			mRecordableSfView.setOrientation(mOrientation);
		}
	}

	/**
	 *
	 * Button Listener
	 *
	 * */

	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	public void onBtnCancel(View v) {

		showCancelDialog();
	}

	/**
	 * Closing and reopening makes onOpened choose a preview size again for the new aspect.
	 */
	public void onBtnRatio(View v) {
		// While an open holds the permit its callback, which runs on this thread, is still to
		// come, so closeCamera would wait for ever: the tap is ignored.
		if (mCameraOpenCloseLock.availablePermits() == 0) return;

		mBIsRatio169 = !mBIsRatio169;
		updateRatio();

		closeCamera();
		startCamera();
	}

	/**
	 * Shown even when nothing is being recorded. CANCEL only restores the immersive flags that the
	 * dialog disturbs; OK stops the timer and the recording, then returns to MainActivity.
	 */
	public final void showCancelDialog() {

		CancelDialog cancelDialog = new CancelDialog(this);

		cancelDialog.mTitleView.setText("CANCEL RECORDING?");

		cancelDialog.mMessageView.setText("Are you sure you want to cancel recording video?");

		cancelDialog.mBtnCancel.setText("CANCEL");
		cancelDialog.mNegativeButton = cancelDialog.mBtnCancel;
		cancelDialog.mNegativeListener = (dialog, which, object) -> {

			dialog.dismiss();

			//Hiding navigation bar for full screen
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		};
		cancelDialog.mNegativeButton.setOnClickListener(cancelDialog);

		cancelDialog.mBtnOk.setText("OK");
		cancelDialog.mPositiveBtn = cancelDialog.mBtnOk;
		cancelDialog.mPositiveListener = (dialog, which, object) -> {

			dialog.dismiss();

			// Leaving stops the timer and the recording quietly: no edit screen opens for them.
			mIsRecording = false;
			mRecTimer.finished = true;
			mRecTimer.canceled = true;
			mRecTimer.cancelTask(false);
			mRecordableSfView.stopRecording(null);

			Intent intent = new Intent(CameraActivity.this, MainActivity.class);
			// CLEAR_TOP makes the MainActivity already in the back stack come to the front,
			// instead of a new one being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		};
		cancelDialog.mPositiveBtn.setOnClickListener(cancelDialog);
		cancelDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		ButterKnife.bind(this);

		//Hiding navigation bar for full screen
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);

		mDevice = Device.getInstance();
		mPref = PreferenceManager.getDefaultSharedPreferences(App.instance);
		mPrefEditor = mPref.edit();

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		// Mobile Ads SDK initialization
		zzxw mobileAdsSettings = zzxw.zzqq();
		synchronized (zzxw.lock) {
			if (mobileAdsSettings.zzchf == null) {
				try {
					if (zzalh.zzdeq == null) {
						zzalh.zzdeq = new zzalh();
					}
					zzalh.zzdeq.zzc(this, "ca-app-pub-0000000000000000~0000000000");

					zzuu clientFactory = zzvj.zzcfz.zzcgb;
					mobileAdsSettings.zzchf = (zzwp) new zzvc(clientFactory, this).zzd(this, false);
					mobileAdsSettings.zzchf.zza(new zzalm());
					mobileAdsSettings.zzchf.initialize();
					mobileAdsSettings.zzchf.zza("ca-app-pub-0000000000000000~0000000000", new ObjectWrapper(new zzxz(mobileAdsSettings, this)));

					if (mobileAdsSettings.zzchh.zzacq != -1 || mobileAdsSettings.zzchh.zzacr != -1) {
						RequestConfiguration requestConfiguration = mobileAdsSettings.zzchh;
						try {
							mobileAdsSettings.zzchf.zza(new zzyy(requestConfiguration));
						} catch (RemoteException e) {
							SafeParcelWriter.zzc("Unable to set request configuration parcel.", e);
						}
					}

					zzzz.initialize(this);
					zzzk<Boolean> initializationFlag = zzzz.zzcrg;
					if (!zzvj.zzcfz.zzcgf.zzd(initializationFlag).booleanValue() && !mobileAdsSettings.getVersionString().endsWith("0")) {
						SafeParcelWriter.zzfa("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
						mobileAdsSettings.zzchi = new zzyb(mobileAdsSettings);
					}
				} catch (RemoteException e) {
					SafeParcelWriter.zzd("MobileAdsSettingManager initialization failed", e);
				}
			}
		}

		// Only created here; showPopupAdsGG loads and shows it after a recording.
		mPopupAdsGG = new InterstitialAd(App.instance);
		mPopupAdsGG.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		Typeface typeface = Typeface.createFromAsset(App.instance.getAssets(), "fonts/FunctionPro-Medium.otf");

		mRtvTime.setTypeface(typeface);
		mRtvTime.setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.black));


		mTvGuideTry.setTypeface(typeface);

		mBtnPurchase.setTypeface(typeface);

		mBtnClosePurchaseDialog.setTypeface(typeface);

		mOrientationEventListener = new COrientationEventListener(this);

		mBottomPanel.setListener(this);

		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

		// Without microphone permission, mBRecordAudio keeps its default false and is not passed
		// to the view.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			mBottomPanel.setDrawableForAudioButton(getResources().getDrawable(R.drawable.ic_mic_off));
		} else {
			mBRecordAudio = mPref.getBoolean("record_audio_pref", true);
			if (mBRecordAudio) {
				mBottomPanel.setDrawableForAudioButton(getResources().getDrawable(R.drawable.ic_mic_on));
			} else {
				mBottomPanel.setDrawableForAudioButton(getResources().getDrawable(R.drawable.ic_mic_off));
			}
			mRecordableSfView.mBRecordAudio = mBRecordAudio;
		}

		mRecTimer = new RecTimer();
		// Ticks and the finish event come back through onRecTimerTick and onRecTimerFinished.
		mRecTimer.listener = this;
		mRtvTime.setVisibility(View.GONE);

		// Buying "sku_unlock_all" hides the pro badge; onResume repeats this so a purchase made in
		// StoreActivity shows on return.
		if (mDevice.checkActiveForSku("sku_unlock_all")) {
			mRimgvPro.setVisibility(View.GONE);
		} else {
			mRimgvPro.setVisibility(View.VISIBLE);
		}

		getRecordingTime();

		mBIsRatio169 = mPref.getBoolean("ratio_pref", true);
		updateRatio();

		// mkdirs is run on the chosen directory only when App.mStorageDir is missing.
		if (!App.mStorageDir.exists()) {
			File mediaStorageDir;
			// Storage folder not created -> create it
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mediaStorageDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
			} else {
				mediaStorageDir = App.mStorageDir;
			}

			mediaStorageDir.mkdirs();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mCameraDevice != null) mCameraDevice.close();

		// A clip file still present at this point is removed, and the gallery is refreshed for its
		// path.
		if (mOutputFile != null && mOutputFile.exists()) {
			mOutputFile.delete();
			App.refreshGallery(mOutputFile);
		}
	}

	@Override
	public void onMenuItem(View view) {
		switch (view.getId()) {

			// The renderer learns the new camera before startCamera opens it.
			case R.id.rimgv_switch_camera:
				// Ignored while the camera is opening, as in onBtnRatio.
				if (mCameraOpenCloseLock.availablePermits() == 0) break;
				closeCamera();

				if (mCameraToUse == 1) {
					mCameraToUse = 0;
				} else {
					mCameraToUse = 1;
				}

				mCameraRenderer.setCamera(mCameraToUse);
				startCamera();

				break;

			// Starting resets the timer flags, cancels any old task and schedules a new one every
			// 100 ms from now. Stopping only sets canceled and hides the time; this branch doesn't
			// call stopRecording, which is done in onRecTimerFinished.
			case R.id.rimgv_record:

				if (!mIsRecording) {
					// Start Timer
					mRecTimer.canceled = false;
					mRecTimer.finished = false;
					try {
						mRecTimer.cancelTask(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						mRecTimer.task = mRecTimer.new RecTimerTask(1.0, 0L, System.currentTimeMillis());
						mRecTimer.timer = new Timer();
						mRecTimer.timer.schedule(mRecTimer.task, 0, 100);
					} catch (Exception e) {
						e.printStackTrace();
					}

					runOnUiThread(() -> {
						mIsRecording = true;
						mOutputFile = createOutputFile();
						mRtvTime.setVisibility(View.VISIBLE);
						mRecordableSfView.startRecording(mOutputFile);
						mBottomPanel.setRecordingStatus(true);
					});

				} else {
					// Stop Timer
					mRecTimer.canceled = true;

					runOnUiThread(() -> {
						mIsRecording = false;
						mRtvTime.setVisibility(View.GONE);
					});
				}
				break;

			case R.id.rimgv_mic:

				int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

				// Permission can't be requested from here, so the user is sent to the system
				// application settings.
				if (permission != PackageManager.PERMISSION_GRANTED) {

					new AlertDialog.Builder(this).setTitle(null).setMessage("Go to App Setting to get permission for continuing").setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("App Setting", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
							startActivity(intent);
						}
					}).create().show();

				} else {
					mBRecordAudio = !mBRecordAudio;
					if (mBRecordAudio) {
						mBottomPanel.setDrawableForAudioButton(getResources().getDrawable(R.drawable.ic_mic_on));
					} else {
						mBottomPanel.setDrawableForAudioButton(getResources().getDrawable(R.drawable.ic_mic_off));
					}

					mRecordableSfView.mBRecordAudio = mBRecordAudio;
					mPrefEditor.putBoolean("record_audio_pref", mBRecordAudio);
					// commit writes the preference synchronously before returning.
					mPrefEditor.commit();
				}
				break;

			// Before the camera has opened, isSupportCameraFlash throws, so mBFlashOn keeps its
			// value and the icon is simply redrawn from it.
			case R.id.rimgv_flash:

				try {
					if (isSupportCameraFlash()) {
						mBFlashOn = !mBFlashOn;
						turnFlash(mBFlashOn);
					} else {
						mBFlashOn = false;
					}
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}
				if (mBFlashOn) {
					mBottomPanel.setDrawableForFlashButton(getResources().getDrawable(R.drawable.ic_flash_on));
				} else {
					mBottomPanel.setDrawableForFlashButton(getResources().getDrawable(R.drawable.ic_flash_off));
				}

				break;

			case R.id.rimgv_ratio:
				onBtnRatio(null);
				break;

			// Both purchase buttons re-enable the record button that onRecTimerTick disabled at
			// the limit.
			case R.id.btn_close_purchase_dialog:
				mRlPurchaseContainer.setVisibility(View.GONE);
				mBottomPanel.getRecordButton().setEnabled(true);
				break;

			case R.id.btn_purchase:

				onShowProView(null);

				mRlPurchaseContainer.setVisibility(View.GONE);

				mBottomPanel.getRecordButton().setEnabled(true);

				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		mOrientationEventListener.disable();
		// Frees the permit only if an open still holds it, so pauses never add permits.
		if (mCameraOpenCloseLock.availablePermits() == 0) mCameraOpenCloseLock.release();

		if (mCameraDevice != null) {
			// The renderer is dropped too, so onResume builds a new one, and its onRendererReady
			// opens the camera again.
			mCameraDevice.close();
		}

		mPreviewSession = null;
		mCameraDevice = null;
		mCameraRenderer = null;
		mCameraIsOpen = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		mOrientationEventListener.enable();


		// A tap on the preview toggles the torch in the same way as the flash button.
		mRecordableSfView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// One tap toggles once, when the finger lifts.
				if (event.getAction() != MotionEvent.ACTION_UP) return true;

				try {
					if (isSupportCameraFlash()) {
						mBFlashOn = !mBFlashOn;
						turnFlash(mBFlashOn);
					} else {
						mBFlashOn = false;
					}
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}
				mBottomPanel.setDrawableForFlashButton(getResources().getDrawable(mBFlashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off));

				return true;
			}
		});

		//Hiding navigation bar for full screen
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// Only true after onPause, or on the first resume.
		if (mCameraRenderer == null) {
			mCameraRenderer = new CameraRenderer(this);
			mCameraRenderer.mOnRendererReadyListener = this;

			mRecordableSfView.setRendererCallbacks(mCameraRenderer);
			mCameraRenderer.onSurfaceChanged(mRecordableSfView.getWidth(), mRecordableSfView.getHeight());
		}

		// Prepare the render thread and its input surface
		if (!mRecordableSfView.mHasGLContext.get()) {
			mRecordableSfView.mSurface = MediaCodec.createPersistentInputSurface();
			mRecordableSfView.mARRenderThread = mRecordableSfView.new ARRenderThread();
		}
		mRecordableSfView.getHolder().addCallback(mRecordableSfView.mARRenderThread);
		// A holder whose surface already exists won't report surfaceCreated to a newly added
		// callback, so it is called here by hand.
		if (mRecordableSfView.getHolder().getSurface().isValid()) {
			mRecordableSfView.mARRenderThread.surfaceCreated(null);
		}
		mRecordableSfView.mPaused = true;
		mRecordableSfView.mPaused = false;

		if (mDevice.checkActiveForSku("sku_unlock_all")) {
			mRimgvPro.setVisibility(View.GONE);
		} else {
			mRimgvPro.setVisibility(View.VISIBLE);
		}

		getRecordingTime();
	}

	/**
	 * Only users with neither "sku_unlock_all" nor "sku_unlock_time" get a limit. The limit is the
	 * "recording_time" remote value read as whole seconds; an empty value gives -1. A value that
	 * isn't an integer makes parseInt throw.
	 */
	public void getRecordingTime() {
		if (!mDevice.checkActiveForSku("sku_unlock_all") && !mDevice.checkActiveForSku("sku_unlock_time")) {

			if (mFirebaseRemoteConfig != null) {
				if (mFirebaseRemoteConfig.getString("recording_time").length() > 0) {
					this.mIntRecordingTime = Integer.parseInt(mFirebaseRemoteConfig.getString("recording_time"));
				} else {
					this.mIntRecordingTime = -1;
				}
			} else {
				this.mIntRecordingTime = -1;
			}
		} else {
			this.mIntRecordingTime = -1;
		}
	}

	public void startCamera() {
		// Nothing happens while a device is open; closeCamera or onPause must clear it first.
		if (mCameraDevice != null && mCameraIsOpen) return;

		CameraManager manager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
		try {
			// The permit stays taken until a device callback or onPause returns it. Waiting longer
			// than 2.5 s throws.
			if (!mCameraOpenCloseLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException("Time out waiting to lock camera opening.");
			}

			String[] cameraIds = manager.getCameraIdList();

			if (mCameraToUse >= cameraIds.length) mCameraToUse = 0;

			String cameraId = cameraIds[mCameraToUse];

			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Permission not granted: the permit goes back, so a later start can open.
				mCameraOpenCloseLock.release();
				return;
			}
			mCameraRenderer.setCamera(mCameraToUse);
			manager.openCamera(cameraId, mStateCallback, null);
		} catch (CameraAccessException e) {
			Toast.makeText(this, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
			finish();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while trying to lock camera opening.");
		}
	}

	public void showEditActivity(File outputFile) {
		Intent i = new Intent(this, EditActivity.class);
		// The edit screen receives the clip as a file URI in the intent data.
		i.setData(Uri.fromFile(outputFile));
		startActivity(i);
	}

	/**
	 * The edit screen opens when the ad fails to load or after it is closed; a loaded ad is shown
	 * at once.
	 */
	public final void showPopupAdsGG(final File outputFile) {
		final AdRequest adRequest = new AdRequest.Builder().build();
		mPopupAdsGG.loadAd(adRequest);

		mPopupAdsGG.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				showEditActivity(outputFile);
			}

			@Override
			public void onAdLoaded() {
				if (mPopupAdsGG.isLoaded()) {
					mPopupAdsGG.show();
				}
			}

			@Override
			public void onAdClosed() {
				showEditActivity(outputFile);
			}
		});
	}

	@Override
	public void onRendererReady() {
		startCamera();
	}

	/**
	 * Ticks arriving after recording has stopped are dropped. With "recording_time" = 10, the
	 * first tick at or past 10000 ms runs the record button's stop branch, shows the purchase
	 * panel and disables the record button.
	 */
	@Override
	public void onRecTimerTick(long recordedMillis) {
		runOnUiThread(() -> {
			if (!mIsRecording) return;
			mRtvTime.setText(Utils.getTimeFromMilliSeconds(recordedMillis, "mm:ss"));
			updateSecondsContainer(recordedMillis);
			// Free users stop at recording_time seconds and are offered the unlock.
			if (mIntRecordingTime > 0 && recordedMillis >= mIntRecordingTime * 1000L) {
				onMenuItem(mBottomPanel.getRecordButton());
				mRlPurchaseContainer.setVisibility(View.VISIBLE);
				mBottomPanel.getRecordButton().setEnabled(false);
			}
		});
	}

	@Override
	public void onRecTimerFinished(long recordedMillis) {
		runOnUiThread(() -> {
			// The file is captured now, so the later callback still sees this clip even if
			// mOutputFile changes.
			File outputFile = mOutputFile;
			mBottomPanel.setRecordingStatus(false);
			// The edit screen opens once the render thread has closed the file.
			mRecordableSfView.stopRecording(() -> runOnUiThread(() -> showEditScreen(outputFile)));
		});
	}

	/** Ad-free users, as the edit and preview screens tell them, get no popup ad first. */
	public void showEditScreen(File outputFile) {
		// The interstitial is loaded only when all five of these checks fail.
		if (mDevice.checkActiveForSku("sku_unlock_ads") || mDevice.checkActiveForSku("sku_unlock_all") ||
				mFirebaseRemoteConfig.getString("promote_unlock_all").equals("1") ||
				mFirebaseRemoteConfig.getString("promote_unlock_ads").equals("1") ||
				mFirebaseRemoteConfig.getString("show_popup_ads").equals("0")) {
			showEditActivity(outputFile);
		} else {
			showPopupAdsGG(outputFile);
		}
	}

	public void onShowProView(View view) {
		startActivity(new Intent(this, StoreActivity.class));
	}

	/**
	 * Throws when no camera has been opened yet, since only then are the characteristics unknown;
	 * the stored Boolean is unboxed on return.
	 */
	public boolean isSupportCameraFlash() throws CameraAccessException {

		if (mCharacteristics == null) {
			throw new CameraAccessException(CameraAccessException.CAMERA_ERROR);
		}
		return mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
	}

	/**
	 * Sets the torch mode on the shared preview builder, then issues the repeating request again
	 * without a capture callback so the change takes effect at once.
	 */
	public void turnFlash(boolean isEnable) {
		try {
			if (isSupportCameraFlash()) {
				if (isEnable) {
					mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
				} else {
					mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		// Before a session is configured, onConfigured applies the flash mode set above.
		if (mPreviewSession == null) return;
		synchronized (mPreviewSession) {
			try {
				mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, null);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
