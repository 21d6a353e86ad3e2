/*
 * Shows the merchant's offline orders in a pull-to-refresh, load-more list, fetched page by page
 * from the server with the session token in the URL. Refresh and the "UPDATE_OFFLINE_ORDER"
 * broadcast both go back to page 1 and replace the adapter's rows, while load-more moves pageNum
 * forward and appends rows. The list request and the delete request each keep their own task
 * field, which is cleared in onTaskDone, so at most one of each kind is in flight; both share
 * progressDialog. Tapping an item opens the payment screen, and the item's button asks for
 * confirmation before a delete that ends in a refresh.
 */
package com.oblania.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.OffLineOrderListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.OffLineOrderBean;
import com.oblania.bean.OffLineOrderList;
import com.oblania.businesshandgo.ConfirmThePaymentActivity;
import com.oblania.businesshandgo.R;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

public class OffLineOrderFragment extends BaseFragment implements  OffLineOrderListAdapter.OnItemActionListener,PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener{
	private PullToRefreshAndLoadMoreListView listView;
	private OffLineOrderListAdapter adapter;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	private NetworkTask networkTaskOne;
	private Dialog dialog;
	
	/**
	 * 1-based page index sent as "page"; doGetOrder sets it to 1 on refresh and adds 1 on each
	 * load-more, e.g. a refresh followed by two load-mores requests page 3.
	 */
	private int pageNum = 1;
	/**
	 * Page size, sent as "rows" on every list request.
	 */
	private int rowNum = 10;
	private JobnewApplication app;
	private Activity act;//passed to ErrorChecker

	private LayoutInflater inflater;//List's  empty view
	private TextView title;   //dialog
	private View emptyView ;   //List's  empty view
	private Button cancel_button; //dialog
	private Button confirm_button; //dialog
	
	@Override
	protected int initLayout() {
		return	R.layout.fragment_offline_order;
	}

	@Override
	protected void initViews(View view) {
		app = (JobnewApplication) ctx.getApplicationContext();
		act = getActivity();
		listView = (PullToRefreshAndLoadMoreListView) view.findViewById(R.id.listView);
		inflater = LayoutInflater.from(ctx);
		// Created once and reused by both requests, which show it in onTaskReady and dismiss it in
		// onTaskDone.
		if (null == progressDialog) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// Inflated without a parent and handed to the list widget as its empty placeholder.
		emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		listView.initEmptyView(emptyView);
	}

	@Override
	protected void setEvent() {
		// Any broadcast with this action reloads the list from page 1, until onDestroyView.
		receiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				onRefresh();
			}
		};
		ctx.registerReceiver(receiver, new IntentFilter("UPDATE_OFFLINE_ORDER"));
	}

	@Override
	protected void process() {	
		adapter = new OffLineOrderListAdapter(ctx);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter.setOnItemActionListener(this);
		listView.setAdapter(adapter);
		// First load uses refresh semantics: page 1, with the adapter cleared before rows are
		// added.
		updateOrder(true, false);
	}
	
	

	/**
	 * @param network  是否检查网络连接
	 * @param loadMore  true is load more，false is refresh
	 */
	public void updateOrder( boolean network, boolean loadMore) {
		// Every branch requests in network mode; the connectivity check only decides whether a "no
		// network" toast is shown as well.
		if(network){
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetOrder(true, loadMore);
			} else {
				doGetOrder(true, loadMore);
				Toast.makeText(ctx,"暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		}else{
			doGetOrder(true, loadMore);
		}
		
	}
	
	private void doGetOrder(boolean isNet, final boolean loadMore){
		if(loadMore){
			// e.g. pageNum 2 becomes 3 for the next page; if no request is sent, the else branch
			// at the end takes it back to 2.
			pageNum ++;
		}else{
			pageNum = 1;
		}
		// Only one list request runs at a time. A call made while networkTask is set sends
		// nothing and leaves a load-more's page as it was, and onTaskDone clears it for the next call.
		if (null == networkTask) {
			// Posts the page size and page number as body fields to a URL that ends in the user's
			// token.
			networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/ordersReplace/list/" + app.info.getToken())
					.appendBody("rows", rowNum + "")
					.appendBody("page", pageNum + "");
			networkTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("线下订单列表返回的result=:"+result);
					SingleDataResponse<OffLineOrderList> rs = SingleDataResponse.parse(
							result, OffLineOrderList.class);
					// ErrorChecker gets the Activity and the parsed response and decides whether
					// it counts as success; only then do rows reach the adapter, so a failed
					// response leaves the list as it was.
					if (ErrorChecker.success(act, rs, true)) {
						setData(rs.data.getData(), loadMore);
					}
					
				}
				
				@Override
				public void onTaskReady(NetworkTask task) {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
					// Puts the list into its loading state for the mode given by loadMore;
					// onTaskDone clears it with the same flag.
					listView.setLoading(loadMore, true);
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
					listView.setLoading(loadMore, false);
					networkTask = null;
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}
			}, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
		} else if (loadMore) {
			pageNum--;
		}
	}
	
	//load more
	@Override
	public void onLoadMore() {
		updateOrder(true, true);
		
	}
	//refresh
	@Override
	public void onRefresh() {
		updateOrder(true, false);
	}
	
	private void setData(List<OffLineOrderBean> data,boolean loadMore){
		// A refresh clears the rows so page 1 replaces them; a load-more keeps them and appends.
		// An empty page on load-more leaves the rows unchanged but still notifies.
		if(!loadMore){
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBtnClick(final OffLineOrderBean bean) {
		// Sends the id as a string to the confirmation dialog; nothing is deleted until the user
		// confirms.
		showDialog(bean.getId()+"");
		}

	// broadcast
	public BroadcastReceiver receiver;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in setEvent, so the broadcast stops reaching the fragment
		// once its views are gone.
		ctx.unregisterReceiver(receiver);
	}
	
	@Override
	public void onItemClick(OffLineOrderBean bean) {
		//跳转至确认付款
		Intent intent = new Intent(ctx,ConfirmThePaymentActivity.class);
		intent.putExtra("id", bean.getId()+"");
		// A "paying" status opens the screen titled as payment confirmation; any other status
		// opens it as order details.
		if(bean.getOrdersReplaceStatus().getKey().equals("paying")){
			intent.putExtra("title", "确认付款");
		}else{
			intent.putExtra("title", "订单详情");
		}
		startActivity(intent);
	}
	
	//商家删除 代客下单  确定删除
	private void showDialog( final String id){
		// Each call builds a new dialog and rebinds the title and button fields, replacing the
		// reference to any earlier dialog.
		dialog = new Dialog(ctx,R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.dialog, null,false);
		title = (TextView) convertView.findViewById(R.id.title);
		title.setText("确认删除该订单?");
		cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		confirm_button = (Button) convertView.findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm sends the delete and then closes the dialog; cancel, or a touch outside
				// it, only closes it.
				ordersReplaceDelect(id);
				dialog.dismiss();
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}	
	// 删除代客下单订单
		private void ordersReplaceDelect( final String id) {
			// 发起网络请求
			if (null == networkTaskOne) {
				// While a delete is pending, networkTaskOne is set and a further delete is dropped
				// rather than queued.
				networkTaskOne = NetworkTask
						.create("https://shop.example:8081/souguangApp/ordersReplace/delect/" + app.info.getToken())
								.appendBody("id", id);
				networkTaskOne.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("商家删除 代客下单"+result);
						Response rs = Response.parse(result);
						if (ErrorChecker.success(act, rs, true)) {
							// On success the list reloads from page 1 so the deleted order
							// disappears.
							onRefresh();
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						if(!progressDialog.isShowing()){
							progressDialog.show();
						}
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
						// Clearing the field lets the next delete be sent.
						networkTaskOne = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}
				});
			}
		}	
	
	
	

}
