/*
 * Lets the user pick a speed for a chosen video, plays it in a VLC view and writes a re-timed copy
 * to temp.mp4 with mobile-ffmpeg. onCreate reads the source path and metadata and wires the views.
 * onResume rescales the source into convert.mp4 when its size is not a standard width or height,
 * and finishConvertVideo then switches to that copy, rereads metadata and starts playback. The
 * pager in preset mode and the seek bar in advanced mode both write the shared mFSpeed, which the
 * progress callback, the seconds view and doChangeSpeedVideo read. Finishing an edit copies the
 * file at speed 1 or runs an ffmpeg filter otherwise, then opens PreviewActivity directly or after
 * an interstitial ad, depending on purchases, remote config and connectivity.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.log.Logger;
import com.vlcplayer.VlcControllerView;
import com.vlcplayer.VlcMediaController;
import com.vlcplayer.VlcVideoPlayer;
import com.vlcplayer.VlcVideoView;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.adapter.SpeedViewPager;
import selnonix.timelapse.slowmotion.video.hyperlapse.adapter.SpeedViewPagerAdapter;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.BaseAlertDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.CancelDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;
import selnonix.timelapse.slowmotion.video.hyperlapse.util.Utils;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.RoundRectIndicator;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.SecondsContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.videolan.vlc.listener.FullScreenListener;

/**
 * The activity is its own listener for the indicator, the pager pages and the seek bar, so
 * scrolling a page or moving the slider calls straight into the methods below, which rewrite
 * mFSpeed.
 */
public class EditActivity extends Activity implements RoundRectIndicator.RoundRectIndicatorListener, ViewPager.OnPageChangeListener, DiscreteSeekBar.OnProgressChangeListener {

    @BindView(R.id.rl_cancel_done)
    public RelativeLayout mRlCancelDone;

    @BindView(R.id.btn_preset)
    public Button mBtnPreset;

    @BindView(R.id.btn_advance)
    public Button mBtnAdvance;

    @BindView(R.id.tv_speed_disp)
    public TextView mTvSpeedDisp;

    @BindView(R.id.tv_speed_left)
    public TextView mTvSpeedLeft;

    @BindView(R.id.tv_speed_right)
    public TextView mTvSpeedRight;

    @BindView(R.id.dsb_speed)
    public DiscreteSeekBar mDsbSpeed;

    @BindView(R.id.rl_advance)
    public RelativeLayout mRlAdvance;

    @BindView(R.id.imgv_speed_mode)
    public ImageView mImgvSpeedMode;

    @BindView(R.id.btn_advance_apply)
    public ImageButton mBtnAdvanceApply;

    @BindView(R.id.btn_advance_close)
    public ImageButton mBtnAdvanceClose;

    /**
     * Shows the input and output durations side by side; updateSecondsView fills it on every speed
     * change.
     */
    @BindView(R.id.seconds_container)
    public SecondsContainer mSecondsContainer;

    @BindView(R.id.indicator)
    public RoundRectIndicator mSpeedIndicator;

    /**
     * Each page index maps to an entry of mSpeedAdapter.SPEED, which onPageScrolled and
     * onBtnPreset read as the preset speed.
     */
    @BindView(R.id.speed_viewpager)
    public SpeedViewPager mSpeedPager;

    public SpeedViewPagerAdapter mSpeedAdapter;

    /**
     * One dialog serves the rescale, the copy and the re-time runs. It is not cancelable, so it
     * closes only when one of their callbacks dismisses it.
     */
    public ProgressDialog mProgressBar;
    /**
     * Kept so onDestroy can tell whether ffmpeg's process-wide statistics callback still belongs
     * to this activity.
     */
    private StatisticsCallback mStatisticsCallback;
    /**
     * Selects the progress formula in the statistics callback: 0 while onResume rescales the
     * source, 1 while doChangeSpeedVideo re-times it.
     */
    public int mFlagFfmpegTask;
    /**
     * 1 selects the slow-motion seek bar range and 2 the time-lapse range; updateSpeedMode applies
     * the range and onProgressChanged converts progress with the matching divisor.
     */
    public int mSpeedModeFlag = 1;
    public Device mDevice;
    public SharedPreferences mPref;
    public SharedPreferences.Editor mPrefEditor;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public InterstitialAd mInterstitialAd;

    /**
     * Speeds that advanced mode may apply without the custom speed purchase. They are compared by
     * exact float equality, which still matches seek bar values such as 15/20 = 0.75 or 8/2 = 4,
     * because these quotients are exact in binary floating point.
     */
    public final float[] PRESET_SPEED = new float[] {0.5f, 0.75f, 1f, 2f, 3f, 4f, 5f};

    /**
     * Speed saved on entering advanced mode, for that mode's close button.
     */
    public float mFSpeedPrev = 1;
    /**
     * Current speed factor. Above 1 shortens the output and below 1 lengthens it; it also drives
     * live playback speed.
     */
    public float mFSpeed;

    /**
     * Fixed output file, overwritten by each edit and handed to PreviewActivity.
     */
    public File mOutputFile;
    /**
     * Rescaled copy of the source. Whenever it exists, finishConvertVideo edits it instead of the
     * original.
     */
    public File mConvertFile;

    /**
     * Source duration in whole seconds, rounded: 12,600 ms gives 13. It feeds the too-short check,
     * the progress percentage and the seconds view.
     */
    public int mIntVideoTotalTime;
    /**
     * Local path of the clip being edited. It becomes convert.mp4's path once a rescaled copy
     * exists.
     */
    public String mStrVideoPath;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoRotation;

    public VlcMediaController controller;
    public VlcVideoView videoView;


    /**
     * One handler for six controls, dispatched on the view id.
     */
    @OnClick(value = {R.id.btn_cancel, R.id.btn_spawn_options, R.id.btn_done, R.id.btn_advance_apply, R.id.btn_advance_close, R.id.imgv_speed_mode})
    public void onUIControl(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imgv_speed_mode:
                // Flips between the slow-motion and time-lapse ranges. The seek bar is hidden
                // while updateSpeedMode resets its range and colors, then shown again.
                mDsbSpeed.setVisibility(View.GONE);
                if (mSpeedModeFlag == 1)
                    mSpeedModeFlag = 2;
                else
                    mSpeedModeFlag = 1;

                updateSpeedMode();
                mDsbSpeed.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel:
                // Asks before leaving. OK starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if
                // MainActivity is already in the task, the activities above it, this one included,
                // are finished.
                final CancelDialog cancelDialog = new CancelDialog(this);
                cancelDialog.mTitleView.setText("CANCEL EDITING?");
                cancelDialog.mMessageView.setText("The video is being edited now.\nAre you sure you want to cancel?");
                cancelDialog.mBtnCancel.setText("CANCEL");
                cancelDialog.mNegativeButton = cancelDialog.mBtnCancel;
                cancelDialog.mNegativeListener = new BaseAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog baseAlertDialog, int id, View view) {
                        baseAlertDialog.dismiss();
                    }
                };
                cancelDialog.mBtnCancel.setOnClickListener(cancelDialog);
                cancelDialog.mBtnOk.setText("OK");
                cancelDialog.mPositiveBtn = cancelDialog.mBtnOk;
                cancelDialog.mPositiveListener = new BaseAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog baseAlertDialog, int id, View view) {
                        baseAlertDialog.dismiss();
                        Intent intent = new Intent(EditActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                };
                cancelDialog.mBtnOk.setOnClickListener(cancelDialog);
                cancelDialog.show();
                break;
            case R.id.btn_done:
                controller.mediaPlayer.pause();
                doChangeSpeedVideo();
                break;
            case R.id.btn_advance_apply:
                controller.mediaPlayer.pause();
                // An unlock purchase, a speed equal to a preset, or a remote config promotion lets
                // the edit run; otherwise a purchase dialog opens. Without a purchase or
                // promotion, 2.5 opens the dialog and 3.0 goes ahead.
                boolean premium = false;

                if (mDevice.checkActiveForSku("sku_unlock_custom_speed") || mDevice.checkActiveForSku("sku_unlock_all")) {
                    premium = true;
                } else {
                    // Preset speeds are free even without the custom speed purchase
                    boolean contain = false;
                    for (int i = 0; i < PRESET_SPEED.length; i++) {
                        if (mFSpeed == PRESET_SPEED[i]) {
                            contain = true;
                            break;
                        }
                    }

                    if (contain || mFirebaseRemoteConfig.getString("promote_unlock_all").equals("1") || mFirebaseRemoteConfig.getString("promote_unlock_custom_speed").equals("1")) {
                        premium = true;
                    }
                }

                if (premium) {
                    doChangeSpeedVideo();
                } else {
                    final CancelDialog buyDialog = new CancelDialog(this);
                    buyDialog.mTitleView.setText("THIS FEATURE IS LOCKED");
                    buyDialog.mMessageView.setText("CUSTOM SPEED is locked! You must purchase to unlock!");
                    buyDialog.mBtnCancel.setText("CANCEL");
                    buyDialog.mNegativeButton = buyDialog.mBtnCancel;
                    buyDialog.mNegativeListener = new BaseAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog baseAlertDialog, int id, View view) {
                            baseAlertDialog.dismiss();
                        }
                    };
                    buyDialog.mBtnCancel.setOnClickListener(buyDialog);
                    buyDialog.mBtnOk.setText("BUY");
                    buyDialog.mPositiveBtn = buyDialog.mBtnOk;
                    buyDialog.mPositiveListener = new BaseAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog baseAlertDialog, int id, View view) {
                            baseAlertDialog.dismiss();
                            // Records in preferences that the store was opened from here, then
                            // starts StoreActivity. commit writes synchronously, so the flag is
                            // stored before the store starts.
                            mPrefEditor.putInt("pref_show_store_from_video_view", 1);
                            mPrefEditor.commit();

                            Intent intentStore = new Intent(App.instance, StoreActivity.class);

                            startActivity(intentStore);
                        }
                    };
                    buyDialog.mBtnOk.setOnClickListener(buyDialog);

                    buyDialog.show();
                }
                break;
            case R.id.btn_advance_close:
                // Restores the speed saved by onBtnAdvance for the speed label and seconds view.
                // onBtnPreset then returns to preset mode and sets mFSpeed from the pager's
                // current page.
                mFSpeed = mFSpeedPrev;
                updateSpeed();
                updateSecondsView(mIntVideoTotalTime * 1000, mFSpeed);
                onBtnPreset(null);
                break;
        }
    }

    /**
     * Loads an interstitial and shows it once it reports loaded. A load failure and closing the ad
     * both call showPreviewActivity, so the preview opens after either.
     */
    public final void showInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                showPreviewActivity();
            }

            @Override
            public void onAdClosed() {
                showPreviewActivity();
            }
        });
    }

    /**
     * Hands temp.mp4's absolute path to PreviewActivity under the filePath extra.
     */
    public void showPreviewActivity() {
        Intent intentPreview = new Intent(App.instance, PreviewActivity.class);
        intentPreview.putExtra("filePath", mOutputFile.getAbsolutePath());
        intentPreview.putExtra("parent_activity", "0");

        startActivity(intentPreview);
    }

    /**
     * Re-times the clip into temp.mp4. Output length is about mIntVideoTotalTime / mFSpeed
     * seconds, so a duration not above the speed would give a second or less: a 3 s clip at 4x is
     * refused, a 10 s clip at 4x goes ahead.
     */
    public final void doChangeSpeedVideo() {
        if (mIntVideoTotalTime <= mFSpeed) {
            final CancelDialog cancelDialog = new CancelDialog(this);
            cancelDialog.mTitleView.setText("Output video is too short");
            cancelDialog.mMessageView.setText("You need to set a lower speed");
            cancelDialog.mBtnCancel.setVisibility(View.GONE);
            cancelDialog.mVSeparation.setVisibility(View.GONE);
            cancelDialog.mBtnOk.setText("OK");
            cancelDialog.mPositiveBtn = cancelDialog.mBtnOk;
            cancelDialog.mPositiveListener = new BaseAlertDialog.OnClickListener() {
                @Override
                public void onClick(Dialog baseAlertDialog, int id, View view) {
                    baseAlertDialog.dismiss();
                }
            };
            cancelDialog.mBtnOk.setOnClickListener(cancelDialog);
            cancelDialog.show();
        } else {
            // Progress is reported by the statistics callback set up in onCreate, which reads
            // mFlagFfmpegTask to pick its formula.
            mProgressBar.setMessage("This dialog will be automatically closed when the task finishes. Please be patient!");
            mProgressBar.show();

            // Speed 1 needs no re-encoding. CopyTask copies the file byte for byte, then runs the
            // same gallery, ad and preview steps as the ffmpeg path.
            if (mFSpeed == 1f) {
                File file = new File(mStrVideoPath);

                new CopyTask(this, Uri.fromFile(file), mOutputFile).execute(new String[0]);

            } else {
                // Locale.US keeps a dot as the decimal separator that the ffmpeg filter string
                // needs; a locale that uses a comma would write 0,500.
                DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));

                // setpts multiplies timestamps by 1/speed and atempo multiplies audio tempo by
                // speed. At speed 2 the strings are 0.500 and 2.000; at 0.5 they are 2.000 and
                // 0.500; at 3 setpts gets 0.333.
                String vPTS = df.format(1.0f / mFSpeed);
                String aTEMPO = df.format(mFSpeed);

                // -y overwrites the temp.mp4 left by an earlier run. A clip without sound is
                // encoded without the [0:a] part.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mStrVideoPath);
                String[] command = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))
                        ? new String[] {"-y", "-i", mStrVideoPath, "-filter_complex", "[0:v]setpts=" + vPTS + "*PTS[v];[0:a]atempo=" + aTEMPO + "[a]", "-map", "[v]", "-map", "[a]", "-qscale", "1", mOutputFile.toString()}
                        : new String[] {"-y", "-i", mStrVideoPath, "-filter_complex", "[0:v]setpts=" + vPTS + "*PTS[v]", "-map", "[v]", "-qscale", "1", mOutputFile.toString()};
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Set before the run starts, so the progress reports for this run use the
                // re-timing formula.
                mFlagFfmpegTask = 1;

                FFmpeg.executeAsync(command, new ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int returnCode) {
                        // The dialog closes on every return code. Only success goes on to the
                        // gallery and the ad or preview steps; cancel and failure are logged and
                        // leave the user on this screen.
                        if (mProgressBar.isShowing())
                            mProgressBar.dismiss();
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            Log.i(Config.TAG, "Async command execution completed successfully.");

                            App.refreshGallery(mOutputFile);

                            // The ad is skipped for an ad-removal or all-unlock purchase, or when
                            // remote config promotes either unlock or sets show_popup_ads to "0".
                            boolean premium = false;

                            if (mDevice.checkActiveForSku("sku_unlock_ads") || mDevice.checkActiveForSku("sku_unlock_all")) {
                                premium = true;
                            }

                            if (mFirebaseRemoteConfig.getString("promote_unlock_all").equals("1") || mFirebaseRemoteConfig.getString("promote_unlock_ads").equals("1") || mFirebaseRemoteConfig.getString("show_popup_ads").equals("0")) {
                                premium = true;
                            }

                            if (premium) {
                                showPreviewActivity();
                            } else {
                                // With no active or connecting network, the preview opens at once
                                // instead of waiting on an ad request.
                                ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                                if (isConnected) {
                                    // The ad calls are made on the main thread. The Looper check
                                    // posts them there when this callback runs on another thread
                                    // and calls them directly otherwise.
                                    if (Looper.myLooper() != Looper.getMainLooper()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showInterstitialAds();
                                            }
                                        });
                                    } else {
                                        showInterstitialAds();
                                    }
                                } else {
                                    showPreviewActivity();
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
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        ButterKnife.bind(this);

        mDevice = Device.getInstance();

        // The editor is kept in a field for the purchase dialog's store flag.
        mPref = PreferenceManager.getDefaultSharedPreferences(App.instance);
        mPrefEditor = mPref.edit();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Both working files sit in App.mInternalStorageDir under fixed names, so each run
        // replaces the files of the last one.
        mOutputFile = new File(App.mInternalStorageDir, "temp.mp4");
        mConvertFile = new File(App.mInternalStorageDir, "convert.mp4");
        Uri uri = getIntent().getData();
        // The intent's data URI is resolved to a file path because the metadata retriever, ffmpeg
        // and the player all take a path here.
        mStrVideoPath = Utils.getPathFromDocumentUri(this, uri);

        // Read once here so onResume can decide whether to rescale. Keys are parsed in order; a
        // missing or unparsable value throws, is caught, and leaves that field and the later ones
        // unchanged.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mStrVideoPath);
        try {
            mIntVideoTotalTime = Math.round(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f);
            mVideoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoRotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            Log.d("test", "test");
        }

        // Installs the process-wide statistics callback that ffmpeg calls during a run and turns
        // it into a percentage. With flag 0, a reported 5,000 ms on a 20 s clip gives 25. With
        // flag 1, the time is multiplied by mFSpeed to map re-timed output back to source time, so
        // 5,000 ms at speed 2 on a 20 s clip gives 50.
        Config.statisticsCallbackFunction = mStatisticsCallback = new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                if (mFlagFfmpegTask == 0) {
                    double p = ((newStatistics.getTime() / 1000.0f) * 100) / mIntVideoTotalTime;
                    mProgressBar.setProgress((int)(p));
                } else {
                    double p = (((newStatistics.getTime() * mFSpeed) / 1000.0f) * 100) / mIntVideoTotalTime;
                    mProgressBar.setProgress((int)(p));
                }
            }
        };

        mSpeedAdapter = new SpeedViewPagerAdapter(this);
        mSpeedPager.setAdapter(mSpeedAdapter);
        mSpeedPager.fixScrollSpeed();

        mSpeedIndicator.setViewPager(mSpeedPager);
        mSpeedIndicator.setOnPageChangeListener(this);
        mSpeedIndicator.setRoundRectIndicatorListener(this);

        Typeface kanitTypeface = Typeface.createFromAsset(getAssets(), "fonts/Kanit-Medium.ttf");
        mSpeedIndicator.setDefaultTypeFace(kanitTypeface);

        // Start on the middle speed page
        int middlePage = mSpeedAdapter.TITLE.length / 2;
        ViewPager indicatorPager = mSpeedIndicator.viewPager;
        if (indicatorPager != null) {
            mSpeedIndicator.mCurrentPage = middlePage;
            indicatorPager.setCurrentItem(middlePage, false);
        }

        mDsbSpeed.setOnProgressChangeListener(this);


        VlcControllerView controllerView = findViewById(R.id.controllerView);
        videoView = findViewById(R.id.videoView);
        // The controller wraps the player view, and its own control bar starts hidden. The
        // fullscreen hook sets the fullscreen window flag with sensor landscape on entry, and
        // clears it and locks portrait on exit.
        controller = new VlcMediaController(controllerView, videoView);
        controller.controller.hide();
        controller.fullScreenListener = new FullScreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void Fullscreen(boolean fullscreen) {
                if (fullscreen){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        // The controller receives the player's media events.
        videoView.setMediaListenerEvent(controller);

        // A 0 to 100 horizontal bar, matching the percentage the statistics callback computes.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));

        mBtnPreset.setTypeface(kanitTypeface);
        mBtnAdvance.setTypeface(kanitTypeface);
        mTvSpeedDisp.setTypeface(kanitTypeface);
        mTvSpeedLeft.setTypeface(kanitTypeface);
        mTvSpeedRight.setTypeface(kanitTypeface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of ffmpeg's shared progress callback, unless a newer edit screen has set its own.
        if (Config.statisticsCallbackFunction == mStatisticsCallback) Config.statisticsCallbackFunction = null;
        VlcVideoPlayer videoMediaLogic = videoView.videoMediaLogic;
        if (videoMediaLogic != null) {
            videoMediaLogic.videoSizeChange = null;
        }
        Logger.i("VlcVideoView","onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground; onStop then lets the view
        // stop.
        videoView.videoMediaLogic.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoView.onStop();
    }

    @Override
    public void onResume() {
        // Runs on every resume. Both branches end in finishConvertVideo, which is what starts
        // playback, so playback always waits for the rescale decision and any rescale run.
        super.onResume();
        // Rescale the source to a standard resolution before editing, if needed
        String[] cmd = null;
        boolean editingScaledCopy = mStrVideoPath.equals(mConvertFile.getPath());

        // Runs on every resume, not only the first; coming back to the scaled copy keeps editing
        // it, with no second pre-scale. Rotation 0 or 180 means stored width and
        // height match the display. For other rotations the filter fixes the height and lets -1
        // derive the width, keeping the aspect ratio.
        if (editingScaledCopy) {
            cmd = null;
        } else if (mVideoRotation == 0 || mVideoRotation == 180) {
            // Landscape stored frame. Widths 1280 and 1920 are kept. 854 goes up to 1280, 2560
            // goes down to 1920, and 1600, between the two, goes to 1280. The -1 keeps the aspect
            // ratio, so 854x480 becomes 1280x720.
            if (mVideoWidth > mVideoHeight) {
                if (mVideoWidth == 1280 || mVideoWidth == 1920) {
                    cmd = null;
                } else if (mVideoWidth < 1280) {
                    cmd = buildScaleCommand("scale=1280:-1");
                } else if (mVideoWidth > 1920) {
                    cmd = buildScaleCommand("scale=1920:-1");
                } else {
                    cmd = buildScaleCommand("scale=1280:-1");
                }
            } else {
                // Portrait stored frame. Widths 720 and 1080 are kept, smaller widths go to 720,
                // larger ones to 1080, and widths between 720 and 1080 go up to 1080.
                if (mVideoWidth == 720 || mVideoWidth == 1080) {
                    cmd = null;
                } else if (mVideoWidth < 720) {
                    cmd = buildScaleCommand("scale=720:-1");
                } else if (mVideoWidth > 1080) {
                    cmd = buildScaleCommand("scale=1080:-1");
                } else {
                    cmd = buildScaleCommand("scale=1080:-1");
                }
            }
        } else {
            if (mVideoWidth > mVideoHeight) {
                if (mVideoWidth == 1280 || mVideoWidth == 1920) {
                    cmd = null;
                } else if (mVideoWidth < 1280) {
                    cmd = buildScaleCommand("scale=-1:1280");
                } else if (mVideoWidth > 1920) {
                    cmd = buildScaleCommand("scale=-1:1920");
                } else {
                    cmd = buildScaleCommand("scale=-1:1280");
                }
            } else {
                if (mVideoHeight == 720 || mVideoHeight == 1080) {
                    cmd = null;
                } else if (mVideoWidth < 720) {
                    cmd = buildScaleCommand("scale=-1:720");
                } else if (mVideoWidth > 1080) {
                    cmd = buildScaleCommand("scale=-1:1080");
                } else {
                    cmd = buildScaleCommand("scale=-1:1080");
                }
            }
        }

        if (cmd != null) {
            mProgressBar.setMessage("Preprocessing... Please be patient!");
            mProgressBar.show();
            // Flag 0 makes progress for this run use plain source time.
            mFlagFfmpegTask = 0;
            FFmpeg.executeAsync(cmd,new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    mProgressBar.dismiss();
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                    } else {
                        Log.i(Config.TAG, String.format("Async command execution failed with rc=%d.", returnCode));
                    }
                    // Called after every return code. After a failure it still edits convert.mp4
                    // if the file exists, and the source otherwise.
                    finishConvertVideo();
                }
            });
        } else {
            // finishConvertVideo switches to convert.mp4 whenever it exists. Removing it here
            // keeps a scaled file from an earlier source from being picked up, unless it is the
            // clip being edited.
            if (!editingScaledCopy) mConvertFile.delete();
            // With no rescale needed, playback starts at once from the source or the existing
            // scaled copy.
            finishConvertVideo();
        }
    }

    /**
     * -y overwrites any existing convert.mp4, and -qscale 1 requests the finest quantizer step
     * from encoders that use it.
     */
    private String[] buildScaleCommand(String scaleFilter) {
        return new String[] {"-y", "-i", mStrVideoPath, "-vf", scaleFilter, "-qscale", "1", mConvertFile.toString()};
    }

    /**
     * Rereads metadata because a rescaled copy has a new width and height and its duration can
     * round differently. The refreshed mIntVideoTotalTime feeds the too-short check, the progress
     * and the seconds view.
     */
    public final void finishConvertVideo() {
        if (mConvertFile.exists()) {
            App.refreshGallery(mConvertFile);
            mStrVideoPath = mConvertFile.getPath();
        }

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mStrVideoPath);
        try {
            mIntVideoTotalTime = Math.round(Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0f);
            mVideoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoRotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            Log.d("test", "test");
        }

        // Playback starts from whichever path was settled above, so the preview shows the file the
        // edit will read.
        videoView.videoMediaLogic.startPlay(mStrVideoPath);

        // Returns to preset mode, at the speed the pager shows.
        onBtnPreset(null);
    }

    @OnClick(R.id.btn_preset)
    public void onBtnPreset(View v) {
        // Preset mode's speed is the page the pager shows, dropping any seek bar change.
        mFSpeed = (float) mSpeedAdapter.SPEED[mSpeedPager.getCurrentItem()];

        mBtnPreset.setBackground(getResources().getDrawable(R.drawable.background_active, App.instance.getTheme()));
        mBtnAdvance.setBackground(getResources().getDrawable(R.drawable.background_deactive, App.instance.getTheme()));

        mSpeedIndicator.setVisibility(View.VISIBLE);
        mSpeedPager.setVisibility(View.VISIBLE);
        mRlAdvance.setVisibility(View.GONE);
        mRlCancelDone.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_advance)
    public void onBtnAdvance(View v) {
        // Remembers the current speed so closing advanced mode can restore it.
        mFSpeedPrev = mFSpeed;

        mBtnPreset.setBackground(getResources().getDrawable(R.drawable.background_deactive, App.instance.getTheme()));
        mBtnAdvance.setBackground(getResources().getDrawable(R.drawable.background_active, App.instance.getTheme()));

        mSpeedIndicator.setVisibility(View.GONE);
        mSpeedPager.setVisibility(View.GONE);
        mRlAdvance.setVisibility(View.VISIBLE);
        mRlCancelDone.setVisibility(View.GONE);

        // Advanced mode always opens in the time-lapse range, whatever mode was used last.
        mSpeedModeFlag = 2;
        updateSpeedMode();
    }

    /**
     * Sets the labels, range, colors and icon of the seek bar. The ranges fit onProgressChanged's
     * divisors: 10 to 20 over 20 and 2 to 64 over 2.
     */
    public final void updateSpeedMode() {
        if (mSpeedModeFlag == 1) {
            mTvSpeedLeft.setText("0.5");
            mTvSpeedRight.setText("1.0");
            mDsbSpeed.setMax(20);
            mDsbSpeed.setMin(10);

            mDsbSpeed.setThumbColor(getResources().getColor(R.color.slow_motion, App.instance.getTheme()),getResources().getColor(R.color.slow_motion, App.instance.getTheme()));
            mDsbSpeed.setTrackColor(getResources().getColor(R.color.slow_motion, App.instance.getTheme()));
            mDsbSpeed.setScrubberColor(getResources().getColor(R.color.slow_motion, App.instance.getTheme()));

            mImgvSpeedMode.setImageDrawable(getResources().getDrawable(R.drawable.sw_slowmotion, App.instance.getTheme()));
        } else {
            mTvSpeedLeft.setText("1.0");
            mTvSpeedRight.setText("32.0");
            mDsbSpeed.setMax(64);
            mDsbSpeed.setMin(2);

            mDsbSpeed.setThumbColor(getResources().getColor(R.color.time_lapse, App.instance.getTheme()),getResources().getColor(R.color.time_lapse, App.instance.getTheme()));
            mDsbSpeed.setTrackColor(getResources().getColor(R.color.time_lapse, App.instance.getTheme()));
            mDsbSpeed.setScrubberColor(getResources().getColor(R.color.time_lapse, App.instance.getTheme()));

            mImgvSpeedMode.setImageDrawable(getResources().getDrawable(R.drawable.sw_timelapse, App.instance.getTheme()));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires repeatedly while the pager moves, with position being the page at the left edge,
        // so the speed and seconds view follow the scroll page by page. Playback speed changes
        // only when the player is prepared and playing.
        mFSpeed = (float) mSpeedAdapter.SPEED[position];
        VlcVideoPlayer videoMediaLogic = videoView.videoMediaLogic;
        if (videoMediaLogic.isPrepare() && videoMediaLogic.mMediaPlayer.isPlaying()) {
            videoView.setSpeed(mFSpeed);
        }
        updateSecondsView(mIntVideoTotalTime * 1000, mFSpeed);
    }
    /**
     * Page selection needs no handling; onPageScrolled already sets the speed during the scroll.
     */
    @Override
    public void onPageSelected(int position) {

    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The indicator callback needs no handling here.
     */
    @Override
    public void doUpdate(int position) {
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        if (mSpeedModeFlag == 1) {
            // Slow mode divides by 20, so progress 10 to 20 gives 0.5 to 1.0, matching the labels.
            // Time-lapse mode divides by 2, so 2 to 64 gives 1.0 to 32.0. updateSpeedMode sets
            // each range.
            mFSpeed = progress / 20.0f;
        } else {
            mFSpeed = progress / 2.0f;
        }
        // The live preview follows the slider only while the video is playing; a paused video
        // keeps its old rate until it is replayed.
        if (videoView.isPlaying()) {
            videoView.setSpeed(mFSpeed);
        }
        updateSpeed();
        updateSecondsView(mIntVideoTotalTime * 1000, mFSpeed);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    /**
     * value is the input duration in ms, and the output is value / speed. 60,000 ms at speed 2
     * gives 30,000 ("00:30"), and at 0.5 it gives 120,000 ("02:00"). A negative value leaves the
     * view as it was.
     */
    public final void updateSecondsView(long value, float speed) {
        if (value >= 0) {
            String inputTime = Utils.getTimeFromMilliSeconds(value, "mm:ss");
            String outputTime = Utils.getTimeFromMilliSeconds((long)((float)value / speed), "mm:ss");
            mSecondsContainer.updateView(inputTime, outputTime);
        }
    }

    public final void updateSpeed() {
        // Two decimals with a dot: 0.75 shows as "0.75" and 4 as "4.00".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        mTvSpeedDisp.setText(df.format(mFSpeed));
    }

    /**
     * Copies the content at mUri into mFile for the speed-1 case, then, if the copy succeeded,
     * runs the same ad and preview steps as the ffmpeg path.
     */
    public class CopyTask extends AsyncTask {

        public EditActivity delegate;
        /**
         * A file URI built from mStrVideoPath, read through the content resolver.
         */
        public Uri mUri;
        /**
         * The copy target; doChangeSpeedVideo passes mOutputFile, the same file onPostExecute
         * later refreshes and previews.
         */
        public File mFile;

        public CopyTask(EditActivity delegate, Uri uri, File file) {
            super();
            this.delegate = delegate;
            this.mUri = uri;
            this.mFile = file;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            Log.d("test Progress", "test Progress");
        }

        @Override
        public Object doInBackground(Object[] listPath) {
            // Try-with-resources closes both streams on every path. Failing to open either stream
            // or to copy returns false, and a full copy returns true.
            try (InputStream in = getContentResolver().openInputStream(mUri);
                 FileOutputStream out = new FileOutputStream(mFile)) {
                try {
                    org.apache.commons.io.IOUtils.copy(in, out);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            catch(IOException e){
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Object isDone) {
            // Unboxes the Boolean returned by doInBackground. The dialog closes whatever the
            // result, and a failed copy stops here, before the gallery and preview steps.
            Boolean done = (Boolean) isDone;
            if (mProgressBar.isShowing())
                mProgressBar.dismiss();
            if (!done) return;

            App.refreshGallery(mOutputFile);

            boolean premium = false;

            // Same ad gating as the ffmpeg success path. onPostExecute runs on the main thread, so
            // the Looper check below takes the direct call.
            if (mDevice.checkActiveForSku("sku_unlock_ads") || mDevice.checkActiveForSku("sku_unlock_all")) {
                premium = true;
            }

            if (mFirebaseRemoteConfig.getString("promote_unlock_all").equals("1") || mFirebaseRemoteConfig.getString("promote_unlock_ads").equals("1") || mFirebaseRemoteConfig.getString("show_popup_ads").equals("0")) {
                premium = true;
            }

            if (premium) {
                showPreviewActivity();
            } else {
                ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInterstitialAds();
                            }
                        });
                    } else {
                        showInterstitialAds();
                    }
                } else {
                    showPreviewActivity();
                }
            }
        }
    }
}
