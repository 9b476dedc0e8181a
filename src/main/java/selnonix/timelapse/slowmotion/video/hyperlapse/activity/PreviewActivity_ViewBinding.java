/*
 * Wires PreviewActivity's view fields: the constructor finds each required view by id in the
 * source view, checks its type and stores it on the target, and unbind reverses that.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.potyvideo.library.AndExoPlayerView;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  /**
   * Each lookup carries its field's name, so a missing or wrongly typed view can be reported
   * against that field.
   */
  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnBack'", ImageButton.class);
    target.mBtnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mBtnShare'", ImageButton.class);
    target.mRlSave = Utils.findRequiredViewAsType(source, R.id.rl_save, "field 'mRlSave'", RelativeLayout.class);
    target.mTvSave = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'mTvSave'", TextView.class);
    target.mEvpPlayer = Utils.findRequiredViewAsType(source, R.id.andExoPlayerView, "field 'mEvpPlayer'", AndExoPlayerView.class);
  }

  @Override
  public void unbind() {
    PreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mBtnShare = null;
    target.mRlSave = null;
    target.mTvSave = null;
    target.mEvpPlayer = null;
  }
}
