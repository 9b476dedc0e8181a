/*
 * A title-less dialog with a transparent window that compares each clicked view by identity with
 * its two button fields and calls the matching listener with the dialog, the view ID and the view.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A dialog that is the click listener of its own buttons: a click on mPositiveBtn calls
 * mPositiveListener, a click on mNegativeButton calls mNegativeListener.
 */
public class BaseAlertDialog extends Dialog implements View.OnClickListener {
    public View mPositiveBtn;
    public View mNegativeButton;
    public OnClickListener mPositiveListener;
    public OnClickListener mNegativeListener;

    public BaseAlertDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of any subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        // A click from any other view, or one with no listener set, does nothing, and this method
        // never dismisses the dialog.
        if (view == mPositiveBtn && mPositiveListener != null) {
            mPositiveListener.onClick(this, view.getId(), view);
        } else if (view == mNegativeButton && mNegativeListener != null) {
            mNegativeListener.onClick(this, view.getId(), view);
        }
    }

    public interface OnClickListener {
        void onClick(Dialog dialog, int id, View view);
    }
}
