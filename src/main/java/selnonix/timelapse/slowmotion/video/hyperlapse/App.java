/*
 * Sets up process-wide static state when the application starts: the application context, used by
 * refreshGallery to broadcast a media-scan request for a file, and two storage directories chosen
 * at startup. Other code reads these fields statically, so they hold values only after onCreate
 * has run.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class App extends Application {
    public static Context instance;
    public static File mStorageDir;
    public static File mInternalStorageDir;
    public static void refreshGallery(File file){
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        instance.sendBroadcast(intent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Kept statically so refreshGallery can send broadcasts from code that has no Context of
        // its own.
        instance = getApplicationContext();
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mStorageDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        }else{
            mStorageDir = getCacheDir();
        }
        // mkdirs also creates missing parent folders; mInternalStorageDir gets no such creation
        // step.
        if(!mStorageDir.exists()){
            mStorageDir.mkdirs();
        }
        if(Environment.getDataDirectory().equals(Environment.MEDIA_MOUNTED)){
            mInternalStorageDir = new File(Environment.getDataDirectory(), getResources().getString(R.string.app_name));
        }else{
            mInternalStorageDir = getCacheDir();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
