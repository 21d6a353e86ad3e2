/*
 * Shows the paged score list with pull-to-refresh and load-more, following the same flow as the
 * balance fragment but asking for type socre and sending no balanceType. Refresh and load-more
 * both reach getMyBalence through updateOrder. It adjusts pageNum and posts a request only when
 * none is running, and setData then replaces or appends the adapter's rows. networkTask is set for
 * the life of a request and cleared in onTaskDone.
 */
package com.oblania.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.BalanceOfPaymentsAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.BalanceOfPayments;
import com.oblania.bean.BalanceOfPaymentsList;
import com.oblania.businesshandgo.R;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

/**
 * 星币积分
 *
 */
public class IntegralFragment extends BaseFragment implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener{
	private PullToRefreshAndLoadMoreListView  listView;
	private BalanceOfPaymentsAdapter adapter;
	private LayoutInflater inflater;
	private JobnewApplication app;
	private Activity act;
	private NetworkTask networkTask;
	private boolean firstLoad = true;
	private int pageNum = 1;
	private int rowNum = 10;
	//滚轮
	private CustomProgressDialog progressDialog = null;
	private int tag;
	public void setTag(int tag) {
		this.tag=tag;
	}
	@Override
	protected int initLayout() {
		return R.layout.fragment_integral;
	}

	@Override
	protected void initViews(View v) {
		
		app = (JobnewApplication) ctx.getApplicationContext();
		act = getActivity();
		listView = (PullToRefreshAndLoadMoreListView ) v.findViewById(R.id.listView);
		inflater = LayoutInflater.from(ctx);
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected void process() {
		// Mode 3 is passed to the shared adapter, distinct from the 0 to 2 used by the balance
		// tabs.
		adapter = new BalanceOfPaymentsAdapter(ctx,3);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		updateOrder(true,false);
	} 
	// 刷新数据
	public void updateOrder(boolean network,boolean loadMore){
		//判断网络是否连接
		if (network) {
			// Both branches request from the network; without a connection the request is still
			// made and a toast is added.
			if (CommonUtils.isNetworkAvailable(ctx)) {
				getMyBalence(true,loadMore);
			} else {
				getMyBalence(true,loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			getMyBalence(true,loadMore);
		}
	}
	
	private void getMyBalence(final boolean isNet,final boolean loadMore) {
		// pageNum changes before the busy check below, so it moves even when the call sends
		// nothing.
		if(loadMore){
			pageNum++;
		}else{
			pageNum = 1;
		}
		// Only one request runs at a time: this field is non-null from here until onTaskDone
		// resets it.
		if(networkTask == null){
			networkTask=NetworkTask.create("https://shop-api.example:8081/souguangApp/seller/getMyBalence")
					.appendBody("token",app.info.getToken())
					.appendBody("rows", rowNum+"")
					.appendBody("page", pageNum+"")
					.appendBody("type", "socre")
					.appendBody("userId",app.info.getId());
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("积分"+result);
					SingleDataResponse<BalanceOfPaymentsList> rs = SingleDataResponse.parse(result,BalanceOfPaymentsList.class);
					// Rows are set only when ErrorChecker accepts the response; otherwise the list
					// is left as it was.
					if(ErrorChecker.success(act, rs, true)){
						setData(rs.data.getData(),loadMore);
					}
				}
				@Override
				public void onTaskReady(NetworkTask task) {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
					// The list's loading flag is set for the refresh or load-more end that started
					// the request, and it is cleared in onTaskDone.
					listView.setLoading(loadMore,true);
				}
				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println(error);
				}
				@Override
				public void onTaskDone(NetworkTask task) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					listView.setLoading(loadMore,false);
					networkTask = null;
					if(firstLoad && !isNet){
						firstLoad = false;
						updateOrder(true, false);
					}
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			},isNet?NetworkTask.MODE_NETWORK:NetworkTask.MODE_CACHE);
		}
	}
	// 设置数据
	private void setData(List<BalanceOfPayments> data,boolean loadMore){
		// A refresh clears the rows first; a load-more keeps them and adds the new page at the
		// end.
		if(!loadMore){
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onLoadMore() {
		updateOrder(true, true);
	}
	@Override
	public void onRefresh() {
		updateOrder(true, false);
	}
}
