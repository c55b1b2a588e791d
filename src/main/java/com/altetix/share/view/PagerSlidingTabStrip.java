/*
 * Draws a scrollable row of text tabs bound to a ViewPager and keeps the two in step. setViewPager
 * installs its own page listener and builds one TextView per page title. Scroll callbacks update
 * currentPosition and currentPositionOffset, which onDraw uses to slide the indicator between tabs
 * and scrollToChild uses to keep the active tab in view. Selection callbacks update
 * selectedPosition, which only changes text colour through updateTabStyles. Style setters store
 * their value and either restyle the tabs or redraw, so they can be called before or after
 * setViewPager.
 */
package com.altetix.share.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager: one tab per page title, an indicator line under the selected
 * tab, and a tap on a tab switches the pager to that page. It sets its own OnPageChangeListener
 * on the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;

    /**
     * The pager's scroll position: the page at the left of the visible pair, and the fraction
     * scrolled toward the next page. These drive the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * The page last reported as selected. It decides which tab gets selectedTextColor.
     */
    private int selectedPosition = 0;

    private final Paint rectPaint = new Paint();
    private final Paint dividerPaint = new Paint();

    /**
     * When true, tabs share the strip's width equally instead of sizing to their text.
     */
    private boolean shouldExpand = false;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabBackground = 0;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to at least the strip's width, so weighted tabs
        // have width to share when shouldExpand is on.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this line, the underline, indicator and
        // dividers would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Sizes are converted to pixels once here, so later density changes are not picked up.
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(20);
        // 14 sp is stored in pixels, to match the pixel unit used in updateTabStyles.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());

        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dp(1));
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates. At density 2.0, for example, dp(3) is 6 px, and at
        // 1.5, dp(3) is 4 (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The pager must already have an adapter, since the tabs are built from it right away. Any
     * page change listener set earlier is replaced.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the adapter's page titles. */
    private void notifyDataSetChanged() {
        // Old tabs are removed first, so a rebuild never duplicates them.
        tabsContainer.removeAllViews();
        int tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            // A final copy, so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, i);
        }
        // The strip starts on the pager's current page with no partial scroll, so the indicator
        // and colour match before any callback arrives.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Expanded tabs get zero width and weight 1, so the container splits its width evenly;
            // otherwise each tab wraps its text.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // Expanded tabs drop the side padding, because the weight already sets their width.
            tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
            // A resource id of 0 keeps each tab's default background.
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
    }

    /**
     * Scrolls so the given tab, shifted by offset pixels, sits two tabPaddings from the left edge.
     * For example, left 400, offset 0 and tabPadding 40 give scrollTo(320).
     */
    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // 让当前页的标签靠近左边, 超出范围时 HorizontalScrollView 会自己截断
        scrollTo(tab.getLeft() + offset - tabPadding * 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (tabCount == 0) {
            return;
        }
        // Every line is drawn up from the strip's bottom edge.
        final int height = getHeight();

        // 底线
        rectPaint.setColor(underlineColor);
        // The underline spans the container's full width, so it stays continuous while scrolled.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 指示线, 滑动时在当前页和下一页之间移动
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Mixes the current tab's edges with the next tab's edges by the offset. For example,
            // tabs at 0–200 and 200–360 with offset 0.25 give left 50 and right 240. The last tab
            // has no next tab, so it is skipped.
            if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            rectPaint.setColor(indicatorColor);
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // 分割线
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of every tab but the last, inset by dividerPadding at top
        // and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    /**
     * Relays pager events into the strip's state; the constructor path installs it through
     * setViewPager.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // These values are saved for onDraw; the indicator moves only when invalidate runs
            // below.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The strip scrolls by the same fraction of the tab's width. For example, offset
                // 0.5 on a 200 px tab shifts it 100 px.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the strip snaps to the selected page's tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the text colours change here; the indicator follows the scroll callbacks.
            selectedPosition = position;
            updateTabStyles();
        }
    }

    /**
     * Before tabs exist, updateTabStyles loops over nothing; the value is applied once the tabs
     * are built.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /**
     * The size is in pixels, not sp.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        updateTabStyles();
    }
}
