/*
 * Drives AboutActivity under Robolectric: the version label, the mail chooser, the rating dialog,
 * and the more-apps list read from the remote config key more_app, which shows with its store
 * links only when a network is active.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        // Clears app statics left by other tests before each activity is built.
        TestSupport.reset();
    }

    @Test
    public void showsVersionMailsAndRates() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", activity.mTvVersion.getText().toString());
        // With no more_app value set, the more-apps section stays hidden.
        assertEquals(View.GONE, activity.mRlMore.getVisibility());

        activity.mTvEmail.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent itself rides inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        activity.mTvRate.performClick();
        // Advances the main looper half a second so whatever the rate tap posts, the dialog
        // included, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listsMoreAppsWhenOnlineAndOpensTheirStorePage() {
        // Gives more_app a default JSON list of one app, which the activity reads while it is set
        // up.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("more_app",
                "{\"AppList\":[{\"AppName\":\"Other\",\"PackageName\":\"com.example.other\",\"Description\":\"another\"}]}"));
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.mRlMore.getVisibility());
        assertEquals(1, activity.mAppObjAdapter.getItemCount());

        // The first row of the list, already laid out during setup.
        View row = activity.mRcvApp.getChildAt(0);
        row.findViewById(R.id.rl_container).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.example.other", store.getData().toString());
    }

    @Test
    public void offlineHidesMoreApps() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("more_app",
                "{\"AppList\":[{\"AppName\":\"Other\",\"PackageName\":\"com.example.other\",\"Description\":\"another\"}]}"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline, and then the section
        // stays hidden even though the list is set.
        shadowOf(cm).setActiveNetworkInfo(null);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, activity.mRlMore.getVisibility());
    }
}
