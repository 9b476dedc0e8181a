/*
 * Holds the app list parsed from the JSON key AppList and hands it out without entries whose
 * package name matches the running app's own.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.model;

import com.google.gson.annotations.SerializedName;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;

import java.util.ArrayList;
import java.util.List;

public class Database {

    @SerializedName("AppList")
    public List<AppObj> mAppList = new ArrayList<>();

    public List<AppObj> getAppList() {
        if (mAppList != null && mAppList.size() > 0) {
            for (int i = 0; i < mAppList.size(); i++) {
                if (mAppList.get(i).mPackageName.equals(App.instance.getPackageName())) {
                    // The post-decrement keeps the index on the element that slid into the removed
                    // slot: for [A, self, B], removing at 1 sets i to 0, the loop raises it back
                    // to 1, and B is checked next.
                    mAppList.remove(i--);
                }
            }
        }
        return mAppList;
    }
}
