package selnonix.timelapse.slowmotion.video.hyperlapse.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the JSON keys AppName, PackageName and Description to these fields.
 */
public class AppObj {

    @SerializedName("AppName")
    public String mAppName;

    @SerializedName("PackageName")
    public String mPackageName;

    @SerializedName("Description")
    public String mDescription;

    /** Shown beside the name; not part of the remote JSON. */
    public transient Drawable mAppIcon;

}
