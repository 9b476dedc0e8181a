package selnonix.timelapse.slowmotion.video.hyperlapse.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

@RunWith(RobolectricTestRunner.class)
public class CancelDialogTest {

    @Test
    public void eachButtonReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CancelDialog dialog = new CancelDialog(activity);
        List<String> heard = new ArrayList<>();
        dialog.mPositiveBtn = dialog.mBtnOk;
        dialog.mPositiveListenr = (d, id, view) -> {
            assertSame(dialog, d);
            assertEquals(R.id.button_ok, id);
            heard.add("ok");
        };
        dialog.mNegativeButton = dialog.mBtnCancel;
        dialog.mNegativeListenr = (d, id, view) -> heard.add("cancel");
        dialog.mBtnOk.setOnClickListener(dialog);
        dialog.mBtnCancel.setOnClickListener(dialog);
        dialog.show();

        dialog.mBtnCancel.performClick();
        dialog.mBtnOk.performClick();
        assertEquals(List.of("cancel", "ok"), heard);
    }

    @Test
    public void aButtonWithoutListenerDoesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CancelDialog dialog = new CancelDialog(activity);
        List<String> heard = new ArrayList<>();
        dialog.mPositiveBtn = dialog.mBtnOk;
        dialog.mPositiveListenr = (d, id, view) -> heard.add("ok");
        dialog.mBtnCancel.setOnClickListener(dialog);
        dialog.mBtnCancel.performClick();
        assertEquals(0, heard.size());
    }
}
