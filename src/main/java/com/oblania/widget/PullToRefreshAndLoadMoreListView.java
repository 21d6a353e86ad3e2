/*
 * A ListView with a pull-down header that asks for a refresh and a bottom row that asks for more
 * data when it is tapped or when scrolling stops on it. onTouchEvent measures the drag from
 * startY, divides it by RATIO and moves headState between DONE, PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. changeHeadView then draws each state through header padding, arrow and text.
 * A release in RELEASE_TO_REFRESH calls refresh, and the header stays REFRESHING until the caller
 * calls setLoading(false, false). Load-more likewise stays active until setLoading(true, false). A
 * DataSetObserver on the adapter switches between the empty view and the load-more row.
 */
package com.oblania.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 头部占第0行，所以调用者的position要减1；空数据提示和加载更多都放在底部。
 */
public class PullToRefreshAndLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    // 头部状态
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    // 手指移动距离与头部露出距离的比例
    private static final int RATIO = 2;

    private View headView;
    private ImageView arrowImageView;
    private ProgressBar headProgressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    /**
     * Measured header height in pixels. The hidden header uses top padding -headHeight, and a drag
     * offset that reaches this value switches to release-to-refresh.
     */
    private int headHeight;
    private int headState = DONE;

    private View footerView;
    private ProgressBar footerProgressBar;
    private TextView loadMoreTextView;
    /**
     * True from loadMore until setLoading(true, false). While it is set, further load-more calls
     * and pull-to-refresh are both blocked.
     */
    private boolean loadingMore = false;

    /**
     * A fixed footer container, so initEmptyView can swap the caller's view without re-adding
     * footers. It is added before the load-more footer, which keeps load-more as the last
     * position, getCount() - 1.
     */
    private FrameLayout emptyLayout;
    private View emptyView;

    private ListAdapter dataAdapter;
    /**
     * Registered on the current adapter by setAdapter, so every data change decides again whether
     * the empty view or the load-more row shows.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    /**
     * recording means a drag began while position 0 was visible, and startY is where it began.
     * pulling marks that this gesture moved the header.
     */
    private boolean recording = false;
    private boolean pulling = false;
    private float startY;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public PullToRefreshAndLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // 下拉头部，平时藏在顶部之上
        headView = inflater.inflate(R.layout.head, this, false);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // The header is measured before it is attached so headHeight is known. A top padding of
        // -headHeight then pushes it entirely above the list.
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        addHeaderView(headView, null, false);

        // 空数据提示，由initEmptyView放入
        emptyLayout = new FrameLayout(context);
        addFooterView(emptyLayout, null, false);

        // 加载更多
        footerView = inflater.inflate(R.layout.listfooter_more, this, false);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        loadMoreTextView = (TextView) footerView.findViewById(R.id.load_more);
        OnClickListener loadMoreClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        };
        footerView.setOnClickListener(loadMoreClick);
        loadMoreTextView.setOnClickListener(loadMoreClick);
        // The wrapper lets updateEmptyView hide only the inner view while the footer row itself
        // stays registered in the list.
        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.addView(footerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerLayout, null, false);

        // Syncs header text, footer text and visibility with the starting state before any adapter
        // exists. footerView must already be set, because updateEmptyView touches it.
        changeHeadView();
        changeFooterView();
        updateEmptyView();
        setOnScrollListener(this);
    }

    /**
     * 测量头部高度，用于隐藏和判断是否松开刷新
     */
    private void measureView(View child) {
        // Falls back to MATCH_PARENT/WRAP_CONTENT params when the view has none. Height is
        // measured UNSPECIFIED unless the params give a fixed positive height, so WRAP_CONTENT
        // (-2) or MATCH_PARENT (-1) yields the content's natural height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so changes in a replaced adapter
        // no longer toggle this list's empty view. A null adapter counts as no data.
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(dataObserver);
        }
        dataAdapter = adapter;
        if (dataAdapter != null) {
            dataAdapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        updateEmptyView();
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 设置数据为空时显示的view，可重复调用
     */
    public void initEmptyView(View emptyView) {
        // Passing the same view again only refreshes visibility. A new view is first removed from
        // any earlier parent, since a view can have only one, and then replaces the old one in
        // emptyLayout.
        if (this.emptyView != emptyView) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            emptyLayout.removeAllViews();
            emptyLayout.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.emptyView = emptyView;
        }
        updateEmptyView();
    }

    /**
     * loadMore为true时是底部加载更多，false时是头部刷新；loading表示开始或结束
     */
    public void setLoading(boolean loadMore, boolean loading) {
        // Starting a header load shows the header at full height without calling the refresh
        // listener. Ending one hides the header and appends the current time, as yyyy-MM-dd HH:mm,
        // to the last-updated label.
        if (loadMore) {
            loadingMore = loading;
            changeFooterView();
        } else {
            if (loading) {
                headState = REFRESHING;
            } else {
                headState = DONE;
                lastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            }
            changeHeadView();
        }
    }

    private boolean hasData() {
        return dataAdapter != null && dataAdapter.getCount() > 0;
    }

    // 有数据时显示加载更多，没数据时显示空提示
    private void updateEmptyView() {
        // Only adapter items count, so headers and footers never count as data. An adapter with 0
        // items shows the empty view and hides load-more.
        boolean hasData = hasData();
        if (emptyView != null) {
            emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
        footerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    private void loadMore() {
        // Returns early when there is no listener, a load or a refresh is already running, or the
        // list is empty. So stopping at the bottom of an empty list never loads.
        if (loadMoreListener == null || loadingMore || headState == REFRESHING || !hasData()) {
            return;
        }
        // Set before the listener runs, so scroll or click events that arrive during the callback
        // return early.
        loadingMore = true;
        changeFooterView();
        loadMoreListener.onLoadMore();
    }

    private void refresh() {
        // State and view change before the listener runs, so the header is already fully open when
        // onRefresh starts.
        headState = REFRESHING;
        changeHeadView();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void changeFooterView() {
        if (loadingMore) {
            footerProgressBar.setVisibility(View.VISIBLE);
            loadMoreTextView.setText(R.string.p2refresh_doing_end_refresh);
        } else {
            footerProgressBar.setVisibility(View.GONE);
            loadMoreTextView.setText(R.string.p2refresh_end_click_load_more);
        }
    }

    /**
     * Only REFRESHING and DONE set padding. In the two pull states, onTouchEvent sets the padding
     * so the header follows the finger.
     */
    private void changeHeadView() {
        switch (headState) {
            case PULL_TO_REFRESH:
                headProgressBar.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.setRotation(0);
                tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
                break;
            case RELEASE_TO_REFRESH:
                headProgressBar.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.setRotation(180);
                tipsTextView.setText(R.string.p2refresh_release_refresh);
                break;
            case REFRESHING:
                headView.setPadding(0, 0, 0, 0);
                headProgressBar.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
                break;
            case DONE:
            default:
                headView.setPadding(0, -headHeight, 0, 0);
                headProgressBar.setVisibility(View.GONE);
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.setRotation(0);
                tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only when the header row is the first visible position.
                if (getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Tracking can also begin mid-gesture, once scrolling brings position 0 into view.
                // startY resets to that point so the pull starts from zero.
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = event.getY();
                }
                // 加载更多时不能下拉刷新，和加载更多在刷新时不能触发一样
                if (recording && headState != REFRESHING && !loadingMore) {
                    // Example with headHeight 120: a 300 px drag gives offset 150, which reaches
                    // 120, so RELEASE_TO_REFRESH with padding 30. A 100 px drag gives offset 50,
                    // so PULL_TO_REFRESH with padding -70.
                    int offset = (int) ((event.getY() - startY) / RATIO);
                    int newState;
                    if (offset <= 0) {
                        newState = DONE;
                    } else if (offset < headHeight) {
                        newState = PULL_TO_REFRESH;
                    } else {
                        newState = RELEASE_TO_REFRESH;
                    }
                    if (newState != headState) {
                        headState = newState;
                        changeHeadView();
                    }
                    // In a pull state the event is consumed so the list does not scroll as well,
                    // and setSelection(0) keeps the header at the top.
                    if (headState != DONE) {
                        // 头部跟着手指露出
                        headView.setPadding(0, offset - headHeight, 0, 0);
                        setSelection(0);
                        pulling = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger ends tracking. A full pull starts the refresh, and a shorter
                // one snaps back to DONE.
                recording = false;
                if (headState == RELEASE_TO_REFRESH) {
                    refresh();
                } else if (headState == PULL_TO_REFRESH) {
                    headState = DONE;
                    changeHeadView();
                }
                if (pulling) {
                    // 下拉过就不是点击，不让列表把它当成item点击
                    pulling = false;
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // 底部不交给调用者的item点击（它们按position-1取数据）
        int footerStart = getHeaderViewsCount() + (dataAdapter == null ? 0 : dataAdapter.getCount());
        if (position >= footerStart) {
            if (position == getCount() - 1) {
                loadMore();
            }
            return true;
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部停下时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Called from refresh after the header has switched to REFRESHING.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called from loadMore after the footer shows its loading text.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
