/*
 * Connects CameraActivity's eleven view fields to the views in its layout and later releases them.
 * The constructor resolves each id under the source view with a required, typed lookup. Binding
 * therefore fails at once if the layout lacks an id or declares a different class. For example,
 * surface_view must be a RecordableSfView. unbind nulls every field it set and is allowed once per
 * binding.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.glview.RecordableSfView;
import selnonix.timelapse.slowmotion.video.hyperlapse.menu.BottomPanel;
import selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol.RotateImageView;
import selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol.RotateLayout;
import selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol.RotateTextView;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.AspectRatioFrameLayout;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.SecondsContainer;

public class CameraActivity_ViewBinding implements Unbinder {
  public CameraActivity target;

  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    // Each lookup's message names the field, so a layout mismatch reports which field could not be
    // bound.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", AspectRatioFrameLayout.class);
    target.mRecordableSfView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mRecordableSfView'", RecordableSfView.class);
    target.mBottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'mBottomPanel'", BottomPanel.class);
    target.mSecondsContainer = Utils.findRequiredViewAsType(source, R.id.seconds_container, "field 'mSecondsContainer'", SecondsContainer.class);
    // The Rotate-prefixed types come from the rotablecontrol package; each id must resolve to
    // exactly that class, not just any ImageView or TextView.
    target.mRimgvCancel = Utils.findRequiredViewAsType(source, R.id.rimgv_cancel, "field 'mRimgvCancel'", RotateImageView.class);
    target.mRimgvPro = Utils.findRequiredViewAsType(source, R.id.rimgv_pro, "field 'mRimgvPro'", RotateImageView.class);
    target.mRtvTime = Utils.findRequiredViewAsType(source, R.id.rtv_time, "field 'mRtvTime'", RotateTextView.class);
    // rl_purchase_container must be a RotateLayout, even though the field name begins with Rl.
    target.mRlPurchaseContainer = Utils.findRequiredViewAsType(source, R.id.rl_purchase_container, "field 'mRlPurchaseContainer'", RotateLayout.class);
    target.mTvGuideTry = Utils.findRequiredViewAsType(source, R.id.tv_guide_try, "field 'mTvGuideTry'", TextView.class);
    target.mBtnPurchase = Utils.findRequiredViewAsType(source, R.id.btn_purchase, "field 'mBtnPurchase'", Button.class);
    target.mBtnClosePurchaseDialog = Utils.findRequiredViewAsType(source, R.id.btn_close_purchase_dialog, "field 'mBtnClosePurchaseDialog'", Button.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target has been nulled.
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first so that a second unbind fails the guard above.
    this.target = null;

    // Dropping these references lets the views be collected; any later use of these fields in
    // CameraActivity sees null.
    target.mCameraView = null;
    target.mRecordableSfView = null;
    target.mBottomPanel = null;
    target.mSecondsContainer = null;
    target.mRimgvCancel = null;
    target.mRimgvPro = null;
    target.mRtvTime = null;
    target.mRlPurchaseContainer = null;
    target.mTvGuideTry = null;
    target.mBtnPurchase = null;
    target.mBtnClosePurchaseDialog = null;
  }
}
