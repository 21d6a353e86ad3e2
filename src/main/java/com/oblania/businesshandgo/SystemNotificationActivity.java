/*
 * Shows a paged list of system notifications fetched by POST, with pull-to-refresh and load-more.
 * initViews reads the title and id extras, setEvent wires the top bar, broadcasts the
 * refresh-notice-list action and installs the adapter and list listeners, and process starts the
 * first request. Each request goes through getNoticeSysList, which moves pageNum and then either
 * starts a NetworkTask or undoes the page step. On success, setData replaces or appends the
 * adapter rows. The networkTask field acts as an in-flight flag: it is set while a request runs
 * and cleared in onTaskDone.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.SystemNotificationListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.SystemMessageList;
import com.oblania.constant.Constant;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

public class SystemNotificationActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
    private TopBar topBar;
    private PullToRefreshAndLoadMoreListView listView;
    private SystemNotificationListAdapter adapter;

    private JobnewApplication app;
    private NetworkTask networkTask;
    private String title;
    private String id;
    private CustomProgressDialog progressDialog = null;

    private int pageNum = 1;//当前页码
    private int rowNum = 10;//每页显示数量
    private boolean firstLoad = true;//是否是第一次加载网络数据

    @Override
    protected int initLayout() {
        return R.layout.system_notification;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.notification_tbr);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);

        // Both extras may be absent. The title is checked before use in setEvent, while the id is
        // put in every request body as given.
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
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
        //广播通知刷新消息列表
        Intent intent = new Intent(Constant.ReceiverAction.REFRESH_NOTICE_LIST);
        sendBroadcast(intent);

        adapter = new SystemNotificationListAdapter(ctx);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }

    @Override
    protected void process() {
        getNoticeSysList(true, false);
    }

    //系统消息列表
    private void getNoticeSysList(boolean isNet, final boolean loadMore) {
        // A refresh resets to page 1 and each load-more that is sent adds one. For example, three
        // load-mores after a refresh request page 4, with rows fixed at 10.
        if (loadMore) {
            pageNum++;
        } else {
            pageNum = 1;
        }
        // Without a network, a load-more gives its page step back so the next attempt asks for the
        // same page, and the list's loading state is ended either way.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            if (loadMore) pageNum--;
            listView.setLoading(loadMore, false);
        } else {
            // Only one request runs at a time. A non-null networkTask means one is still pending,
            // so this call is dropped and its page step is reverted in the else branch below.
            if (networkTask == null) {
                // The body values are read now, so the page parameter carries the pageNum just
                // computed, and the rows parameter is always 10.
                networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/notice/sys-list")
                        .appendBody("token", app.info.getToken())
                        .appendBody("page", pageNum + "")
                        .appendBody("id", id)
                        .appendBody("uid", app.info.getId())
                        .appendBody("rows", rowNum + "");
                // isNet picks network mode or cache mode for this same listener; every caller here
                // passes true.
                networkTask.doPost2(new NetworkTaskListener() {

                    @Override
                    public void onTaskReady(NetworkTask task) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onTaskError(NetworkTask task, String error) {
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        listView.setLoading(loadMore, false);
                        // Clearing the field after success or error is what lets the next refresh
                        // or load-more start a request.
                        networkTask = null;
                        // firstLoad is cleared only inside this branch. When a cache-mode load
                        // finishes, page 1 is requested once more from the network.
                        if (firstLoad && !isNet) {//初次加载如果无网络，缓存数据加载完成后加载一次网络数据
                            firstLoad = false;
                            getNoticeSysList(true, false);
                        }
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {
                    }

                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        System.out.println("系统消息列表===" + result);
                        SingleDataResponse<SystemMessageList> rs = SingleDataResponse.parse(result, SystemMessageList.class);
                        if (ErrorChecker.success(act, rs, false)) {
                            // The loadMore value captured from the call decides whether setData
                            // appends to the rows or replaces them.
                            setData(rs.data.getData(), loadMore);
                        }
                    }

                }, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
            } else {
                if (loadMore) pageNum--;
                listView.setLoading(loadMore, false);
            }
        }
    }


    private void setData(List<SystemMessageList.SystemMessage> data, boolean loadMore) {
        // A refresh clears the rows first so that page 1 replaces them. A load-more keeps them, so
        // 10 shown rows plus a page of 10 give 20.
        if (!loadMore) {
            adapter.data.clear();
        }
        adapter.data.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Both list callbacks force network mode; they differ only in how the page number moves.
        getNoticeSysList(true, true);
    }

    @Override
    public void onRefresh() {
        getNoticeSysList(true, false);
    }
}
