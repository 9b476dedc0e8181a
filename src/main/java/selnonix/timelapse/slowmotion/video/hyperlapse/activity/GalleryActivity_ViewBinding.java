/*
 * Connects GalleryActivity's four @BindView fields to views in its layout: ButterKnife.bind finds
 * this class by the activity's name, and the constructor looks up each id under source and casts
 * it, failing if a view is missing or of the wrong type.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class GalleryActivity_ViewBinding implements Unbinder {
  public GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mImgvEdit = Utils.findRequiredViewAsType(source, R.id.imgv_edit, "field 'mImgvEdit'", ImageView.class);
    target.mImgvDone = Utils.findRequiredViewAsType(source, R.id.imgv_done, "field 'mImgvDone'", ImageView.class);
    target.mImgvDelete = Utils.findRequiredViewAsType(source, R.id.imgv_delete, "field 'mImgvDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mImgvEdit = null;
    target.mImgvDone = null;
    target.mImgvDelete = null;
  }
}
