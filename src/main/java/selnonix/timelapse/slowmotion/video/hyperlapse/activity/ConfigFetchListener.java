/*
 * Handles completion of a Firebase Remote Config task that yields a Boolean, then reads the
 * main-screen native-ad flag from the activity's shared mFirebaseRemoteConfig.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class ConfigFetchListener implements OnCompleteListener<Boolean> {
    public final MainActivity activity;
    public ConfigFetchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            // The result is read only after isSuccessful, because getResult throws on a failed
            // task.
            task.getResult().booleanValue();
        }
        if (activity.mFirebaseRemoteConfig.getString("show_native_ads_main_screen").equals("0")) {
        }
    }
}
