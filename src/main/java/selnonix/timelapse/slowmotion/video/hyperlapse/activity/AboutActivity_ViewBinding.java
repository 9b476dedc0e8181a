/*
 * Connects AboutActivity's seven view fields to the views in its layout and later clears them. The
 * constructor looks up each id under the given source view and checks its class, so a missing id
 * or a wrong view type fails at bind time. unbind nulls the same fields and may run only once.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  public AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'mTvEmail'", TextView.class);
    target.mTvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'mTvRate'", TextView.class);
    target.mTvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'mTvMore'", TextView.class);
    target.mRcvApp = Utils.findRequiredViewAsType(source, R.id.rcv_app, "field 'mRcvApp'", RecyclerView.class);
    target.mRlMore = Utils.findRequiredViewAsType(source, R.id.rl_more, "field 'mRlMore'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A repeated unbind throws instead of doing nothing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the guard above.
    this.target = null;

    target.mTvTitle = null;
    target.mTvVersion = null;
    target.mTvEmail = null;
    target.mTvRate = null;
    target.mTvMore = null;
    target.mRcvApp = null;
    target.mRlMore = null;
  }
}
