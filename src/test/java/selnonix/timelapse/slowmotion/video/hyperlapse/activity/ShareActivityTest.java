package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private File clip;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Set by the home screen in an earlier run, and kept.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        clip = TestSupport.makeClip(new File(App.mStorageDir, "hyperlapse_saved.mp4"), 320, 240, 2);
    }

    private ShareActivity share() {
        Intent intent = new Intent(App.instance, ShareActivity.class)
                .putExtra("filePath", clip.getAbsolutePath()).putExtra("parent_activity", "0");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void sharesStartTheirIntents() {
        ShareActivity activity = share();

        activity.findViewById(R.id.imgv_share_ig).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("video/*", instagram.getType());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(clip.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void backAsksForARatingOnFirstUseThenGoesHome() {
        ShareActivity activity = share();
        activity.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(App.instance).getInt("count_start_pref", 0));

        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
