/*
 * Builds a dialog from the dialog_cancel layout and keeps its title, message, two buttons and
 * separator in public fields, so callers can set text and listeners directly. The constructor
 * gives every text view and button one medium asset font.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class CancelDialog extends BaseAlertDialog {
    public Button mBtnCancel;
    public Button mBtnOk;
    public TextView mTitleView;
    public TextView mMessageView;
    public View mVSeparation;

    public CancelDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_cancel);

        this.mTitleView = findViewById(R.id.tv_title);
        this.mMessageView = findViewById(R.id.tv_message);
        this.mBtnCancel = findViewById(R.id.button_cancel);
        this.mBtnOk = findViewById(R.id.button_ok);
        this.mVSeparation = findViewById(R.id.v_separation);
        // The font is loaded from assets through App.instance on each construction, so
        // App.instance must already be set. The separator is a plain View and gets no font.
        Typeface fontMedium = Typeface.createFromAsset(App.instance.getAssets(), "fonts/FunctionPro-Medium.otf");

        this.mTitleView.setTypeface(fontMedium);
        this.mMessageView.setTypeface(fontMedium);
        this.mBtnCancel.setTypeface(fontMedium);
        this.mBtnOk.setTypeface(fontMedium);
    }
    /**
     * Resolves the resource id to a string first. An id with no string resource makes getString
     * throw Resources.NotFoundException.
     */
    public void setTitle(int titleId) {
        String title = getContext().getResources().getString(titleId);
        this.mTitleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        this.mTitleView.setText(title);
    }
}
