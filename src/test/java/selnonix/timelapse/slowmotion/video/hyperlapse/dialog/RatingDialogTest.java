/*
 * Robolectric tests of RatingDialog on a bare Activity. The dialog exists once the constructor
 * returns, so tests reach its views without showing it. showAfter(n) shows it on the nth call once
 * the looper idles, and rating_pref goes from 0 to 1 after any rating or after feedback, but not
 * after OK. A rating of 5 opens the app's market page and closes the dialog, while 2 only shows a
 * thanks toast.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs main-looper work due within 500 ms, so whatever showAfter posted has run before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int ratingPref() {
        // Gives 0 when never written, so 0 means nothing was recorded.
        return PreferenceManager.getDefaultSharedPreferences(App.instance).getInt("rating_pref", 0);
    }

    @Test
    public void highRatingOpensTheStorePage() {
        RatingDialog rating = new RatingDialog(activity);
        rating.showAfter(1);
        idle();
        assertTrue(rating.dialog.isShowing());
        ((RatingBar) rating.dialog.findViewById(R.id.ratingBar)).setRating(5);
        // The rating set just above has already acted; no confirm click is needed.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getData().toString());
        assertFalse(rating.dialog.isShowing());
        assertEquals(1, ratingPref());
    }

    @Test
    public void lowRatingThanks() {
        RatingDialog rating = new RatingDialog(activity);
        ((RatingBar) rating.dialog.findViewById(R.id.ratingBar)).setRating(2);
        assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ratingPref());
    }

    @Test
    public void feedbackMailsAndOkWaitsForARating() {
        RatingDialog rating = new RatingDialog(activity);
        // OK with no rating set leaves rating_pref untouched.
        rating.dialog.findViewById(R.id.tvOK).performClick();
        assertEquals(0, ratingPref());

        ((TextView) rating.dialog.findViewById(R.id.tvSendFeedback)).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail intent is wrapped in a chooser under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(1, ratingPref());
    }

    @Test
    public void showAfterCountsCalls() {
        RatingDialog rating = new RatingDialog(activity);
        // The first and second calls of showAfter(3) show nothing and the third does, so the count
        // is kept in this RatingDialog instance.
        rating.showAfter(3);
        rating.showAfter(3);
        idle();
        assertFalse(rating.dialog.isShowing());
        rating.showAfter(3);
        idle();
        assertTrue(rating.dialog.isShowing());
    }
}
