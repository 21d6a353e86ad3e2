/*
 * Shows a paged list of the seller's promotion records for a time range passed in by the launching
 * Intent, fetched from the server by POST and shown in a pull-to-refresh, load-more list.
 * initViews reads the range and builds the views, and process attaches the list callbacks and asks
 * for the first page. A refresh sets pageNum back to 1 and replaces the adapter's rows. A
 * load-more increments pageNum and appends. The networkTask field lets only one request run at a
 * time: a request starts only while it is null, and onTaskDone clears it.
 */
package com.oblania.businesshandgo;

import android.view.LayoutInflater;
import android.view.View;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.adapter.AlreadyPromotionListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.PopularizesList;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

public class PromotionDetailActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {

    private JobnewApplication app;

    /**
     * Read from Intent extras in initViews and sent unchanged as request fields; either is null if
     * the extra was not supplied.
     */
    private String startTime,endTime;
    private PullToRefreshAndLoadMoreListView listView;
    private AlreadyPromotionListAdapter adapter;

    private TopBar topBar;
    private View emptyView;

    private NetworkTask networkTask;
    private LayoutInflater inflater;

    /**
     * 1-based page index sent as "page", while rowNum is the page size sent as "rows"; pageNum
     * must be set before getMyPopularizes runs, because the body is captured when the task is
     * built.
     */
    private int pageNum = 1;
    private int rowNum = 10;
    private CustomProgressDialog progressDialog = null;

    @Override
    protected int initLayout() {
        return R.layout.promotion_detail;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);

        inflater = LayoutInflater.from(ctx);

        topBar = (TopBar) findViewById(R.id.promotion_detail_tbr);

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }

        // Inflated with no parent and handed to the list's initEmptyView, which shows it when
        // there are no rows.
        emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
        listView.initEmptyView(emptyView);

        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
    }

    @Override
    protected void process() {
        adapter = new AlreadyPromotionListAdapter(ctx, 2);

        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setAdapter(adapter);

        getMyPopularizes(true, false);
    }

    /**
     * isNet picks network or cache mode, and loadMore picks append or replace plus the matching
     * loading indicator. If a request is still running, the call returns without doing anything,
     * and that page's pageNum change is not fetched.
     */
    private void getMyPopularizes(boolean isNet, final boolean loadMore) {
        if (networkTask == null) {
            networkTask = NetworkTask.create("https://api.example:8081/souguangApp/seller/getMyPopularizes")
                    .appendBody("rows", rowNum + "")
                    .appendBody("page", pageNum+"")
                    .appendBody("startTime", startTime)
                    .appendBody("endTime", endTime)
                    .appendBody("token",app.info.getToken());

            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // Turned on here and paired with setLoading(loadMore, false) in onTaskDone, so
                    // the indicator for the same mode is switched off again.
                    listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("已推广:" + result);
                    SingleDataResponse<PopularizesList> rs = SingleDataResponse.parse(result, PopularizesList.class);

                    // Rows reach the adapter only when ErrorChecker accepts the response;
                    // otherwise the list keeps its current contents.
                    if (ErrorChecker.success(act, rs, true)) {
                        setData(rs.data, loadMore);
                    }
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    System.out.println(error);
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    listView.setLoading(loadMore, false);
                    // Clearing the field is what lets the next refresh or load-more build a new
                    // request.
                    networkTask = null;
                }
            }, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
        }
    }


    /**
     * A refresh (loadMore false) empties the adapter first, and a load-more keeps the existing
     * rows. For example, page 1 with 10 rows then page 2 with 10 rows leaves 20 rows.
     */
    private void setData(PopularizesList data,boolean loadMore) {
        if(!loadMore){
            adapter.data.clear();
        }
        adapter.data.addAll(data.getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the call because the task's "page" field takes its value at build
        // time.
        pageNum++;
        getMyPopularizes(true, true);
    }

    @Override
    public void onRefresh() {
        // Reset to the first page so the response replaces the list instead of extending it.
        pageNum = 1;
        getMyPopularizes(true, false);
    }
}
