/*
 * Fills MainActivity's six bound view fields from its layout and clears them again on unbind:
 * three TextViews, a SliderView from the image slider library, a RelativeLayout and a FrameLayout.
 * Each lookup by id under source is required, so a missing or mistyped view fails the binding
 * instead of leaving the field null.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.smarteist.autoimageslider.SliderView;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mTvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'mTvCamera'", TextView.class);
    target.mTvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'mTvAlbum'", TextView.class);
    target.mTvCollage = Utils.findRequiredViewAsType(source, R.id.tv_collage, "field 'mTvCollage'", TextView.class);
    target.mSliderView = Utils.findRequiredViewAsType(source, R.id.imageSlider, "field 'mSliderView'", SliderView.class);
    target.mRlAds = Utils.findRequiredViewAsType(source, R.id.rl_ads, "field 'mRlAds'", RelativeLayout.class);
    target.mFlCustomAds = Utils.findRequiredViewAsType(source, R.id.fl_custom_ads, "field 'mFlCustomAds'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Rejects a second call: the first one nulls target, so the activity's fields are cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCamera = null;
    target.mTvAlbum = null;
    target.mTvCollage = null;
    target.mSliderView = null;
    target.mRlAds = null;
    target.mFlCustomAds = null;
  }
}
