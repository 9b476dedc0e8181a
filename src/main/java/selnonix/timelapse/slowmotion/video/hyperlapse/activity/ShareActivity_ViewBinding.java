/*
 * Assigns ShareActivity's five bound view fields from views looked up by id under a root view, and
 * clears them again in unbind. Each lookup checks that the view exists and has the declared type,
 * and construction fails at the first one that does not match.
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

public class ShareActivity_ViewBinding implements Unbinder {
  public ShareActivity target;

  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnBack'", ImageButton.class);
    target.mBtnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mBtnShare'", ImageButton.class);
    target.mRlShare = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'mRlShare'", RelativeLayout.class);
    target.mTvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'mTvShare'", TextView.class);
    target.mEvpPlayer = Utils.findRequiredViewAsType(source, R.id.andExoPlayerView, "field 'mEvpPlayer'", AndExoPlayerView.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // Target is nulled after this check, so a second unbind call throws here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mBtnShare = null;
    target.mRlShare = null;
    target.mTvShare = null;
    target.mEvpPlayer = null;
  }
}
