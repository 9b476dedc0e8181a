/*
 * Backs a speed picker pager with seven empty pages whose titles come from TITLE, while SPEED
 * holds the matching playback multiplier at the same index.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

public class SpeedViewPagerAdapter extends PagerAdapter {
    public Context context = null;
    public final String[] TITLE = {"0.5", "0.75", "1X", "2X", "3X", "4X", "5X"};
    /**
     * Index-aligned with TITLE: position 2 gives the title "1X" and the multiplier 1.0, and
     * position 0 gives "0.5" and 0.5.
     */
    public final double[] SPEED = {0.5, 0.75, 1, 2, 3, 4, 5};

    public SpeedViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLE.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLE[position];
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Each page is a blank layout that fills the pager; the page content is only its title.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        view.addView(layout);
        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager remove and rebuild every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Together with the empty restoreState, this means the pager keeps no adapter state when it is
     * recreated.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
