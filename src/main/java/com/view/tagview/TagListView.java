/*
 * Lays out its children in a wrapping flow. Each child sits to the right of the one before it,
 * horizontalSpacing apart, and starts a new line verticalSpacing lower when it would pass the
 * content width. setTags replaces every child with one TextView inflated from the tag layout per
 * Tag, and applies the title, the selected state and the optional color and size overrides.
 * onMeasure and onLayout walk the children with the same wrapping rule, so the measured size
 * matches where children are placed; changing one without the other makes tags overlap or clip.
 * Both skip GONE children.
 */
package com.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

import java.util.List;

/**
 * 标签流式布局：每个标签是一个小 TextView（布局 tag），从左到右排列，一行放不下时换行。
 * 选中的标签处于 selected 状态，背景 tag_bg 据此区分。
 */
public class TagListView extends ViewGroup {

    private int horizontalSpacing;// 同一行标签的间距 px
    private int verticalSpacing;// 行间距 px
    private int tagViewTextColorResId;// 0 时用布局 tag 中的颜色
    private int tagViewTextSize;// sp，0 时用布局 tag 中的大小

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both spacings are read once, as whole pixels, from dimension resources and are not
        // changed afterwards.
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.tag_horizontal_spacing);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.tag_vertical_spacing);
    }

    /**
     * 文字颜色和大小在下一次 setTags 时生效
     */
    public void setTagViewTextColorRes(int colorRes) {
        this.tagViewTextColorResId = colorRes;
    }

    public void setTagViewTextSize(int sp) {
        this.tagViewTextSize = sp;
    }

    /**
     * 清掉原来的标签，按顺序显示 tags
     */
    public void setTags(List<? extends Tag> tags) {
        // Each call rebuilds from scratch, so views from an earlier call never stay alongside the
        // new list; a null list throws at the loop below.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Tag tag : tags) {
            // Inflating with this group as root but not attached gives the view layout params for
            // this group; addView below then appends tags in list order.
            TextView tagView = (TextView) inflater.inflate(R.layout.tag, this, false);
            tagView.setText(tag.getTitle());
            tagView.setSelected(tag.isChecked());
            if (tagViewTextColorResId != 0) {
                tagView.setTextColor(getResources().getColor(tagViewTextColorResId));
            }
            if (tagViewTextSize > 0) {
                // TextView.setTextSize(float) reads the value in sp, the unit the field is kept
                // in.
                tagView.setTextSize(tagViewTextSize);
            }
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every tag stays on one line; otherwise the limit
        // is the offered width minus the horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The x > 0 guard places the first child of a line even when it is wider than
            // maxWidth, so an over-wide tag gets its own line instead of an empty line before it.
            // With maxWidth 100, spacing 10 and widths 40, 40, 40: the second child starts at x 50
            // and 50+40 fits, the third starts at x 100 and 140 > 100, so it wraps.
            if (x > 0 && x + childWidth > maxWidth) {// 换行
                x = 0;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // usedWidth is taken before the spacing is added, so trailing spacing never counts: in
            // the 40, 40, 40 case it ends at 90, not 100.
            usedWidth = Math.max(usedWidth, x + childWidth);
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // y is the top of the last line and lineHeight its tallest child, so their sum is the
        // content height; with no visible children both are 0 and only padding remains.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an EXACTLY size as given and caps the wanted size at an AT_MOST limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the final bounds, so wrapping matches onMeasure only when the
        // parent lays the view out at the width it measured with.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, so each child lands where the measured size made room
            // for it.
            if (x > 0 && x + childWidth > maxWidth) {
                x = 0;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + childWidth, top + childHeight);
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
