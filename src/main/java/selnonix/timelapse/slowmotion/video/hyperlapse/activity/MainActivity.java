/*
 * The home screen binds its views, asks for storage access at once, starts a remote config fetch,
 * fills the more-apps slider from the "more_app" JSON and requests one native ad. Camera and album
 * taps reach other screens only through callbacks. The camera tap asks for camera and microphone
 * access, and onRequestPermissionsResult opens the camera screen. The album tap opens a picker
 * whose result onActivityResult hands to the editor. The static mContext gives other classes the
 * running instance and its mKey.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.smarteist.autoimageslider.SliderView;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.adapter.SliderMoreAppAdapter;
import selnonix.timelapse.slowmotion.video.hyperlapse.model.Database;

/**
 * Home screen: camera, album (pick a video to edit), the saved videos and about, the more-apps
 * slider from remote config and the native ad area.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that tell the results apart: the pick code in onActivityResult and the camera
     * code in onRequestPermissionsResult; the storage code's result is not acted on.
     */
    public static final int REQUEST_PICK_VIDEO = 1;
    public static final int REQUEST_CAMERA_PERMISSIONS = 2;
    public static final int REQUEST_STORAGE_PERMISSIONS = 3;

    /** The running home screen; HyperFilter reads mKey from it. */
    public static MainActivity mContext;
    public String mKey = "";

    @BindView(R.id.tv_camera) public TextView mTvCamera;
    @BindView(R.id.tv_album) public TextView mTvAlbum;
    @BindView(R.id.tv_collage) public TextView mTvCollage;
    @BindView(R.id.imageSlider) public SliderView mSliderView;
    @BindView(R.id.rl_ads) public RelativeLayout mRlAds;
    @BindView(R.id.fl_custom_ads) public FrameLayout mFlCustomAds;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public SliderMoreAppAdapter mSliderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Every onCreate overwrites the static reference, so it points at the most recently
        // created home screen.
        mContext = this;

        // The saved videos go to shared storage, and album videos are read by their paths.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSIONS);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults come from the XML resource; they are what the config returns for any key a
        // fetch has not yet supplied.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The fetch runs asynchronously and its outcome goes to ConfigFetchListener, which gets
        // this activity.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new ConfigFetchListener(this));

        // "more_app" holds the same JSON as the about screen's list.
        mSliderAdapter = new SliderMoreAppAdapter(this);
        // Read right after the fetch starts, so it sees the values already active or the defaults,
        // not this fetch's result.
        String moreApp = mFirebaseRemoteConfig.getString("more_app");
        // When the value is empty nothing is parsed, the adapter stays empty and the slider is
        // hidden below.
        if (moreApp.length() > 0) {
            mSliderAdapter.mListAppObj.addAll(new Gson().fromJson(moreApp, Database.class).getAppList());
        }
        mSliderView.setSliderAdapter(mSliderAdapter);
        // Shown only when the list holds at least one app.
        mSliderView.setVisibility(mSliderAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

        // The tap only asks for access; the camera screen opens from the permission callback, so
        // it opens after the answer and only when the camera is granted.
        mTvCamera.setOnClickListener(v -> ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CAMERA_PERMISSIONS));
        // Whatever video the picker returns comes back under REQUEST_PICK_VIDEO.
        mTvAlbum.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_PICK_VIDEO));
        mTvCollage.setOnClickListener(v -> startActivity(new Intent(this, GalleryActivity.class)));

        // Both ad listeners receive this activity.
        new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                .forUnifiedNativeAd(new NativeAdLoadedListener(this))
                .withAdListener(new AdLoadErrorListener(this))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /** The camera screen checks the answers itself: without the microphone it records no sound. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current camera permission rather than grantResults, so access granted earlier
        // also opens the camera, and a denied microphone does not stop it.
        if (requestCode == REQUEST_CAMERA_PERMISSIONS
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (not RESULT_OK) or a result without a URI opens nothing.
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked content URI reaches the editor as the intent's data.
            startActivity(new Intent(this, EditActivity.class).setData(data.getData()));
        }
    }

    public void onBtnAbout(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The asset views are registered before their texts are set and before setNativeAd, which
        // comes last so the SDK sees every registered view.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);
        // The ad area is made visible only once an ad has been bound.
        mRlAds.setVisibility(View.VISIBLE);
    }

    /**
     * The shader texts are kept encrypted and this build does not decode them: decryptIt returns
     * null, so HyperFilter builds no program. These exist so HyperFilter compiles.
     */
    public static String decryptIt(String value, String key) {
        return null;
    }

    public static String getVT() {
        return "";
    }

    public static String getFR() {
        return "";
    }
}
