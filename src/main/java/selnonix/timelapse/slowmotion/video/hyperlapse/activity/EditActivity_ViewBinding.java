/*
 * Connects EditActivity's fourteen view fields to the views in its layout and later releases them.
 * The constructor resolves each id under the source view with a required, typed lookup, so a
 * missing id or a mismatched class fails at bind time. The types include custom views from this
 * app and a DiscreteSeekBar from an outside widget library. unbind nulls every field it set and
 * may be called only once.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.adapter.SpeedViewPager;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.RoundRectIndicator;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.SecondsContainer;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class EditActivity_ViewBinding implements Unbinder {
  public EditActivity target;

  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    // Each string argument names the field and is used in the failure message when that view is
    // missing or of the wrong type.
    target.mRlCancelDone = Utils.findRequiredViewAsType(source, R.id.rl_cancel_done, "field 'mRlCancelDone'", RelativeLayout.class);
    target.mBtnAdvance = Utils.findRequiredViewAsType(source, R.id.btn_advance, "field 'mBtnAdvance'", Button.class);
    target.mBtnPreset = Utils.findRequiredViewAsType(source, R.id.btn_preset, "field 'mBtnPreset'", Button.class);
    target.mSecondsContainer = Utils.findRequiredViewAsType(source, R.id.seconds_container, "field 'mSecondsContainer'", SecondsContainer.class);
    target.mRlAdvance = Utils.findRequiredViewAsType(source, R.id.rl_advance, "field 'mRlAdvance'", RelativeLayout.class);
    target.mBtnAdvanceClose = Utils.findRequiredViewAsType(source, R.id.btn_advance_close, "field 'mBtnAdvanceClose'", ImageButton.class);
    target.mBtnAdvanceApply = Utils.findRequiredViewAsType(source, R.id.btn_advance_apply, "field 'mBtnAdvanceApply'", ImageButton.class);
    target.mTvSpeedDisp = Utils.findRequiredViewAsType(source, R.id.tv_speed_disp, "field 'mTvSpeedDisp'", TextView.class);
    // The layout id is indicator while the field is mSpeedIndicator, so renaming either side must
    // keep this mapping in step.
    target.mSpeedIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mSpeedIndicator'", RoundRectIndicator.class);
    // speed_viewpager must be this app's SpeedViewPager class, not a plain ViewPager.
    target.mSpeedPager = Utils.findRequiredViewAsType(source, R.id.speed_viewpager, "field 'mSpeedPager'", SpeedViewPager.class);
    target.mTvSpeedLeft = Utils.findRequiredViewAsType(source, R.id.tv_speed_left, "field 'mTvSpeedLeft'", TextView.class);
    target.mTvSpeedRight = Utils.findRequiredViewAsType(source, R.id.tv_speed_right, "field 'mTvSpeedRight'", TextView.class);
    // dsb_speed must be declared in the layout as the library's DiscreteSeekBar for this lookup to
    // succeed.
    target.mDsbSpeed = Utils.findRequiredViewAsType(source, R.id.dsb_speed, "field 'mDsbSpeed'", DiscreteSeekBar.class);
    target.mImgvSpeedMode = Utils.findRequiredViewAsType(source, R.id.imgv_speed_mode, "field 'mImgvSpeedMode'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A local copy is taken so the fields can still be cleared after this.target is nulled.
    EditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so that a repeated unbind throws at the guard above.
    this.target = null;

    // Releasing the fields drops the activity's hold on its views; any later use of these fields
    // in EditActivity sees null.
    target.mRlCancelDone = null;
    target.mBtnAdvance = null;
    target.mBtnPreset = null;
    target.mSecondsContainer = null;
    target.mRlAdvance = null;
    target.mBtnAdvanceClose = null;
    target.mBtnAdvanceApply = null;
    target.mTvSpeedDisp = null;
    target.mSpeedIndicator = null;
    target.mSpeedPager = null;
    target.mTvSpeedLeft = null;
    target.mTvSpeedRight = null;
    target.mDsbSpeed = null;
    target.mImgvSpeedMode = null;
  }
}
