/*
 * Routes app start: if temp.mp4 exists in App.mInternalStorageDir it opens PreviewActivity with
 * that path and a "-1" parent_activity, otherwise MainActivity. It sets no layout of its own.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;

import java.io.File;

public class StartActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File file = new File(App.mInternalStorageDir, "temp.mp4");
        if (file.exists()) {
            Intent intent = new Intent(App.instance, PreviewActivity.class);
            intent.putExtra("filePath", file.getAbsolutePath());
            intent.putExtra("parent_activity", "-1");
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        // Finishing here keeps this activity off the back stack, so Back from the next screen does
        // not return to it.
        finish();
    }

    @Override
    public void onDestroy() {
        SafeParcelWriter.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
    }
}
