// Stand-in for the auto image slider library's view (not served here): a ViewPager that shows one
// page for each of its SliderViewAdapter's items.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A plain ViewPager: pages never cycle on their own and no indicator is drawn, unlike the
 * library's view.
 */
public class SliderView extends ViewPager {
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setSliderAdapter(SliderViewAdapter sliderAdapter) {
        PagerAdapter pages = new PagerAdapter() {
            @Override
            public int getCount() {
                return sliderAdapter.getCount();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                SliderViewAdapter.ViewHolder holder = sliderAdapter.onCreateViewHolder(container);
                sliderAdapter.onBindViewHolder(holder, position);
                container.addView(holder.itemView);
                return holder.itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }
        };
        sliderAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                pages.notifyDataSetChanged();
            }
        });
        setAdapter(pages);
    }
}
