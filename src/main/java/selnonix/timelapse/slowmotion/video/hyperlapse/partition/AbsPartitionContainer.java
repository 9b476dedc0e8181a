/*
 * Base view for screens that react to the shared partition observable. It subscribes itself, and
 * each notification funnels into updateView, which hides or shows the view and fills in the
 * formatted duration. Subclasses supply initView and override the empty hooks
 * setDeleteButtonEnable, setDuration and updateOtherView; hideView and showView toggle the delete
 * button through the first hook. The view registers on construction and on attach, and unregisters
 * on detach.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.partition;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Observable;
import java.util.Observer;

public abstract class AbsPartitionContainer extends RelativeLayout implements
        Observer {
    public OnPartitionButtonStateChangedListener listener = null;

    public AbsPartitionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs from this super constructor, before any subclass field initialisers, and
        // updateView(null) then starts the view hidden.
        this.initView();
        PartitionObservable.shared().addObserver(this);
        this.updateView(null);
    }

    public AbsPartitionContainer(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        this.initView();
        PartitionObservable.shared().addObserver(this);

        this.updateView(null);
    }

    public abstract void initView();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observable.addObserver skips an observer already registered, so registering again after
        // the constructor did causes no double notifications.
        PartitionObservable.shared().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the screen go; attaching again registers again.
        PartitionObservable.shared().deleteObserver(this);
    }

    public void hideView() {
        this.setDeleteButtonEnable(false);
    }

    public void setDeleteButtonEnable(boolean isEnable) {

    }

    public void setDuration(String timeString) {
    }

    public OnPartitionButtonStateChangedListener getListener() {
        return listener;
    }

    public void setListener(OnPartitionButtonStateChangedListener listener) {
        this.listener = listener;
    }

    public void showView() {
        this.setDeleteButtonEnable(true);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data that is not a PartitionModel is treated as null, which hides the view.
        if (observable.equals(PartitionObservable.shared())) {
            PartitionModel partitionMode = null;
            if (data != null && data instanceof PartitionModel) {
                partitionMode = ((PartitionModel) data);
            }
            this.updateView(partitionMode);
        }
    }

    public final void updateView(PartitionModel model) {
        if ((model == null || !model.hasValidVideo())) {
            this.hideView();
        } else {
            // The double duration is truncated to whole milliseconds before it is formatted as
            // hours, minutes and seconds.
            this.setDuration(model.getTimeFromMilliSeconds((long) model
                    .getDuration(), "HH:mm:ss"));
            this.showView();
            this.updateOtherView();
        }
    }

    public void updateOtherView() {

    }

    public interface OnPartitionButtonStateChangedListener {
    }
}
