/*
 * Checks MainActivity's entry points under Robolectric. It covers the permission requests, which
 * screen each entry starts, how a picked video reaches EditActivity, and how the slider fills from
 * the more_app remote config value. Started activities are read from Robolectric's queue through
 * next, one launch per call.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * launches.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening asks for shared storage, where the videos are saved.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.mTvCollage.performClick();
        assertEquals(GalleryActivity.class.getName(), next(activity));
        activity.findViewById(selnonix.timelapse.slowmotion.video.hyperlapse.R.id.imgv_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(activity));

        // Camera asks for the camera and the microphone, then opens once answered.
        activity.mTvCamera.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(java.util.Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                java.util.Arrays.asList(request.requestedPermissions));
        // Only the camera is granted and the audio result is denied, yet CameraActivity still
        // starts, so the camera grant alone opens it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(CameraActivity.class.getName(), next(activity));
    }

    @Test
    public void albumEditsThePickedVideo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mTvAlbum.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        // The path need not exist: the test only checks that the picked URI is passed on unchanged
        // as the EditActivity intent data.
        Uri picked = Uri.fromFile(new File("/sdcard/DCIM/clip.mp4"));
        // receiveResult hands RESULT_OK and the URI to the activity as the result of the pick
        // intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(picked, edit.getData());
    }

    @Test
    public void sliderListsTheRemoteApps() {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        // The defaults are set before the activity is built so that it reads them. The list holds
        // this app and one other.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("more_app",
                "{\"AppList\":[{\"AppName\":\"Us\",\"PackageName\":\"" + own + "\",\"Description\":\"this app\"},"
                        + "{\"AppName\":\"Other\",\"PackageName\":\"com.example.other\",\"Description\":\"another\"}]}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry whose package equals this app's own is left out, leaving a single page.
        assertEquals(1, activity.mSliderAdapter.getCount());
        assertEquals("Other", activity.mSliderAdapter.mListAppObj.get(0).mAppName);
        assertEquals(View.VISIBLE, activity.mSliderView.getVisibility());
        assertNotNull(activity.mSliderView.getAdapter());
    }
}
