/*
 * Lists the seller's promotions page by page in a pull-to-refresh, load-more list, and shows the
 * total count above it. process() attaches the adapter and listeners, then loads page 1. Refresh
 * and load-more both go through updateOrder to getMyPopularizes, which adjusts pageNum, posts a
 * request and either replaces or appends the adapter's rows. The right top-bar button opens
 * ExtendedQueryActivity.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.AlreadyPromotionListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.PopularizesList;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

/**
 * 	已推广
 */
public class AlreadyPromotionActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
    private TextView totalRows;
    private TopBar topBar;

    private LayoutInflater inflater;
    private JobnewApplication app;
    private AlreadyPromotionListAdapter adapter;
    private NetworkTask networkTask;
    private CustomProgressDialog progressDialog = null;
    private View emptyView;
    /**
     * Guards a one-time follow-up network load after the first cache-mode load finishes.
     */
    private boolean firstLoad = true;
    /**
     * Pages are 1-based; rowNum is the page size sent as "rows".
     */
    private int pageNum = 1;
    private int rowNum = 10;
    
    private PullToRefreshAndLoadMoreListView listView;

    @Override
    protected int initLayout() {
        return R.layout.already_promotion;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
        inflater = LayoutInflater.from(ctx);
        topBar = (TopBar) findViewById(R.id.already_promotion_tbr);
        totalRows = (TextView) findViewById(R.id.totalRows);
        emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
        // The list shows this inflated layout when it has no rows.
        listView.initEmptyView(emptyView);
        if(progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    @Override
    protected void setEvent() {
    	//right_view点击事件
    	topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				Intent intent = new Intent(ctx, ExtendedQueryActivity.class);
				startActivity(intent);
			}
			@Override
			public void leftBtnClick() {finish();}
		});
    	
    }

    @Override
    protected void process() {
        adapter = new AlreadyPromotionListAdapter(ctx, 1);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setAdapter(adapter);
        // The first load is a network load of page 1 that replaces any rows.
        updateOrder(true, false);
    }

    /**
     * Every branch calls getMyPopularizes with isNet true, so offline the request is still
     * attempted and a toast is added.
     */
    public void updateOrder(boolean network, boolean loadMore) {
        if(network) {
            if(CommonUtils.isNetworkAvailable(ctx)) {
                getMyPopularizes(true, loadMore);
            } else {
                getMyPopularizes(true, loadMore);
                Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            getMyPopularizes(true, loadMore);
        }
    }

    /**
     * 	已推广
     */
    private void getMyPopularizes(final boolean isNet, final boolean loadMore) {
        // Refresh resets to page 1; load-more moves forward, e.g. from page 2 to 3 and sends
        // "page"=3.
        if(loadMore) {
            pageNum++;
        } else {
            pageNum = 1;
        }
        // Only one request runs at a time. onTaskDone resets networkTask so the next refresh or
        // load-more can start; a load-more that sends nothing gives its page back.
        if(networkTask == null) {
            networkTask = NetworkTask.create("https://api.example:8081/app/seller/getMyPopularizes")
            		.appendBody("rows", rowNum + "")
            		.appendBody("page", pageNum + "")
                    .appendBody("token", app.info.getToken());
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("已推广:"+result);
                    SingleDataResponse<PopularizesList> rs = SingleDataResponse.parse(result, PopularizesList.class);
                    if(ErrorChecker.success(act, rs, true)) {
                        setData(rs.data, loadMore);
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if(!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // Tells the list which indicator to show: the footer for load-more, the header
                    // for refresh.
                    listView.setLoading(loadMore, true);
                }

                @Override
                public void onTaskCanceled(NetworkTask task) { }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                	// Errors are only printed; the list keeps its current rows and pageNum is not
                	// rolled back.
                	System.out.println(error);
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    listView.setLoading(loadMore, false);
                    networkTask = null;
                    // The reload only happens when isNet is false; the first finished cache load
                    // then triggers one network refresh.
                    if(firstLoad && !isNet) {
                        firstLoad = false;
                        updateOrder(true, false);
                    }
                }
            }, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
        } else if(loadMore) {
            pageNum--;
        }
    }
    
    private void setData(PopularizesList data, boolean loadMore) {
    	// A total of 0 leaves the previous count on screen.
    	if(data.getTotalRows() != 0) {
        	totalRows.setText(data.getTotalRows() + "");
    	}
        // A refresh replaces the rows; a load-more appends, so 10 rows plus a second page of 10
        // shows 20.
        if(!loadMore) {
            adapter.data.clear();
        }
        adapter.data.addAll(data.getData());
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onLoadMore() {
    	// Called by the list when the user scrolls to the end; asks for the next page.
    	updateOrder(true, true);
    }

    @Override
    public void onRefresh() {
    	// Pull-down refresh reloads page 1 from the network.
    	updateOrder(true, false);
    }
}
