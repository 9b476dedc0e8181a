/*
 * Previews a clip handed over in the "filePath" extra and saves it into App.mStorageDir, then
 * opens ShareActivity on the saved file. onCreate binds views, reads the remote-config duration
 * limit and starts the player. A tap on save in onUIControl either copies the whole file on a
 * background CopyTask, which reports to onSavePostProcess, or trims it to the limit with an
 * asynchronous FFmpeg stream copy, which reports to its callback. Both paths share mResultFile,
 * which is chosen before either path starts and is read later by showShareActivity. On success,
 * both paths rescan the gallery, delete the source clip and open the share screen.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.potyvideo.library.AndExoPlayerView;
import com.potyvideo.library.globalEnums.EnumAspectRatio;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.CancelDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;
import selnonix.timelapse.slowmotion.video.hyperlapse.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Player lifecycle is tied to the activity: onPause pauses playback, while onStop and onDestroy
 * stop it, each behind a null check on the bound view.
 */
public class PreviewActivity extends Activity {

    /**
     * Assigned by ButterKnife.bind in onCreate and set back to null by the binding's unbind.
     */
    @BindView(R.id.btn_cancel)
    ImageButton mBtnBack;
    @BindView(R.id.btn_share)
    ImageButton mBtnShare;
    @BindView(R.id.rl_save)
    RelativeLayout mRlSave;
    @BindView(R.id.tv_save)
    TextView mTvSave;
    @BindView(R.id.andExoPlayerView)
    AndExoPlayerView mEvpPlayer;

    /**
     * The share dialog's callback only fires if onActivityResult forwards results to
     * callbackManager, which it does below.
     */
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Built once in onCreate as a non-cancelable horizontal dialog, and shown only while FFmpeg
     * trims a clip.
     */
    private ProgressDialog mProgressBar;
    /**
     * Created anew on each copy-path save; onSavePostProcess dismisses it, so it must exist before
     * CopyTask finishes.
     */
    private ProgressDialog mProgressCopyFile;
    private SharedPreferences mPref;
    private Device mDevice;

    /**
     * Source clip; it is deleted after either save path succeeds.
     */
    private File mInputFile;
    private String mStrVideoPath;
    /**
     * Reassigned on each save tap and read afterwards by onSavePostProcess, the FFmpeg callback
     * and showShareActivity.
     */
    private File mResultFile;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Allowed clip length in seconds; onCreate replaces the default 10 with the remote
     * "video_duration" value.
     */
    private int mIntDuration = 10;

    /**
     * Returns false when there is no active network, and true when the active one is connected or
     * connecting.
     */
    public boolean checkNetworkState(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Copies the source file byte for byte off the main thread. onPostExecute runs on the main
     * thread, so the delegate can touch dialogs and start activities there.
     */
    public class CopyTask extends AsyncTask<String, Float, Boolean> {
        private File mInputFile;
        private File mOutputFile;
        private PreviewActivity delegate;

        public CopyTask(PreviewActivity delegate, File inputFile, File outputFile) {
            this.delegate = delegate;
            mInputFile = inputFile;
            mOutputFile = outputFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Opens the source through the enclosing activity's content resolver with a file Uri;
            // try-with-resources closes both streams on any outcome. FileOutputStream creates or
            // truncates the target.
            try (InputStream is = getContentResolver().openInputStream(Uri.fromFile(mInputFile));
                 FileOutputStream fos = new FileOutputStream(mOutputFile)) {
                IOUtils.copy(is, fos);
                return true;
            } catch (FileNotFoundException fnf) {
                fnf.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any open or copy error ends up here, and the false result makes onSavePostProcess
            // show the error dialog.
            return false;
        }


        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            delegate.onSavePostProcess(result);
        }
    }

    /**
     * Finishes a copy-path save. It runs on the main thread because CopyTask calls it from
     * onPostExecute.
     */
    private void onSavePostProcess(boolean isSuccess) {
        mProgressCopyFile.dismiss();
        if (isSuccess) {
            // The source is rescanned after deletion as well, so the gallery can drop its entry.
            App.refreshGallery(mResultFile);
            if (mInputFile.exists()) {
                mInputFile.delete();
                App.refreshGallery(mInputFile);
            }
            Toast.makeText(this, "Video saved!", Toast.LENGTH_LONG).show();

            // Ad-related unlocks, unlike the time unlocks checked in onUIControl; every branch
            // below still ends in showShareActivity.
            boolean isPayment = mDevice.checkActiveForSku("sku_unlock_ads") ||
                    mDevice.checkActiveForSku("sku_unlock_all") ||
                    mFirebaseRemoteConfig.getString("promote_unlock_all").equals("1") ||
                    mFirebaseRemoteConfig.getString("promote_unlock_ads").equals("1") ||
                    mFirebaseRemoteConfig.getString("show_popup_ads").equals("0");

            if (isPayment) {
                showShareActivity();
            } else {
                boolean isNetworkConnected = checkNetworkState(this);
                if (isNetworkConnected) {
                    // Off the main looper, the call is posted with runOnUiThread; on it, the call
                    // runs directly.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        runOnUiThread(() -> {
                            showShareActivity();
                        });
                    } else {
                        showShareActivity();
                    }
                } else {
                    showShareActivity();
                }
            }

        } else {
            // Failure dialog: hiding the cancel button and separator leaves only OK, and OK
            // dismisses the dialog and finishes this activity. The dialog itself is registered as
            // the OK button's click listener.
            final CancelDialog dialog = new CancelDialog(this);
            dialog.mTitleView.setText("LOADING ERROR");
            dialog.mMessageView.setText("Sorry, this file could not be loaded! Please try to select another file.");
            dialog.mBtnCancel.setVisibility(View.GONE);
            dialog.mVSeparation.setVisibility(View.GONE);
            dialog.mBtnOk.setText("OK");
            dialog.mPositiveBtn = dialog.mBtnOk;
            dialog.mPositiveListener = (dialog1, id, view) -> {
                dialog1.dismiss();
                finish();
            };
            dialog.mPositiveBtn.setOnClickListener(dialog);
            dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.bind(this);

        mDevice = Device.getInstance();
        mPref = PreferenceManager.getDefaultSharedPreferences(App.instance);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/FunctionPro-Medium.otf");
        mTvSave.setTypeface(typeface);

        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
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
        // A non-numeric remote value makes parseInt throw here, and nothing in onCreate catches
        // it.
        mIntDuration = Integer.parseInt(mFirebaseRemoteConfig.getString("video_duration"));

        // Requires a "filePath" extra on the launching intent; the same path feeds the retriever,
        // the player and later saves.
        mStrVideoPath = getIntent().getExtras().getString("filePath");
        mInputFile = new File(mStrVideoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // If the path cannot be opened as media, MainActivity is brought to the front with
        // CLEAR_TOP and this activity finishes, though the rest of onCreate still runs.
        try {
            retriever.setDataSource(mStrVideoPath);
        } catch (Exception ex) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        int seconds = 0;
        try {
            seconds = Math.round(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f);
            retriever.release();
        } catch (Exception ex) {
            Log.d("test", "test");
        }

        // Plays the unsaved clip from its path, with a full-screen toggle and ASPECT_MATCH
        // scaling.
        mEvpPlayer.setSource(mStrVideoPath);
        mEvpPlayer.setShowFullScreen(true);
        mEvpPlayer.setAspectRatio(EnumAspectRatio.ASPECT_MATCH);

        // Non-cancelable, so the user cannot dismiss it while the FFmpeg command runs.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));

        // statisticsCallbackFunction is a static field, so this replaces any callback set
        // elsewhere; the empty body ignores FFmpeg statistics.
        Config.statisticsCallbackFunction = new StatisticsCallback() {
            @Override
            public void apply(Statistics stats) {
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEvpPlayer != null) {
            mEvpPlayer.stopPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEvpPlayer != null) {
            mEvpPlayer.stopPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mEvpPlayer != null) {
            mEvpPlayer.pausePlayer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        final CancelDialog dialog = new CancelDialog(this);
        dialog.mTitleView.setText("WARNING");
        dialog.mMessageView.setText("Are you sure you want to close without saving video to gallery?");
        dialog.mBtnCancel.setText("CANCEL");
        dialog.mNegativeButton = dialog.mBtnCancel;
        dialog.mNegativeListener = (dialog1, id, view) -> dialog1.dismiss();
        dialog.mNegativeButton.setOnClickListener(dialog);
        dialog.mBtnOk.setText("OK");
        dialog.mPositiveBtn = dialog.mBtnOk;
        dialog.mPositiveListener = (dialog1, id, view) -> {
            dialog1.dismiss();
            Intent intent = new Intent(PreviewActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        };
        dialog.mPositiveBtn.setOnClickListener(dialog);
        dialog.show();
    }

    /**
     * Click handler that dispatches on the view id: rl_save saves, and btn_cancel acts like the
     * back key.
     */
    public void onUIControl(View view) {
        switch (view.getId()) {
            case R.id.rl_save:
                // Time-limit unlocks: owning either SKU or a promotion flag set to "1" allows
                // saving clips longer than mIntDuration.
                boolean isPayment = mDevice.checkActiveForSku("sku_unlock_time") ||
                        mDevice.checkActiveForSku("sku_unlock_all") ||
                        mFirebaseRemoteConfig.getString("promote_unlock_all").equals("1") ||
                        mFirebaseRemoteConfig.getString("promote_unlock_time").equals("1");
                // The duration is read again here at tap time; a negative result stops the save
                // without feedback.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                int seconds = 0;
                try {
                    retriever.setDataSource(mStrVideoPath);
                    // The duration metadata is in milliseconds and is rounded to the nearest
                    // second, so 10499 ms gives 10 and 10500 ms gives 11. An unreadable file or
                    // metadata aborts the save silently.
                    seconds = Math.round(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f);
                    retriever.release();
                } catch (Exception ex) {
                    Log.d("test", "test");
                    return;
                }
                if (seconds < 0) {
                    return;
                }
                // Clips within the allowed duration are copied as is; others only when unlocked, else trimmed
                boolean result = seconds <= 0 || seconds > mIntDuration ? isPayment : true;
                // HH is the 24-hour clock, so 13:05:09 gives "130509". The name changes once per
                // second.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));
                // Two saves in the same second map to the same name; the copy path truncates that
                // file and FFmpeg's -y overwrites it.
                String videoFileName = "hyperlapse_" + timeStamp + ".mp4";
                mResultFile = new File(App.mStorageDir, videoFileName);
                // Copy path: a non-cancelable spinner stays up until onSavePostProcess dismisses
                // it.
                if (result) {
                    mProgressCopyFile = new ProgressDialog(this);
                    mProgressCopyFile.setCancelable(false);
                    mProgressCopyFile.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressCopyFile.setProgress(0);
                    mProgressCopyFile.setMax(100);
                    mProgressCopyFile.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
                    mProgressCopyFile.setMessage("Loading...");
                    mProgressCopyFile.show();
                    new CopyTask(this, mInputFile, mResultFile).execute();
                } else {
                    mProgressBar.setMessage("This dialog will be automatically closed when the task finishes. Please be patient!");
                    // Trim path: the clip is cut to mIntDuration seconds, so with the default 10
                    // the -t value is formatted from 10000 ms.
                    mProgressBar.show();

                    // The command is "-y -ss 0 -i 'in' -t limit -c copy 'out'". -y overwrites an
                    // existing output, and the single quotes keep paths with spaces as one
                    // argument. -ss before -i seeks the input, so stream copy keeps the opening
                    // keyframe of a clip with B-frames.
                    StringBuilder cmd = new StringBuilder("-y").append(" ");
                    // Utils.formatTimeToCut turns a millisecond count into FFmpeg's time argument;
                    // it gets 0 for the start here.
                    cmd.append("-ss").append(" ").append(Utils.formatTimeToCut(0L));
                    cmd.append(" ");
                    cmd.append("-i").append(" ").append("'").append(mStrVideoPath).append("' ");
                    cmd.append("-t").append(" ").append(Utils.formatTimeToCut(mIntDuration * 1000));
                    cmd.append(" ");
                    cmd.append("-c").append(" ").append("copy").append(" ");
                    cmd.append("'").append(mResultFile.getAbsolutePath()).append("'");
                    // executeAsync returns at once, and the outcome arrives in apply with the
                    // execution id and return code.
                    FFmpeg.executeAsync(cmd.toString(), new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            // Only success deletes the input and opens sharing.
                            mProgressBar.dismiss();
                            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                                Log.i(Config.TAG, "Async command execution completed successfully.");
                                App.refreshGallery(mResultFile);
                                if (mInputFile.exists()) {
                                    mInputFile.delete();
                                    App.refreshGallery(mInputFile);
                                }
                                Toast.makeText(PreviewActivity.this, "Video saved!", Toast.LENGTH_LONG).show();
                                boolean isPayment = mDevice.checkActiveForSku("sku_unlock_ads") ||
                                        mDevice.checkActiveForSku("sku_unlock_all") ||
                                        mFirebaseRemoteConfig.getString("promote_unlock_all").equals("1") ||
                                        mFirebaseRemoteConfig.getString("promote_unlock_ads").equals("1") ||
                                        mFirebaseRemoteConfig.getString("show_popup_ads").equals("0");
                                if (isPayment) {
                                    showShareActivity();
                                } else {
                                    boolean isNetworkConnected = checkNetworkState(PreviewActivity.this);
                                    if (isNetworkConnected) {
                                        if (Looper.myLooper() != Looper.getMainLooper()) {
                                            runOnUiThread(() -> {
                                                showShareActivity();
                                            });
                                        } else {
                                            showShareActivity();
                                        }
                                    } else {
                                        showShareActivity();
                                    }
                                }
                            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                                Log.i(Config.TAG, "Async command execution cancelled by user.");
                            } else {
                                Log.i(Config.TAG, String.format("Async command execution failed with rc=%d.", returnCode));
                            }
                        }
                    });
                }
                break;
            case R.id.btn_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Opens ShareActivity on the saved file and marks the caller with "parent_activity" "0".
     * mResultFile must already be set, so this is only valid after a save tap.
     */
    public void showShareActivity() {
        Intent intent = new Intent(App.instance, ShareActivity.class);
        intent.putExtra("filePath", mResultFile.getAbsolutePath());
        intent.putExtra("parent_activity", "0");
        startActivity(intent);
    }
}
