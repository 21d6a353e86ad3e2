/*
 * Shows the notice list in a list view and reloads it on request. process triggers the first load,
 * and any REFRESH_NOTICE_LIST broadcast triggers another. Both go to getNoticeList, which posts
 * one request at a time and passes a non-empty result to setData. networkTask is the shared busy
 * flag, set when a request starts and cleared in onTaskDone.
 */
package com.oblania.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.adapter.MessageAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.Notice;
import com.oblania.businesshandgo.R;
import com.oblania.constant.Constant;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.ExpandableHeightListView;

import java.util.List;

/**
 * 消息通知
 *
 */
public class MessageFragment extends BaseFragment{

	private ExpandableHeightListView listView;
	private MessageAdapter adapter;
	private LayoutInflater inflater;
	private JobnewApplication app;
	private Activity act;
	private NetworkTask networkTask;
	public BroadcastReceiver receiver;
	//滚轮
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected int initLayout() {
		return R.layout.fragment_message;
	}

	@Override
	protected void initViews(View v) {
		app = (JobnewApplication) ctx.getApplicationContext();
		act = getActivity();
		listView = (ExpandableHeightListView) v.findViewById(R.id.listView);
		listView.setExpanded(true);
		inflater = LayoutInflater.from(ctx);
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void setEvent() {
		// 刷新消息列表
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// If a request is already running, this broadcast is ignored, because
				// getNoticeList skips when networkTask is set.
				getNoticeList(true,false);
			}
		};
		// Registered on ctx with the view, and unregistered in onDestroyView.
		ctx.registerReceiver(receiver,new IntentFilter(Constant.ReceiverAction.REFRESH_NOTICE_LIST));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in setEvent; the receiver must be registered before this
		// runs, or unregisterReceiver throws.
		ctx.unregisterReceiver(receiver);
	}

	@Override
	protected void process() {
		adapter = new MessageAdapter(ctx);
		listView.setAdapter(adapter);
		getNoticeList(true,false);
	}
	
	/**
	 * There is no paging: the request carries only uid and token, and every caller passes loadMore
	 * false, so setData always replaces the list.
	 */
	private void getNoticeList(boolean isNet,final boolean loadMore) {
		if(networkTask == null){
			networkTask=NetworkTask.create("https://shop-api.example:8081/souguangApp/notice/list")
					.appendBody("uid",app.info.getId())
					.appendBody("token",app.info.getToken());
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("通知中心 消息列表"+result);
					ListDataResponse<Notice> rs = ListDataResponse.parse(result,Notice.class);
					if(ErrorChecker.success(act, rs, true)){
						// A null or empty list skips setData, so the notices already shown stay on
						// screen.
						if(rs.data!=null&&rs.data.size()>0)
						setData(rs.data,loadMore);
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
					networkTask = null;
				}
				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			},isNet?NetworkTask.MODE_NETWORK:NetworkTask.MODE_CACHE);
		}
	}
	
	/**
	 * Clears the list first unless loadMore is set, then copies all items in and redraws the list.
	 */
	private void setData(List<Notice> data,boolean loadMore){
		if(!loadMore){
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

}
