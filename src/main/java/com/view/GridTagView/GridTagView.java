/*
 * Shows TagBean titles as a grid of tags under an optional title, with a button that expands the
 * grid from a few rows to all tags and collapses it back. init builds the title, an ExpandGridView
 * and the expand button from the current settings and attaches a new TagAdapter. setTags then
 * styles each tag, feeds the adapter the full or truncated list and makes the view visible. The
 * expanded flag holds the collapsed or expanded state and decides which list the adapter shows.
 * Layout setters rebuild everything through init, so they must run before setTags, which then has
 * to be called again.
 */
package com.view.GridTagView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bryant.utils.UIUtils;
import com.oblania.businesshandgo.R;
import com.oblania.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class GridTagView extends LinearLayout {

    private TextView titleView;
    private ExpandGridView gridView;
    private TagAdapter adapter;
    private RelativeLayout expandBt;

    /**
     * Spacing and height are stored in pixels; the setters take dp and convert it.
     */
    private int horizontalSpacing;// 输入：dp 输出：px
    private int verticalSpacing;// 输入：dp 输出：px
    private int itemHeight;// 输入：dp 输出：px
    /**
     * Text size is kept in sp as given, with no conversion.
     */
    private int itemTextSize;// 输入：sp 输出：sp

    private int tagNormalBackgroundResId = R.drawable.grid_tag_normal;// 未选中时背景图片
    private int tagSelectBackgroundResId = R.drawable.grid_tag_checked;// 选中时背景图片
    private int tagNormalTextColorResId = R.color.grey_black_text;// 未选中时文字颜色
    private int tagSelectTextColorResId = R.color.background;// 选中时文字颜色

    /**
     * numColumns times collapseMaxRowNum is the number of tags shown while collapsed, 6 with the
     * defaults.
     */
    private int numColumns = 3;// 列数
    /**
     * The full list as last passed to setTags; the adapter may hold only its first part.
     */
    private List<TagBean> tags;
    private boolean expandable = true;// 是否允许展开
    private int collapseMaxRowNum = 2;// 折叠时最大行数
    private boolean expanded = false;// 当前状态，折叠还是展开
    private OnTagSelectedListener onTagSelectedListener;// 选中事件监听
    private boolean showTitle = true;

    private Context context;

    public GridTagView(Context context) {
        super(context);
        this.context = context;
        // Sizes are set before init because init reads them when building the grid and the
        // adapter.
        initSize();
        init();
    }

    public GridTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSize();
        init();
    }

    private void initSize() {
        horizontalSpacing = UIUtils.dip2px(context, 10);
        verticalSpacing = UIUtils.dip2px(context, 10);
        itemHeight = UIUtils.dip2px(context, 40);
        itemTextSize = 12;
    }

    private void init() {
        // The view stays hidden until setTags shows it, including after any setter that calls init
        // again.
        setVisibility(GONE);// 设置标签前隐藏
        // Clearing children first lets every layout setter run init again without stacking
        // duplicate views.
        removeAllViews();

        setOrientation(VERTICAL);

        // titleView is only created here, so setTitle needs showTitle to be true when init last
        // ran.
        if (showTitle) {
            titleView = new TextView(context);
            titleView.setTextColor(context.getResources().getColor(
                    R.color.black_text));
            titleView.setTextSize(13);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = UIUtils.dip2px(context, 6);
            titleParams.bottomMargin = UIUtils.dip2px(context, 6);
            titleParams.leftMargin = UIUtils.dip2px(context, 10);
            addView(titleView, titleParams);
        }


        gridView = new ExpandGridView(context);
        gridView.setNumColumns(numColumns);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(gridView, params);

        // The expand button is built only when expandable is true.
        if (expandable) {
            expandBt = new RelativeLayout(context);
            final ImageView btContent = new ImageView(context);
            btContent.setScaleType(ImageView.ScaleType.FIT_XY);
            btContent.setImageResource(R.drawable.arrow_down);
            RelativeLayout.LayoutParams btContentParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btContentParams.topMargin = UIUtils.dip2px(context, 10);
            btContentParams.bottomMargin = UIUtils.dip2px(context, 10);
            btContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            expandBt.addView(btContent, btContentParams);

            LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            addView(expandBt, btParams);
            expandBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow shows what the next tap will do: down while collapsed, up while
                    // expanded.
                    if (expanded) {
                        collapse();
                        btContent.setImageResource(R.drawable.arrow_down);
                    } else {
                        expand();
                        btContent.setImageResource(R.drawable.arrow_up);
                    }
                }
            });
        }


        // A new adapter replaces any previous one, so tags given earlier are not shown again until
        // setTags runs.
        adapter = new TagAdapter(context);
        adapter.setItemHeight(itemHeight);
        adapter.setItemTextSize(itemTextSize);

        gridView.setAdapter(adapter);

    }

    public void setOnTagSelectedListener(
            OnTagSelectedListener onTagSelectedListener) {
        // The listener only reaches the adapter inside setTags, so it must be set before setTags.
        this.onTagSelectedListener = onTagSelectedListener;
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 设置标签
     *
     * @param tags
     */
    public void setTags(List<TagBean> tags) {
        this.tags = tags;
        // Each non-null tag takes the view's current style resource IDs, overwriting its own; the
        // style setters therefore only affect tags passed to setTags afterwards.
        for (TagBean tag : this.tags) {
            if (tag != null) {
                tag.setNormalBackgroundResId(tagNormalBackgroundResId);
                tag.setSelectBackgroundResId(tagSelectBackgroundResId);

                tag.setNormalTextColorResId(tagNormalTextColorResId);
                tag.setSelectTextColorResId(tagSelectTextColorResId);
            }
        }
        // Re-applying the current state keeps a grid the user expanded open when its tags are
        // replaced.
        if (expanded) {
            expand();
        } else {
            collapse();
        }
        adapter.setOnTagSelectedListener(onTagSelectedListener);
        setVisibility(VISIBLE);

        // 行数没有超过折叠最大行数时，不显示展开按钮
        if (tags.size() <= numColumns * collapseMaxRowNum) {
            // With 3 columns and 2 rows, 6 tags fit while collapsed so the button hides; with 7
            // tags it shows.
            expandBt.setVisibility(GONE);
        } else {
            expandBt.setVisibility(VISIBLE);
        }

    }

    // 全部展开
    private void expand() {
        // The adapter gets the same list object, not a copy.
        adapter.tags = tags;
        adapter.notifyDataSetChanged();
        expanded = true;
    }

    // 折叠，最多显示 numColumns * collapseMaxRowNum 个 TAG
    private void collapse() {
        List<TagBean> list = new ArrayList<TagBean>();
        int max = 0;

        // Example: with 3 columns, 2 rows and 10 tags, max is 6 and tags 0 to 5 show; with 4 tags
        // max is 4.
        if ((numColumns * collapseMaxRowNum) < tags.size())
            max = (numColumns * collapseMaxRowNum);
        else
            max = tags.size();

        for (int i = 0; i < max; i++) {
            list.add(tags.get(i));
        }
        // The adapter gets a new truncated list, leaving tags whole for a later expand.
        adapter.tags = list;
        adapter.notifyDataSetChanged();
        expanded = false;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        // Like every setter here that calls init, this rebuilds all children, hides the view and
        // clears the adapter.
        init();
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        // The argument is in dp and is stored as pixels.
        this.horizontalSpacing = UIUtils.dip2px(context, horizontalSpacing);
        init();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = UIUtils.dip2px(context, verticalSpacing);
        init();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = UIUtils.dip2px(context, itemHeight);
        init();
    }

    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
        init();
    }

    public void setCollapseMaxRowNum(int collapseMaxRowNum) {
        this.collapseMaxRowNum = collapseMaxRowNum;
        init();
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        init();
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        init();
    }

    public void setTagNormalBackgroundResId(int tagNormalBackgroundResId) {
        // Style setters do not rebuild; they take effect on the next setTags call.
        this.tagNormalBackgroundResId = tagNormalBackgroundResId;
    }

    public void setTagSelectBackgroundResId(int tagSelectBackgroundResId) {
        this.tagSelectBackgroundResId = tagSelectBackgroundResId;
    }

    public void setTagNormalTextColorResId(int tagNormalTextColorResId) {
        this.tagNormalTextColorResId = tagNormalTextColorResId;
    }

    public void setTagSelectTextColorResId(int tagSelectTextColorResId) {
        this.tagSelectTextColorResId = tagSelectTextColorResId;
    }


    /**
     * 点击事件
     */
    public interface OnTagSelectedListener {
        void onTagSelected(TagBean tag, int position);

    }
}
