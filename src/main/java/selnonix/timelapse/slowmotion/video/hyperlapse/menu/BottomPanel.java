/*
 * Builds the bottom control bar of a camera screen by inflating a layout into this LinearLayout
 * and keeping references to five rotatable icon buttons and a circular recording progress view.
 * Taps on ratio, mic, record, flash and camera switch all go through one shared click listener,
 * which hands the tapped view to a single BottomPanelClickListener, so the receiver tells the
 * buttons apart by the view itself. Callers swap the button icons, rotate all five buttons
 * together and lock three of them while recording. The panel also registers as an Observer type
 * for the shared partition observable.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.PartitionModel;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.PartitionObservable;
import selnonix.timelapse.slowmotion.video.hyperlapse.rotablecontrol.RotateImageView;
import selnonix.timelapse.slowmotion.video.hyperlapse.view.recording.progress.recCircularProgress.RecCircularProgress;

import java.util.Observable;
import java.util.Observer;

public class BottomPanel extends LinearLayout implements Observer {
    public RotateImageView mRimgvRatio = null;
    public RotateImageView mRimgvMic = null;
    public RotateImageView mRimgvRecord = null;
    public RotateImageView mRimgvFlash = null;
    public RotateImageView mRimgvSwitchCamera = null;
    /**
     * Receives every button tap; it is null until setListener is called, and taps made before then
     * are dropped.
     */
    public BottomPanelClickListener mListener = null;
    public RecCircularProgress mCircularProgress;

    /**
     * Shared by all five buttons; it passes the clicked view on unchanged, so the receiver
     * compares it against the button fields or its id.
     */
    public OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onMenuItem(view);
            }
        }
    };


    /**
     * XML inflation path; it delegates with a default style attribute of 0.
     */
    public BottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * get circular progress ui
     */
    public RecCircularProgress getCircularProgress() {
        return mCircularProgress;
    }


    public RotateImageView getRecordButton() {
        return mRimgvRecord;
    }


    /**
     * Any exception from building the child views is printed and swallowed, so the panel is still
     * created; the button fields then stay null, and every setter below assumes they are set.
     */
    public BottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            this.setContainerView();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    public final void setContainerView() throws Exception {
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so this panel only supplies layout params; the view is
        // added explicitly at the end, after all lookups and listeners are wired.
        View view = li.inflate(R.layout.activity_bottom_panel, this, false);

        mRimgvRatio = view.findViewById(R.id.rimgv_ratio);
        mRimgvMic = view.findViewById(R.id.rimgv_mic);
        mRimgvRecord = view.findViewById(R.id.rimgv_record);
        mRimgvFlash = view.findViewById(R.id.rimgv_flash);
        mRimgvSwitchCamera = view.findViewById(R.id.rimgv_switch_camera);
        mCircularProgress = view.findViewById(R.id.rec_circular_progress);

        // The progress view gets no click listener; only these five buttons report taps.
        mRimgvRatio.setOnClickListener(mOnClickListener);
        mRimgvMic.setOnClickListener(mOnClickListener);
        mRimgvRecord.setOnClickListener(mOnClickListener);
        mRimgvFlash.setOnClickListener(mOnClickListener);
        mRimgvSwitchCamera.setOnClickListener(mOnClickListener);

        this.addView(view);
    }

    public void setDrawableForAudioButton(Drawable drawable) {
        mRimgvMic.setImageDrawable(drawable);
    }


    public void setDrawableForFlashButton(Drawable drawable) {
        mRimgvFlash.setImageDrawable(drawable);
    }

    public void setDrawableForRatioButton(Drawable drawable) {
        mRimgvRatio.setImageDrawable(drawable);
    }


    public void setDrawableForRecordButton(Drawable drawable) {
        mRimgvRecord.setImageDrawable(drawable);
    }

    public void setListener(BottomPanelClickListener listener) {
        this.mListener = listener;
    }


    /**
     * Overrides LinearLayout's own orientation setter: the value goes to each button's rotation
     * instead of changing how children are laid out, so the panel's layout direction cannot be
     * changed through this method.
     */
    @Override
    public void setOrientation(int directionRotation) {
        this.mRimgvRatio.setOrientation(directionRotation, true);
        this.mRimgvMic.setOrientation(directionRotation, true);
        this.mRimgvRecord.setOrientation(directionRotation, true);
        this.mRimgvFlash.setOrientation(directionRotation, true);
        this.mRimgvSwitchCamera.setOrientation(directionRotation, true);
    }


    /**
     * While recording, camera switch, mic and ratio are disabled; record and flash are not touched
     * here and keep whatever state they had.
     */
    public void setRecordingStatus(boolean isRecording) {
        this.mRimgvSwitchCamera.setEnabled(!isRecording);
        this.mRimgvMic.setEnabled(!isRecording);
        this.mRimgvRatio.setEnabled(!isRecording);
    }


    @Override
    public void update(Observable observable, Object data) {
        if (observable.equals(PartitionObservable.shared()) && data != null && data instanceof PartitionModel) {
            PartitionModel model = (PartitionModel) data;

        }
    }
}
