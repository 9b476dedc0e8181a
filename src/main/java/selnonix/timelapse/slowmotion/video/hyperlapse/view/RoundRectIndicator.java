/*
 * Draws a tab strip over a ViewPager: a row of equal cells, one per adapter page, each holding a
 * background image and a title, with a RoundRectView behind them whose rounded square slides to
 * follow paging and touch drags. setViewPager must run first, because it creates the square, the
 * tab row and the per-page lists that the other methods index into, and it registers this view for
 * page changes. Page scrolls and touch moves both turn into an x coordinate that passes through
 * setRRViewValues, setRRViewVisual and the color methods before a redraw is posted. On touch
 * release the computed page goes to the pager, and each layout pass snaps the square to the
 * pager's current item.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.activity.EditActivity;

import java.util.ArrayList;
import java.util.List;

public class RoundRectIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    public String TAG = RoundRectIndicator.class.getName();
    /**
     * Receives each page-change callback after this view has handled it; it is set through
     * setOnPageChangeListener, not registered with the pager.
     */
    public ViewPager.OnPageChangeListener delegateListener;
    public RoundRectView roundRectView;
    public LinearLayout tabContainer;
    public Typeface defaultTypeFace = null;
    public Typeface selectedTypeFace = null;

    /**
     * Page last reported by onPageSelected or read from the pager in onLayout; the color logic
     * falls back to it when it has to infer a tab from x.
     */
    public int mCurrentPage = 0;
    /**
     * Page under the finger or scroll point, computed in setRRViewValues as floor(x / tabWidth)
     * and clamped to 0..count-1; touch release hands it to the pager.
     */
    public int mCalculatedCurrentPage = 0;
    /**
     * Left edge of the square in pixels, kept between 0 and the last tab's left edge, so the
     * square never leaves the strip.
     */
    public int currentRRViewX = 0;
    public float indicatorWidth = 0;
    public float tabWidth = 0;
    public float headMoveOffset = 0.5f;

    public int textColorId = R.color.default_round_rect_indicator_text_color;
    public int selectedTextColorId = R.color.default_round_rect_indicator_text_selected_color;
    public int indicatorColorId = R.color.default_round_rect_indicator_bg_color;
    public int textBgResId;
    public int indicatorColorsId;
    /**
     * Per-page square colors from rri_indicatorColors; while null, the square keeps the single
     * color set in setViewPager.
     */
    public int[] indicatorColorArray;

    public float rrWidth;
    /**
     * Default only; setRRViewSize overwrites it with the view's height.
     */
    public float rrHeight = getResources().getDimension(R.dimen.default_round_rect_indicator_rr_height);
    public float textSize = getResources().getDimension(R.dimen.default_round_rect_indicator_text_size);
    public float radius = getResources().getDimension(R.dimen.default_round_rect_indicator_radius);
    public float selectedTextSize;

    public ViewPager viewPager;

    public ArgbEvaluator argbEvaluator = null;
    /**
     * True only when both fixed text color arrays load with entries; it switches title coloring
     * from the two-color scheme to per-page interpolation.
     */
    public boolean textColorFixed = false;
    public int fixedTextColorsId;
    public int fixedSelectedTextColorsId;
    public int[] fixedTextColorArray;
    public int[] fixedSelectedTextColorArray;

    public Integer evaluateColor;

    /**
     * Whether the current touch began on the square; only then do moves drag it, and only then is
     * the release applied without animation.
     */
    public boolean inRect = false;

    public RoundRectIndicatorListener roundRectIndicatorListener = null;

    /**
     * Handles touches on the tab row: a press records whether it hit the square, moves refresh the
     * target page and drag the square only if it did, and release or cancel selects the page.
     * Returning false lets the clickable container's own touch handling run as well.
     */
    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    // Hit test against the square's span rrX..rrX + tabWidth, e.g. with tabWidth
                    // 100 and rrX 200 a press at 250 is inside and one at 310 is not.
                    if (x < roundRectView.getRrX() || x > roundRectView.getRrX() + tabWidth) {
                        inRect = false;
                    } else {
                        inRect = true;
                    }
                    // The listener is expected to be an EditActivity.
                    if (getRoundRectIndicatorListener() != null
                            && (EditActivity) getRoundRectIndicatorListener() == null) {
                        throw null;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    // The page estimate is refreshed on every move, even outside the square, so
                    // the release picks the tab under the finger.
                    setRRViewValues(x);

                    if (inRect) {
                        setRRViewChangedInvalidateByEventX(x);
                    }

                    if (getRoundRectIndicatorListener() != null
                            && (EditActivity) getRoundRectIndicatorListener() == null) {
                        throw null;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    x = event.getX();
                    setRRViewValues(x);

                    // A tap away from the square scrolls smoothly, letting onPageScrolled animate
                    // the square; a drag of the square switches at once and is snapped below.
                    viewPager.setCurrentItem(mCalculatedCurrentPage, !inRect);

                    if (inRect) {
                        // Snap to the chosen tab's left edge, e.g. page 2 with tabWidth 100 gives
                        // x 200.
                        currentRRViewX = (int) (mCalculatedCurrentPage * tabWidth);
                        setRRViewChangedInvalidateByTabPage(mCalculatedCurrentPage);

                        if (getRoundRectIndicatorListener() != null
                                && (EditActivity) getRoundRectIndicatorListener() == null) {
                            throw null;
                        }
                    }
                    inRect = false;
                    break;
            }

            return false;
        }
    };
    public List<TextView> listSpeedText;
    public List<ImageView> listSpeedBkg;

    /**
     * Reads the rri_* attributes, keeping the field defaults where they are absent, then loads the
     * optional color arrays; no pager is needed yet, since sizes that depend on the tab width are
     * set at layout.
     */
    public RoundRectIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRectIndicator);

        // The second argument is the value kept when the attribute is absent.
        textColorId = typedArray.getResourceId(R.styleable.RoundRectIndicator_rri_textColor, textColorId);
        selectedTextColorId = typedArray.getResourceId(R.styleable.RoundRectIndicator_rri_selectedTextColor, selectedTextColorId);
        fixedTextColorsId = typedArray.getResourceId(R.styleable.RoundRectIndicator_rri_fixedTextColors, 0);
        fixedSelectedTextColorsId = typedArray.getResourceId(R.styleable.RoundRectIndicator_rri_fixedSelectedTextColors, 0);
        textSize = typedArray.getDimension(R.styleable.RoundRectIndicator_rri_textSize, textSize);
        // Falls back to the normal text size rather than to a separate default.
        selectedTextSize = typedArray.getDimension(R.styleable.RoundRectIndicator_rri_selectedTextSize, textSize);
        textBgResId = typedArray.getResourceId(R.styleable.RoundRectIndicator_rri_textBg, 0);

        indicatorColorId = typedArray.getResourceId(R.styleable.RoundRectIndicator_rri_indicatorColor, indicatorColorId);
        indicatorColorsId = typedArray.getResourceId(R.styleable.RoundRectIndicator_rri_indicatorColors, 0);

        rrWidth = typedArray.getDimension(R.styleable.RoundRectIndicator_rri_rrWidth, rrWidth);
        rrHeight = typedArray.getDimension(R.styleable.RoundRectIndicator_rri_rrHeight, rrHeight);

        radius = typedArray.getDimension(R.styleable.RoundRectIndicator_rri_radius, radius);

        typedArray.recycle();

        if (indicatorColorsId != 0) {
            indicatorColorArray = getResources().getIntArray(indicatorColorsId);
        }

        // Fixed text colors need both arrays; with only one, fixed mode stays off.
        if (fixedTextColorsId != 0 && fixedSelectedTextColorsId != 0) {
            fixedTextColorArray = getResources().getIntArray(fixedTextColorsId);
            fixedSelectedTextColorArray = getResources().getIntArray(fixedSelectedTextColorsId);

            if (fixedTextColorArray != null && fixedTextColorArray.length > 0 && fixedSelectedTextColorArray != null && fixedSelectedTextColorArray.length > 0) {
                textColorFixed = true;
            }
        }
    }

    /**
     * Drag path: relies on currentRRViewX already set by setRRViewValues, and passes -1 so the
     * square's color is inferred from x.
     */
    private void setRRViewChangedInvalidateByEventX(float x) {
        setRRViewVisual();

        checkPageOffsetAndSetColorByPositionAndEventX(-1, x);
        checkPageOffsetAndSetTextColorByEventX(x);

        roundRectView.postInvalidate();
    }

    /**
     * Snap path: the square takes the page's own color (offset 0), and that page's title becomes
     * the highlighted one.
     */
    private void setRRViewChangedInvalidateByTabPage(int position) {
        setRRViewVisual();

        setRRViewColor(position, 0);

        if (textColorFixed) {

            setRRViewTextColor(position, 0);
        } else {
            setSelectedTextColor(position);
        }

        roundRectView.postInvalidate();
    }

    /**
     * Turns an x into the square's left edge and a page index, centering the square on x. With
     * tabWidth and rrWidth 100 and 4 pages, x 330 gives a left edge of 280 and page 3; x 30 gives
     * -20, which is raised to 0. The pager must have an adapter.
     */
    private void setRRViewValues(float x) {
        setRRViewSize();

        currentRRViewX = (int) (x - (rrWidth / 2));
        if (currentRRViewX <= 0) {
            currentRRViewX = 0;
        }
        if (currentRRViewX >= (tabWidth * (viewPager.getAdapter().getCount() - 1))) {
            currentRRViewX = (int) (tabWidth * (viewPager.getAdapter().getCount() - 1));
        }

        mCalculatedCurrentPage = (int) Math.floor(x / tabWidth);
        if (mCalculatedCurrentPage >= viewPager.getAdapter().getCount()) {
            mCalculatedCurrentPage = viewPager.getAdapter().getCount() - 1;
        }
        if (mCalculatedCurrentPage < 0) {
            mCalculatedCurrentPage = 0;
        }
    }

    /**
     * Two-color scheme: every title gets the normal color, then the title at index gets the
     * selected color; index must be a valid tab.
     */
    private void setSelectedTextColor(int index) {
        for (TextView textView: listSpeedText) {
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(textColorId));
        }
        listSpeedText.get(index).setTextColor(getResources().getColor(selectedTextColorId));
    }

    /**
     * Creates the horizontal row for the tab cells and sends its touches to mOnTouchListener; it
     * is added after the square, so it draws above it.
     */
    public final void addTabContainerView() {
        tabContainer = new LinearLayout(getContext());
        tabContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setGravity(Gravity.CENTER);
        tabContainer.setClickable(true);
        tabContainer.setFocusable(true);

        tabContainer.setOnTouchListener(mOnTouchListener);

        addView(tabContainer);
    }

    /**
     * Colors the square for a position and an x. With position -1 it first picks the last tab
     * whose center is at or left of x, then blends toward the next page's color by the distance
     * from that center. E.g. tabWidth 100, 4 tabs, x 180: centers are 50, 150, 250 and 350, so
     * position 1 is chosen and the offset |180 - 150| / 100 = 0.3 moves 30% toward page 2's color.
     */
    public final void checkPageOffsetAndSetColorByPositionAndEventX(int position, float x) {
        int eventX = (int) x;

        if (position == -1) {
            position = mCurrentPage;

            //심플한 방식.
            //슬라이딩이 되었는데 끝부분이면..
            if (eventX >= (((viewPager.getAdapter().getCount() - 1) * tabWidth) + (tabWidth / 2))) {
                position = viewPager.getAdapter().getCount() - 1;
            } else if (eventX <= tabWidth / 2) {
                position = 0;
            } else {
                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    if (eventX < (i * tabWidth) + (tabWidth / 2)) {
                        if (eventX >= ((i - 1) * tabWidth) + (tabWidth / 2)) {
                            position = i - 1 > 0 ? i - 1 : 0;
                            break;
                        }
                    }
                }
            }
        }


        float paddingOffset = (float) ((position * tabWidth) + (tabWidth / 2));
        float offset = Math.abs(eventX - paddingOffset);
        if (offset >= tabWidth) {
            offset = tabWidth;
        }
        if (offset < 0) {
            offset = 0;
        }

        offset = offset / tabWidth;

        if (offset <= 0) {
            offset = 0;
        }

        // Left of the first center or right of the last one there is no neighbor to blend toward,
        // so the page's own color applies.
        if (eventX <= paddingOffset && position == 0) {
            offset = 0;
        }


        if (offset >= 1) {
            offset = 0;
        }

        if (eventX >= paddingOffset && position == viewPager.getAdapter().getCount() - 1) {
            offset = 0;
        }

        setRRViewColor(position, offset);

    }

    /**
     * Fixed-color titles: the tab under x gets a blend set by x's distance from its center, which
     * saturates a third of a tab away. E.g. tabWidth 90, x 100: index 1, center 135, distance 35
     * capped at 30, fraction 1.
     */
    public final void checkPageOffsetAndSetTextColorByEventX(float x) {
        if (textColorFixed) {
            // Past the right edge the last tab stays the highlighted one.
            int index = Math.min((int) Math.floor(x / tabWidth), viewPager.getAdapter().getCount() - 1);

            float offsetRange = tabWidth / 3;
            float offsetMid = tabWidth / 2;
            float offset = Math.abs(((int) x) - (offsetMid + (index * tabWidth)));
            if (offset >= offsetRange) {
                offset = offsetRange;
            }
            if (offset < 0) {
                offset = 0;
            }

            offset = offset / offsetRange;

            if (offset <= 0) {
                offset = 0;
            }

            if (offset >= 1) {
                offset = 1;
            }

            setRRViewTextColor(index, offset);
        }
    }

    public Typeface getDefaultTypeFace() {
        return defaultTypeFace;
    }

    public List<TextView> getListSpeedText() {
        return listSpeedText;
    }

    public RoundRectIndicatorListener getRoundRectIndicatorListener() {
        return roundRectIndicatorListener;
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    public Typeface getSelectedTypeFace() {
        return selectedTypeFace;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (viewPager != null) {
            mCurrentPage = viewPager.getCurrentItem();
        }

        setRRViewSize();

        // Reduces to the current tab's left edge, mCurrentPage times tabWidth, truncated to an
        // int.
        currentRRViewX = (int) ((int) Math.floor((mCurrentPage * tabWidth) / tabWidth) * tabWidth);
        viewPager.setCurrentItem(mCurrentPage, false);

        setRRViewChangedInvalidateByTabPage(mCurrentPage);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a listener is set, the state is logged by name; forwarding to the delegate happens
        // in either case.
        if (getRoundRectIndicatorListener() != null) {
            String strState = null;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                strState = "SCROLL_STATE_IDLE";
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                strState = "SCROLL_STATE_DRAGGING";
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                strState = "SCROLL_STATE_SETTLING";
            }
            Log.d(TAG, TAG + ".onPageScrollStateChanged Moving State = " + state + ", strState = " + strState);


            if ((EditActivity) getRoundRectIndicatorListener() == null) {
                throw null;
            }

        }

        if (delegateListener != null) {
            delegateListener.onPageScrollStateChanged(state);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        float x = ((tabWidth * positionOffset) + (position * tabWidth)) + (tabWidth / 2);

        // Before the first layout tabWidth is 0, so x is 0 and this update is skipped.
        if (x > 0) {
            setRRViewValues(x);

            setRRViewVisual();

            checkPageOffsetAndSetColorByPositionAndEventX(position, x);
            checkPageOffsetAndSetTextColorByEventX(x);

            roundRectView.postInvalidate();
        }

        if (delegateListener != null) {
            delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // Only the tab at position shows its title without a background image, and all others show
        // the image with the title hidden. Because position is the left page of the pair being
        // scrolled, the swap happens as the scroll reaches a page; the lists must hold one entry
        // per page.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            ImageView imageView = listSpeedBkg.get(i);
            TextView textView = listSpeedText.get(i);

            if (i == position) {
                imageView.setImageDrawable(null);
                textView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_speed_bkg));
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;

        if (delegateListener != null) {
            delegateListener.onPageSelected(position);
        }
    }

    public void setDefaultTypeFace(Typeface defaultTypeFace) {
        this.defaultTypeFace = defaultTypeFace;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    /**
     * Blends from position's color toward the next page's color by offset. The last page blends
     * toward itself, and positions beyond the array use its last entry, e.g. colors {A, B} with 3
     * pages and position 1 blend from B to B.
     */
    public final void setRRViewColor(int position, float offset) {
        if (indicatorColorArray != null && indicatorColorArray.length > 0) {
            if (argbEvaluator == null) {
                argbEvaluator = new ArgbEvaluator();
            }
            int lastIndicatorColor = indicatorColorArray[indicatorColorArray.length - 1];

            int lastColorIndex = position + 1 < viewPager.getAdapter().getCount() ? position + 1 : position;

            int startColor = (indicatorColorArray.length <= position) ? lastIndicatorColor : indicatorColorArray[position];
            int endColor = (indicatorColorArray.length <= lastColorIndex) ? lastIndicatorColor : indicatorColorArray[lastColorIndex];

            try {
                evaluateColor = (Integer) argbEvaluator.evaluate(offset, startColor, endColor);
                roundRectView.setRrColor(evaluateColor);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Derives tabWidth as the padded width over the page count, e.g. 400 px with 4 pages gives
     * 100. The square's box always ends up exactly tabWidth wide and as tall as this view.
     */
    public final void setRRViewSize() {
        indicatorWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        tabWidth = indicatorWidth / (viewPager.getAdapter().getCount() * 1.0f);

        if (rrWidth <= 0) {
            rrWidth = tabWidth;
        } else if (rrWidth != tabWidth) {
            rrWidth = tabWidth;
        }

        rrHeight = getHeight();

        // New dimensions go to the square, followed by a redraw, only when they changed.
        if (roundRectView.getRrWidth() != rrWidth || roundRectView.getRrHeight() != rrHeight) {
            roundRectView.rrWidth = rrWidth;
            roundRectView.rrHeight = rrHeight;

            roundRectView.invalidate();
        }

    }

    /**
     * Resets every title to position's normal color, the default typeface and the normal size. It
     * then gives the title at position the selected typeface and size, and a color blended from
     * the selected color toward targetTextColor by offset. For middle tabs the target is the
     * normal color, so the title fades as x leaves the center; the first and last tabs blend
     * selected to selected and stay fully highlighted.
     */
    public final void setRRViewTextColor(int position, float offset) {
        if (textColorFixed) {
            if (argbEvaluator == null) {
                argbEvaluator = new ArgbEvaluator();
            }

            int fixedLastTextColor = fixedTextColorArray[fixedTextColorArray.length - 1];
            int fixedSelectedLastTextColor = fixedSelectedTextColorArray[fixedSelectedTextColorArray.length - 1];

            // A negative position returns before any title is changed.
            if (position < 0) {
                return;
            }

            int startTextColor = (fixedTextColorArray.length <= position) ? fixedLastTextColor : fixedTextColorArray[position];
            int endTextColor = (fixedSelectedTextColorArray.length <= position) ? fixedSelectedLastTextColor : fixedSelectedTextColorArray[position];

            // The first and last tabs keep the selected color.
            int targetTextColor = position == 0 ? endTextColor : startTextColor;

            if (position == viewPager.getAdapter().getCount() - 1) {
                targetTextColor = endTextColor;
            }

            try {
                evaluateColor = (Integer) argbEvaluator.evaluate(offset, endTextColor, targetTextColor);
                for (TextView textView : listSpeedText) {
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(startTextColor);

                    if (getDefaultTypeFace() != null) {
                        textView.setTypeface(getDefaultTypeFace());
                    }
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

                }
                if (getSelectedTypeFace() != null) {
                    listSpeedText.get(position).setTypeface(getSelectedTypeFace());
                }
                listSpeedText.get(position).setTextSize(TypedValue.COMPLEX_UNIT_PX, getSelectedTextSize());
                listSpeedText.get(position).setTextColor(evaluateColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places the square and takes its radius from the smaller side of its box. A box wider than
     * tall puts it at the top; otherwise it moves down by half the surplus height, e.g. width 80
     * and height 120 give y 20.
     */
    public final void setRRViewVisual() {
        roundRectView.setRrX(currentRRViewX);

        if (rrWidth > rrHeight) {
            roundRectView.setRrY(0);
            roundRectView.setRadius(rrHeight);
        } else {
            roundRectView.setRrY((rrHeight - rrWidth) / 2);
            roundRectView.setRadius(rrWidth);
        }
    }

    public void setRoundRectIndicatorListener(RoundRectIndicatorListener roundRectIndicatorListener) {
        this.roundRectIndicatorListener = roundRectIndicatorListener;
    }

    public void setSelectedTextSize(float selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
    }

    public void setSelectedTypeFace(Typeface selectedTypeFace) {
        this.selectedTypeFace = selectedTypeFace;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Builds the indicator for a pager that already has an adapter: first the square, so it draws
     * beneath, then the tab row, then one cell per page with a background image and a title from
     * getPageTitle. A null pager is ignored.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }

        this.viewPager = viewPager;

        roundRectView = new RoundRectView(getContext(), null);
        roundRectView.init();
        roundRectView.setIndicatorColor(getResources().getColor(indicatorColorId));
        addView(roundRectView);

        addTabContainerView();

        if (tabContainer != null) {
            tabContainer.removeAllViews();
        } else {
            addTabContainerView();
        }


        // A zero width with weight 1 splits the row evenly, which matches the tabWidth math in
        // setRRViewSize.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        listSpeedText = new ArrayList<>();
        listSpeedBkg = new ArrayList<>();

        // Both lists are indexed by page number, so their order must follow the adapter's.
        for (int i = 0; i < this.viewPager.getAdapter().getCount(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setLayoutParams(params);
            tabContainer.addView(relativeLayout);

            ImageView speedBkgView = new ImageView(App.instance);
            speedBkgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            speedBkgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_speed_bkg));
            speedBkgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            relativeLayout.addView(speedBkgView);
            listSpeedBkg.add(speedBkgView);

            TextView textView = new TextView(getContext());
            if (this.viewPager.getAdapter().getPageTitle(i) != null) {
                textView.setText(this.viewPager.getAdapter().getPageTitle(i));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            textView.setTextColor(getResources().getColor(textColorId));
            if (textBgResId != 0) {
                textView.setBackgroundResource(textBgResId);
            }
            // Every title gets the same font, loaded from the app's assets.
            Typeface typeface = Typeface.createFromAsset(App.instance.getAssets(), "fonts/Kanit-Medium.ttf");
            textView.setTypeface(typeface);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout.addView(textView);
            listSpeedText.add(textView);

        }

        // Registers this indicator for page changes.
        this.viewPager.addOnPageChangeListener(this);
    }

    /**
     * Callback carrying a page position; implementers are attached through
     * setRoundRectIndicatorListener.
     */
    public interface RoundRectIndicatorListener {
        void doUpdate(int position);
    }
}
