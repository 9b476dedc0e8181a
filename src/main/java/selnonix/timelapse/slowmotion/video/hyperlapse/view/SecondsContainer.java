/*
 * Shows two mm:ss times in a pair of text views inflated from a layout and keeps them in step with
 * a shared partition observable. The constructor inflates the children, sets placeholder text and
 * a font from assets, and subscribes. Attaching to a window subscribes again, and detaching
 * unsubscribes. Each notification carries a model whose timer duration and total duration are
 * formatted and passed to updateView. updateView hides the whole container when neither string
 * holds data.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.PartitionModel;
import selnonix.timelapse.slowmotion.video.hyperlapse.partition.PartitionObservable;

import java.util.Observable;
import java.util.Observer;

public class SecondsContainer extends RelativeLayout implements Observer {

    /**
     * Set by setContainerView; updateView writes to both, so it relies on that call having
     * succeeded.
     */
    public TextView text_current_seconds = null;
    public TextView text_calculated_seconds = null;

    public SecondsContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SecondsContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Any failure while inflating or loading the font is printed and swallowed, so the view is
        // still built but may lack its children and its subscription.
        try {
            setContainerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setContainerView() throws Exception {
        // Inflated with attachToRoot false and attached by the addView call further down, after
        // both children are configured.
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.container_seconds, this, false);
        this.text_current_seconds = view.findViewById(R.id.text_current_seconds);
        this.text_calculated_seconds = view.findViewById(R.id.text_calculated_seconds);
        this.text_current_seconds.setText("00:00");
        this.text_calculated_seconds.setText("00:00");
        Typeface typeface = Typeface.createFromAsset(App.instance.getAssets(), "fonts/FunctionPro-Medium.otf");
        this.text_current_seconds.setTypeface(typeface);
        this.text_calculated_seconds.setTypeface(typeface);
        addView(view);
        // Subscribing here and again in onAttachedToWindow adds only one entry, because
        // java.util.Observable does not add an observer already in its list.
        PartitionObservable.shared().addObserver(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        PartitionObservable.shared().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the screen go; attaching again registers again.
        PartitionObservable.shared().deleteObserver(this);
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object obj) {
        // Notifications from any other observable are ignored.
        if (observable.equals(PartitionObservable.shared())) {
            PartitionModel partitionModel = null;
            if (!(obj == null || !(obj instanceof PartitionModel))) {
                partitionModel = (PartitionModel) obj;
            }
            // A missing or wrong-typed argument, or a model with an empty video list, sets both
            // texts to null, which makes updateView hide the container.
            if (partitionModel == null || partitionModel.getAllVideoListSize() == 0) {
                updateView(null, null);
            } else {
                // The first text gets the timer duration and the second the total duration, each
                // cast to long milliseconds and formatted with the mm:ss pattern.
                updateView(partitionModel.getTimeFromMilliSeconds((long) partitionModel.getTimerDuration(), "mm:ss"), partitionModel.getTimeFromMilliSeconds((long) partitionModel.getDuration(), "mm:ss"));
            }
        }
    }

    public void updateView(String currentTime, String calculatedTime) {
        // Hidden only when neither value holds usable data
        boolean hide;
        // Stops at the first usable value. For (null, "01:05") the first fails, the second passes,
        // and the view shows. For ("", "NoData") both fail, the loop reaches i = 2, and the view
        // turns invisible.
        int i = 0;
        while (true) {
            if (i >= 2) {
                hide = true;
                break;
            }
            String value = new String[]{currentTime, calculatedTime}[i];
            if (value != null && value.length() != 0 && !value.equalsIgnoreCase("NoData")) {
                hide = false;
                break;
            }
            i++;
        }
        // INVISIBLE keeps the container's layout space, so neighbouring views do not shift when it
        // hides.
        if (hide) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // The texts are written even when the container is hidden, so stale values are replaced.
        this.text_current_seconds.setText(currentTime);
        this.text_calculated_seconds.setText(calculatedTime);
    }
}
