/*
 * Robolectric tests that start ShareActivity on a clip written to App.mStorageDir and check its
 * outward behaviour. The Instagram and general share buttons must start send intents whose stream
 * is a content Uri another app can query, and the first back press shows a rating dialog, with a
 * later one returning to MainActivity. setUp writes the clip before each test, share() launches
 * the activity with its path, and assertReadable matches the Uri against the clip's name and
 * length.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        // The file must exist before share() runs, because its absolute path goes into the launch
        // intent and assertReadable later compares its name and byte length.
        clip = TestSupport.makeClip(new File(App.mStorageDir, "hyperlapse_saved.mp4"), 320, 240, 2);
    }

    private ShareActivity share() {
        Intent intent = new Intent(App.instance, ShareActivity.class)
                .putExtra("filePath", clip.getAbsolutePath()).putExtra("parent_activity", "0");
        // setup() drives create, start, resume and visible, so the returned activity has its views
        // inflated and clickable.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void sharesStartTheirIntents() {
        List<MediaPlayer> players = new ArrayList<>();
        // Registered before share() so that every MediaPlayer created while the activity sets up
        // is collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShareActivity activity = share();
        // Only the preview plays.
        for (MediaPlayer player : players) {
            if (player != activity.mEvpPlayer.player) assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        }

        activity.findViewById(R.id.imgv_share_ig).performClick();
        // getNextStartedActivity takes the oldest unread started intent, so each click is read in
        // order; a click that starts nothing gives null, and the next line then throws.
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("video/*", instagram.getType());
        assertReadable(instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT, and its stream must pass
        // the same resolver check.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertReadable(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Another app asks the content resolver about the shared Uri and finds the clip. */
    private void assertReadable(Uri uri) {
        // A plain file path Uri fails this check.
        assertEquals("content", uri.getScheme());
        // try-with-resources closes the cursor; a null cursor from query fails the test at
        // moveToFirst.
        try (Cursor cursor = App.instance.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(clip.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(clip.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void backAsksForARatingOnFirstUseThenGoesHome() {
        ShareActivity activity = share();
        activity.findViewById(R.id.btn_cancel).performClick();
        // Runs main-looper work queued within the next 500 ms, so anything the click posted has
        // happened before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // count_start_pref reads 0 when unset, so 1 means this back press was counted exactly
        // once.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(App.instance).getInt("count_start_pref", 0));

        ShadowDialog.getLatestDialog().dismiss();
        // With the dialog dismissed, the next back press goes straight to MainActivity.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
