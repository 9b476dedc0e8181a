/*
 * Plays the video file named by the "filePath" extra in an embedded player view and offers three
 * ways to share it: an Instagram intent, a Facebook ShareDialog, or the system chooser. onCreate
 * binds the views, loads the default shared preferences, creates the Facebook CallbackManager and
 * registers the dialog's callback on it, reads the clip's duration and configures the player and a
 * progress dialog. onActivityResult hands every result to that CallbackManager, so onCreate must
 * have run first. Back presses and the cancel button share one path that bumps a stored start
 * counter and either shows a rating dialog or returns to MainActivity.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.potyvideo.library.AndExoPlayerView;
import com.potyvideo.library.globalEnums.EnumAspectRatio;
import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.RatingDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;

import java.io.File;
import java.io.IOException;

public class ShareActivity extends Activity {
    @BindView(R.id.btn_cancel)
    public ImageButton mBtnBack;
    @BindView(R.id.btn_share)
    public ImageButton mBtnShare;
    @BindView(R.id.rl_share)
    public RelativeLayout mRlShare;
    @BindView(R.id.tv_share)
    public TextView mTvShare;
    @BindView(R.id.andExoPlayerView)
    public AndExoPlayerView mEvpPlayer;

    /**
     * Path from the "filePath" extra; it is the source for the metadata read, the player and the
     * MediaStore DATA column.
     */
    public String mStrVideoPath;

    public ShareDialog shareDialog;

    /**
     * Same path as a File, used to build the content URIs through FileProvider and the file URI
     * for Facebook.
     */
    public File mInputFile;

    /**
     * Created in onCreate and needed by onActivityResult, which forwards every result to it.
     */
    public CallbackManager callbackManager;

    /**
     * Reloaded from "count_start_pref" on each back press, then incremented and committed in both
     * branches.
     */
    public int mIntCountStart;
    public SharedPreferences mPref;
    /**
     * One editor kept for the whole activity and committed after each counter change.
     */
    public SharedPreferences.Editor mPrefEditor;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Set up in onCreate as a horizontal bar from 0 to 100 that cannot be cancelled.
     */
    public ProgressDialog mProgressBar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Trace with rating_pref 0: count 0 shows the dialog and stores 1; counts 1, 2 and 3 leave
        // to MainActivity and store 2, 3 and 4; count 4 is above 3, so the dialog shows again and
        // 5 is stored.
        mIntCountStart = mPref.getInt("count_start_pref", 0);
        // Ask for a rating on the first start and after the third one, until the user has rated
        if (mPref.getInt("rating_pref", 0) == 0 && (mIntCountStart == 0 || mIntCountStart > 3)) {
            (new RatingDialog(this)).showAfter(1);
            // The dialog branch keeps this activity open; only the count moves, and commit writes
            // it before returning.
            mPrefEditor.putInt("count_start_pref", ++ mIntCountStart);
            mPrefEditor.commit();
        } else {
            mEvpPlayer.pausePlayer();
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
            // including this one, rather than stacking a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            mPrefEditor.putInt("count_start_pref", ++ mIntCountStart);
            mPrefEditor.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Must come before any view field is used, such as mTvShare below, since the binding class
        // assigns them.
        ButterKnife.bind(this);
        Device.getInstance();
        mPref = PreferenceManager.getDefaultSharedPreferences(App.instance);
        mPrefEditor = mPref.edit();
        Typeface face = Typeface.createFromAsset(this.getAssets(),
                "fonts/FunctionPro-Medium.otf");
        mTvShare.setTypeface(face);

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);

        // All three outcomes only log, so a share's success, cancellation or error does not change
        // this screen.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("test", "test");
            }
            @Override
            public void onCancel() {
                Log.d("test", "test");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("test", "test");
            }

        });

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The remote value must be a decimal int; parseInt throws NumberFormatException for
        // anything else, and nothing here catches it.
        int intVideoDuration = Integer.parseInt(mFirebaseRemoteConfig.getString("video_duration"));

        // The launching intent must carry a "filePath" extra; getExtras() is dereferenced without
        // a check.
        mStrVideoPath = getIntent().getExtras().getString("filePath");
        mInputFile = new File(mStrVideoPath);
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mStrVideoPath);
        try {
            // Metadata is in milliseconds and rounded to whole seconds: "2499" gives 2.499, so 2,
            // and "2500" gives 2.5, so 3. A missing value makes parseInt throw, the catch logs,
            // and duration stays 0.
            duration = Math.round(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f);
            retriever.release();
        } catch (Exception e) {
            Log.d("test", "test");
        }

        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mStrVideoPath);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview below plays the clip; this player only checks that it can be prepared.
        player.release();

        mEvpPlayer.setSource(mStrVideoPath);
        mEvpPlayer.setShowFullScreen(true);
        mEvpPlayer.setAspectRatio(EnumAspectRatio.ASPECT_MATCH);
        // Every callback body is empty, so completion, errors, full-screen and repeat trigger
        // nothing here.
        mEvpPlayer.setExoPlayerCallBack(new ExoPlayerCallBack() {
            @Override
            public void onCompletePlayVideo() {

            }

            @Override
            public void onErrorPlayVideo(int error) {

            }

            @Override
            public void onStartPlayVideo() {
            }

            @Override
            public void onFullScreen() {
            }

            @Override
            public void onRepeat() {

            }
        });

        mProgressBar	=	new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mEvpPlayer) {
            mEvpPlayer.stopPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mEvpPlayer) {
            mEvpPlayer.pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mEvpPlayer) {
            mEvpPlayer.stopPlayer();
        }
    }

    /**
     * Picks the action from the clicked view's id; ids with no case are ignored.
     */
    public void onUIControl(View v) {
        switch (v.getId()) {
            case R.id.imgv_share_ig:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Limits the intent to that one package, so no other app can receive it.
                shareIntent.setPackage("com.instagram.android");
                // Lets the receiving app read the content URI; setFlags replaces any flags already
                // set.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".fileprovider" and must match the
                // provider declared for the app; getUriForFile throws IllegalArgumentException if
                // the file lies outside its configured paths.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mInputFile));
                shareIntent.setType("video/*");
                startActivity(shareIntent);

                break;
            case R.id.imgv_share_fb:
                // Facebook gets a file URI built from mInputFile. The other two branches pass a
                // content URI from the app's FileProvider.
                ShareVideo sharedVideo = new ShareVideo.Builder()
                        .setLocalUrl(Uri.fromFile(mInputFile))
                        .build();

                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(sharedVideo)
                        .build();

                // AUTOMATIC lets the SDK choose how the dialog is shown; the outcome comes back
                // through onActivityResult to callbackManager.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

                break;
            case R.id.btn_cancel:
                // Uses the same counter and rating logic as the back key.
                onBackPressed();
                break;
            case R.id.btn_share:
                mEvpPlayer.pausePlayer();
                ContentValues values = new ContentValues(4);
                // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
                long current = System.currentTimeMillis() / 1000;
                values.put(MediaStore.Video.Media.TITLE, "My Video");
                values.put(MediaStore.Video.Media.DATE_ADDED, current);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, mStrVideoPath);

                Intent i=new Intent(Intent.ACTION_SEND);
                i.setType("video/*");
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mInputFile));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // createChooser shows the picker each time, even when the user has a default app
                // for video.
                startActivity(Intent.createChooser(i, "Share using"));
                break;
        }
    }
}
