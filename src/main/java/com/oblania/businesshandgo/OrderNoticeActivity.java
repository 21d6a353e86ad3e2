/*
 * Shows a paged list of order notices with pull-to-refresh and load-more. getNoticeOrderList
 * computes the page, posts the token, page, the sid taken from the intent, the user id and a row
 * count, and passes parsed notices to setData. setData replaces the list on refresh or appends on
 * load-more. pageNum and networkTask are shared across calls, and a call made while a request is
 * running is dropped. Opening the screen also broadcasts a notice-list refresh action.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.OrderNoticeListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.OrderNoticeList;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

/**
 * 订单消息
 *
 */
public class OrderNoticeActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

    private TopBar topBar;
    private CustomProgressDialog progressDialog = null;
    private PullToRefreshAndLoadMoreListView listView;
    private JobnewApplication app;
    private NetworkTask networkTask;
    private OrderNoticeListAdapter adapter;
    private String title;
    private String id;
    /**
     * 1-based page number sent as "page"; moved by getNoticeOrderList before each request.
     */
    private int pageNum = 1;
    /**
     * Rows requested per page, sent as "rows".
     */
    private int rowNum = 10;
    /**
     * Guards the one-time follow-up network request after a first load served in cache mode.
     */
    private boolean firstLoad = true;

    @Override
    protected int initLayout() {
        return R.layout.order_notice;

    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.notification_tbr);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    @Override
    protected void process() {
        // The first fetch runs in network mode and replaces the list with page 1.
        getNoticeOrderList(true, false);
    }

    @Override
    protected void setEvent() {

        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
        }
        topBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {

                finish();
            }
        });
        // Sent on opening, so listeners can refresh their notice lists now that this one is being
        // viewed.
        sendBroadcast(new Intent(Constant.ReceiverAction.REFRESH_NOTICE_LIST));
        adapter = new OrderNoticeListAdapter(ctx);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this); // 下拉刷新接口
        listView.setOnLoadListener(this);//上拉加载更多接口

    }


    //获取订单消息列表
    private void getNoticeOrderList(boolean isNet, final boolean loadMore) {
        System.out.println("sid============" + id);
        // Load-more moves to the next page (stepped back below if nothing is sent). Refresh or
        // first load restarts at page 1.
        if (loadMore) {
            pageNum++;
        } else {
            pageNum = 1;
        }

        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            if (loadMore) pageNum--;
            listView.setLoading(loadMore, false);
        } else {
            // Only one request runs at a time; a call made while one is pending falls to the else
            // branch, which restores the page and ends the loading state.
            if (networkTask == null) {
                networkTask = NetworkTask.create("https://api.example:8081/souguangApp/notice/order-list")
                        .appendBody("token", app.info.getToken())
                        .appendBody("page", pageNum + "")
                        .appendBody("sid", id)
                        .appendBody("uid", app.info.getId())
                        .appendBody("rows", rowNum + "");
                networkTask.doPost2(new NetworkTaskListener() {
                    @Override
                    public void onTaskSuccess(NetworkTask task, String content) {
                        System.out.println("订单通知列表===" + content);
                        // Parses the body into a response whose data holds an OrderNoticeList; the
                        // false argument is passed to ErrorChecker.
                        final SingleDataResponse<OrderNoticeList> rs = SingleDataResponse.parse(content, OrderNoticeList.class);
                        if (ErrorChecker
                                .success(act, rs, false)) {
                            setData(rs.data.getData(), loadMore);
                        }
                    }

                    @Override
                    public void onTaskReady(NetworkTask task) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onTaskError(NetworkTask task,
                                            String errorMessage) {
                        Toast.makeText(ctx, errorMessage,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // setLoading(loadMore, false) is also called on the no-network and busy
                        // paths, so each way out of this method reaches it.
                        listView.setLoading(loadMore, false);
                        // Cleared so the next refresh or load-more can create a new task.
                        networkTask = null;
                        // A first load served in cache mode is followed by one network request for
                        // page 1, which replaces the cached rows; firstLoad stops it from
                        // repeating.
                        if (firstLoad && !isNet) {
                            firstLoad = false;
                            getNoticeOrderList(true, false);
                        }
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {

                    }
                }, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
            } else {
                if (loadMore) pageNum--;
                listView.setLoading(loadMore, false);
            }
        }
    }

    /**
     * A refresh or first load clears the adapter before adding, while load-more appends; for
     * example, with 10 rows shown, loading page 2 with 10 more gives 20 rows.
     */
    private void setData(List<OrderNoticeList.OrderNotice> data, boolean loadMore) {
        if (!loadMore) {
            adapter.data.clear();
        }
        adapter.data.addAll(data);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onLoadMore() {
        // Goes on to the next page in network mode; if the request cannot be sent, the page number
        // is stepped back.
        getNoticeOrderList(true, true);
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 and replaces the list.
        getNoticeOrderList(true, false);

    }

}
