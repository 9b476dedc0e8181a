/*
 * A ScrollerViewPager that takes every down or move event with two or more pointers for itself and
 * hands it to an optional touch listener. Paging can be switched off through the enabled flag.
 * While it is enabled, single-pointer events go to the normal paging logic. While it is disabled,
 * every event is consumed and only forwarded to the listener.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import github.chenupt.springindicator.viewpager.ScrollerViewPager;

public class SpeedViewPager extends ScrollerViewPager {
    public boolean enabled = true;
    public View.OnTouchListener doubleTouch = null;

    public SpeedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // "% 5" folds ACTION_POINTER_DOWN (5) onto ACTION_DOWN (0), so a second finger landing
            // counts as a down event here.
            if (((event.getAction() & MotionEvent.ACTION_MASK) % 5 == MotionEvent.ACTION_DOWN
                    || (event.getAction() & MotionEvent.ACTION_MASK) % 5 == MotionEvent.ACTION_MOVE)
                    && event.getPointerCount() > 1) {
                // With no listener, multi-finger events are still consumed, so neither the pager
                // nor its children act on them.
                if(doubleTouch==null)return true;
                doubleTouch.onTouch(this,event);
                return true;
            }
            if (this.enabled)return super.onInterceptTouchEvent(event);
            else{
                if(doubleTouch==null)return true;
                doubleTouch.onTouch(this,event);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Applies the same rules as the intercept method, so a gesture is treated alike
            // whether or not a child saw it first.
            if (((event.getAction() & MotionEvent.ACTION_MASK) % 5 == MotionEvent.ACTION_DOWN
                    || (event.getAction() & MotionEvent.ACTION_MASK) % 5 == MotionEvent.ACTION_MOVE)
                    && event.getPointerCount() > 1) {
                if(doubleTouch==null)return true;
                doubleTouch.onTouch(this,event);
                return true;
            }
            if (this.enabled)return super.onTouchEvent(event);
            else{
                if(doubleTouch==null)return true;
                doubleTouch.onTouch(this,event);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the receiver for multi-finger events and for all events while paging is disabled;
     * passing null makes those events simply consumed.
     */
    public void setListener(View.OnTouchListener listener) {
        this.doubleTouch = listener;
    }
}
