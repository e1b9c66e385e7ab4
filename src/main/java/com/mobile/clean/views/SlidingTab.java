/*
 * Draws a horizontally scrollable row of TextView tabs, one per page title of a ViewPager's
 * adapter, plus a full-width underline, a sliding indicator and dividers painted in onDraw.
 * setViewPager stores the pager, registers PageListener and builds the tabs. From then on the
 * listener writes the scroll position and fraction into currentPosition and currentOffset, which
 * onDraw uses to place the indicator and scrollToChild uses to keep the current tab in view.
 * selectedPosition, set when a page is selected, decides which tab gets selectedTextColor. Setters
 * for values held on the tab views restyle every tab through updateTabStyles; setters for values
 * used only in onDraw just redraw.
 */
package com.mobile.clean.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.clean.util.ActionLogger;

/**
 * A row of tabs over a ViewPager, one per page title. Tapping a tab selects its page, and the
 * indicator line under the tabs follows the pager as it scrolls.
 */
public class SlidingTab extends HorizontalScrollView {
    /**
     * The only child of the scroll view, holding the tabs in page order, so a child index is also
     * a page index; onDraw, scrollToChild and updateTabStyles all rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * The page whose left part is in view during a scroll, with currentOffset as the fraction (0
     * to under 1) moved toward the next page; both drive the indicator, while selectedPosition
     * only drives text colour.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    private boolean shouldExpand;
    private int indicatorColor;
    private int underlineColor = 0x1A000000;
    /**
     * This colour and the indicator and text colours start at 0, which Android draws as fully
     * transparent, and both heights start at 0, so nothing shows until the setters are called.
     */
    private int dividerColor;
    private int indicatorHeight;
    private int underlineHeight;
    private final int dividerPadding;
    private final int tabPadding;
    private int textSize;
    private int textColor;
    private int selectedTextColor;
    private int tabBackgroundResId;

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the full width, so weighted tabs can share the whole width
        // when shouldExpand is set.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the underline, indicator and dividers
        // would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        dividerPadding = ActionLogger.dpToPx(12, context);
        tabPadding = ActionLogger.dpToPx(16, context);
        dividerPaint.setStrokeWidth(ActionLogger.dpToPx(1, context));
    }

    /**
     * The pager must already have its adapter: one tab is made for each of its page titles.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        buildTabs();
    }

    private void buildTabs() {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index, so each click listener selects its own page rather than
            // the loop's last value.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Starts from the pager's current item, so the indicator and selected colour match a pager
        // that is not on page 0.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentOffset = 0;
        updateTabStyles();
        // Posted so that it runs later on the UI thread, once the new tabs have normally been laid
        // out; before layout every tab's getLeft is still 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // A resource id of 0 means no background, so any earlier one is cleared.
            if (tabBackgroundResId != 0) {
                tab.setBackgroundResource(tabBackgroundResId);
            } else {
                tab.setBackground(null);
            }
            // textSize is kept in pixels, so it is applied in pixel units rather than sp.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            // With shouldExpand, width 0 and weight 1 give every tab an equal share of the
            // container width; otherwise each tab is as wide as its text plus tabPadding on both
            // sides.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tab.setLayoutParams(params);
        }
        invalidate();
    }

    private void scrollToChild(int position, int offset) {
        // Scrolls so the tab's left edge plus the offset sits at the left of the view; for a tab
        // at x=300 with offset 40 the target is 340, and HorizontalScrollView clamps it to the
        // scrollable range.
        scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        rectPaint.setColor(underlineColor);
        // The underline spans the container's whole width, including tabs scrolled out of view,
        // along the bottom edge.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends the edges of the current and next tab by the scroll fraction: current tab 0–100,
        // next 100–260 and offset 0.25 give 25 for the left edge and 140 for the right. The last
        // tab has no next one, so it keeps its own edges.
        if (currentOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentOffset * nextTab.getLeft() + (1f - currentOffset) * lineLeft;
            lineRight = currentOffset * nextTab.getRight() + (1f - currentOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // A divider follows every tab but the last, inset dividerPadding from top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the strip in step with the pager: with offset 0.5 over a 120 px wide tab, it
            // scrolls to that tab's left edge plus 60.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the scroll settles, it snaps to the exact left edge of the settled tab,
            // dropping the rounding left by the int cast in onPageScrolled.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // Without a scroll under way (e.g. a jump with no layout), the indicator moves at once.
            if (currentOffset == 0f) {
                currentPosition = position;
            }
            // Restyling recolours the selected tab's text and also redraws the indicator.
            updateTabStyles();
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    /**
     * Divider, underline and indicator values are read only in onDraw, so a redraw is enough and
     * the tabs need no restyling.
     */
    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        this.underlineHeight = height;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    /**
     * The size is in pixels.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    /**
     * A drawable resource for each tab's background; 0 leaves the tabs without one.
     */
    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
