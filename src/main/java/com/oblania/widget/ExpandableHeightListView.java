/*
 * A ListView that measures to the full height of all rows when expanded or when its parent offers
 * unlimited height, and measures normally otherwise. setExpanded only stores the flag and requests
 * no layout, so a change applies at the next measure.
 */
package com.oblania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在ScrollView中的ListView：setExpanded(true)后按全部行的高度测量，自身不再滚动。
 */
public class ExpandableHeightListView extends ListView {

    private boolean expanded = false;

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在ScrollView中(高度不限)也量全部行，否则只量出一行
        if (isExpanded() || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 给一个足够大的AT_MOST高度，让ListView把所有行都量进去
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            // With a bounded height from the parent and the flag off, the list keeps its normal
            // scrolling size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
