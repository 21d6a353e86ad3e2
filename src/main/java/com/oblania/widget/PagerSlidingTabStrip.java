/*
 * A horizontally scrolling row of text tabs tied to a ViewPager. setViewPager registers
 * PageListener and calls notifyDataSetChanged, which rebuilds one TextView per page in
 * tabsContainer and styles them. From then on onPageScrolled updates currentPosition and
 * currentPositionOffset, scrolls the strip and redraws, while onPageSelected moves the selected
 * styling. onDraw reads those fields to draw a sliding indicator, an underline across the whole
 * tab row and vertical dividers, using dp/sp defaults that styled attributes can override.
 */
package com.oblania.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

/**
 * ViewPager的标签栏：标题取自适配器的getPageTitle，点击标签切换页面，
 * 当前页下方画指示条，底部画一条分隔线，标签之间画竖线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private final PageListener pageListener = new PageListener();

    /**
     * Number of tabs built from the adapter. The loops and bounds checks use this rather than the
     * container's child count.
     */
    private int tabCount;
    // 滑动中的位置和偏移，用来画指示条
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    // 选中的页
    private int selectedPosition = 0;
    /**
     * Last scroll X applied, so repeated requests for the same place are skipped.
     */
    private int lastScrollX = 0;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFFFF7043;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;

    /**
     * Gap kept between the strip's left edge and the target tab after scrolling, except for the
     * first tab at rest.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int dividerWidth;

    private int tabTextSize;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextSize;
    private int selectedTabTextColor = 0xFFFF7043;
    /**
     * 0 means no background resource is applied to the tabs.
     */
    private int tabBackgroundResId = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport lets the container stretch to the strip's width when the tabs are
        // narrower, which the weighted layout of shouldExpand depends on.
        setFillViewport(true);
        // HorizontalScrollView is a ViewGroup and skips onDraw by default; this turns drawing on
        // for the indicator.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels, e.g. 52 dp at density 2 is 104 px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        selectedTabTextSize = tabTextSize;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding, dividerPadding);
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, tabPadding);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, scrollOffset);
        tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, tabBackgroundResId);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, shouldExpand);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, textAllCaps);
        tabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSize, tabTextSize);
        tabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabTextColor, tabTextColor);
        // An unset selected size defaults to the normal size already read from attributes. An
        // unset selected color likewise defaults to the indicator color, not the initial field
        // values.
        selectedTabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_selectedTabTextSize, tabTextSize);
        selectedTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor, indicatorColor);
        a.recycle();

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // Dividers are drawn as lines, so their thickness is this stroke width.
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing first keeps a repeated call from registering the listener twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 按适配器重新生成标签
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Relies on setViewPager having set pager.
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab.
            addTextTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        // Posted so the scroll runs after the new tabs have been laid out and have real positions.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping only moves the pager; styling and scrolling follow through PageListener.
                pager.setCurrentItem(position);
            }
        });
        LinearLayout.LayoutParams lp;
        // Expanded tabs share the width equally by weight and drop their padding. Otherwise each
        // tab wraps its text with side padding.
        if (shouldExpand) {
            lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            tab.setPadding(0, 0, 0, 0);
        } else {
            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
        }
        // Added at index position, which matches its page because tabs are added in order into the
        // freshly cleared container.
        tabsContainer.addView(tab, position, lp);
    }

    /**
     * Restyles every tab from scratch; it runs after a rebuild and on each page selection.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            if (tabBackgroundResId != 0) {
                v.setBackgroundResource(tabBackgroundResId);
            }
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setAllCaps(textAllCaps);
                if (i == selectedPosition) {
                    tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTabTextSize);
                    tab.setTextColor(selectedTabTextColor);
                } else {
                    tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                    tab.setTextColor(tabTextColor);
                }
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Skips calls made before tabs exist, or with a position past the current tab count.
        if (tabCount == 0 || position >= tabCount) {
            return;
        }
        // Target is the tab's left edge plus the drag offset, e.g. a tab at 300 px with offset 40
        // and scrollOffset 104 gives 236.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest scrolls to its own left edge with no gap subtracted.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edit mode is the layout preview, where no pager is attached.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // 当前页指示条，滑动时向下一个标签过渡
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // Without a tab at currentPosition nothing is drawn, including the underline and dividers.
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Interpolates between this tab and the next by the scroll fraction: left edges 0 and
            // 200 at offset 0.25 give 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 底部分隔线
        rectPaint.setColor(underlineColor);
        // The underline spans the whole container width, which can exceed the visible width, so it
        // scrolls with the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 标签之间的竖线
        dividerPaint.setColor(dividerColor);
        // One divider after each tab except the last, inset by dividerPadding from top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores scroll events for positions that have no tab.
            if (position >= tabCount) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Pixel offset into the current tab, e.g. halfway across a 200 px tab gives 100, so
            // the strip follows the drag.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the pager settles, snaps the scroll to the final page's tab with no drag
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selected text styling changes only here, at selection, while the indicator moves
            // continuously during scrolling.
            selectedPosition = position;
            // 没有滑动过程（直接setCurrentItem）时也让指示条到位
            currentPosition = position;
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
        }
    }
}
