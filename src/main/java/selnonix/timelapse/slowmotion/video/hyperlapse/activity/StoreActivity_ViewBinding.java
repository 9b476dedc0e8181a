/*
 * Assigns StoreActivity's fourteen bound view fields, namely a title, label and price text pairs,
 * an unlock-all label and two ad containers, from views found by id under a root view. unbind sets
 * the same fourteen fields back to null, so a field added to one method needs a matching line in
 * the other, or a view reference outlives the binding.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class StoreActivity_ViewBinding implements Unbinder {
  public StoreActivity target;

  /**
   * Lookups run in order, and each one fails if its id is absent or its view is not of the given
   * class. Fields after the failing one are left unset.
   */
  public StoreActivity_ViewBinding(StoreActivity target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvUnlockCustomSpeed = Utils.findRequiredViewAsType(source, R.id.tv_unlock_custom_speed, "field 'mTvUnlockCustomSpeed'", TextView.class);
    target.mTvUnlockCustomSpeedPrice = Utils.findRequiredViewAsType(source, R.id.tv_unlock_custom_speed_price, "field 'mTvUnlockCustomSpeedPrice'", TextView.class);
    target.mTvUnlockTrimVideo = Utils.findRequiredViewAsType(source, R.id.tv_unlock_trim_video, "field 'mTvUnlockTrimVideo'", TextView.class);
    target.mTvUnlockTrimVideoPrice = Utils.findRequiredViewAsType(source, R.id.tv_unlock_trim_video_price, "field 'mTvUnlockTrimVideoPrice'", TextView.class);
    target.mTvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tv_unlock_time, "field 'mTvUnlockTime'", TextView.class);
    target.mTvUnlockTimePrice = Utils.findRequiredViewAsType(source, R.id.tv_unlock_time_price, "field 'mTvUnlockTimePrice'", TextView.class);
    target.mTvAddBackgroundMusic = Utils.findRequiredViewAsType(source, R.id.tv_add_background_music, "field 'mTvAddBackgroundMusic'", TextView.class);
    target.mTvAddBackgroundMusicPrice = Utils.findRequiredViewAsType(source, R.id.tv_add_background_music_price, "field 'mTvAddBackgroundMusicPrice'", TextView.class);
    target.mTvRemoveAds = Utils.findRequiredViewAsType(source, R.id.tv_remove_ads, "field 'mTvRemoveAds'", TextView.class);
    target.mTvRemoveAdsPrice = Utils.findRequiredViewAsType(source, R.id.tv_remove_ads_price, "field 'mTvRemoveAdsPrice'", TextView.class);
    target.mTvUnlockAll = Utils.findRequiredViewAsType(source, R.id.tv_unlock_all, "field 'mTvUnlockAll'", TextView.class);
    target.mRlAds = Utils.findRequiredViewAsType(source, R.id.rl_ads, "field 'mRlAds'", RelativeLayout.class);
    target.mFlCustomAds = Utils.findRequiredViewAsType(source, R.id.fl_custom_ads, "field 'mFlCustomAds'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    StoreActivity target = this.target;
    // Only the first call succeeds; target is nulled next, so a repeated unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the binding's own reference before the fields means a call that fails partway still
    // counts as done.
    this.target = null;

    target.mTvTitle = null;
    target.mTvUnlockCustomSpeed = null;
    target.mTvUnlockCustomSpeedPrice = null;
    target.mTvUnlockTrimVideo = null;
    target.mTvUnlockTrimVideoPrice = null;
    target.mTvUnlockTime = null;
    target.mTvUnlockTimePrice = null;
    target.mTvAddBackgroundMusic = null;
    target.mTvAddBackgroundMusicPrice = null;
    target.mTvRemoveAds = null;
    target.mTvRemoveAdsPrice = null;
    target.mTvUnlockAll = null;
    target.mRlAds = null;
    target.mFlCustomAds = null;
  }
}
