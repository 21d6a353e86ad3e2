/*
 * Shows a paged, pull-to-refresh list of store classification groups and returns the
 * classification the user picks to the calling screen. process wires the adapter and the list
 * listeners, then updateData starts a POST through getStoreClassify. The response is parsed into
 * StoreScreenClassification items and handed to setData, which replaces or appends adapter rows.
 * pageNum is shared between the refresh and load-more callbacks and is read when each request body
 * is built. Choosing a tag ends the activity with an "id" extra holding the tag's sId as text, and
 * onQueryAll ends it with an empty "id".
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.ClassIficationListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.StoreClassification;
import com.oblania.bean.StoreScreenClassification;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import java.util.List;

public class ClassIficationActivity extends BaseActivity implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener,PullToRefreshAndLoadMoreListView.OnLoadMoreListener,GridTagView.OnTagSelectedListener{

	private TopBar topBar;
	
	private PullToRefreshAndLoadMoreListView listView;

	private JobnewApplication app;
	
	private LayoutInflater inflater;
	
	private ClassIficationListAdapter adapter;

	private NetworkTask networkTask;
	
	private CustomProgressDialog progressDialog = null;

	private boolean firstLoad = true;
	
	/**
	 * pageNum is the 1-based page sent as "page" and rowNum the page size sent as "rows"; both go
	 * out as text, e.g. page "2" with rows "10".
	 */
	private int pageNum = 1 , rowNum = 10;
	
	@Override
	protected int initLayout() {
		return R.layout.class_ification;
	}

	@Override
	protected void initViews() {
		
		app = (JobnewApplication) this.getApplication();
		topBar = (TopBar) findViewById(R.id.class_ification_tbr);
		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
		listView.setItemsCanFocus(true);
		
		inflater = LayoutInflater.from(ctx);

		// Created once and reused by the ready and done callbacks of every request.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				
			}

			@Override
			public void leftBtnClick() {
				ClassIficationActivity.this.finish();
			}
		});
	
	}

	@Override
	protected void process() {
		adapter = new ClassIficationListAdapter(ctx);
		adapter.setOnTagSelectedListener(this); 
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		
		this.updateData(true,false);
	}

	/**
	 * Ends with an empty "id" extra instead of a classification id, unlike onTagSelected.
	 */
	public void onQueryAll(View v){
		Intent intent=new Intent();
		intent.putExtra("id", "");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 更新数据
	 * 
	 * @param network
	 *            是否更新网络数据
	 * @param loadMore
	 *            是否加载更多
	 * */
	public void updateData(boolean network, boolean loadMore) {
		// Every branch requests with isNet true; without a connection the request is still started
		// and a short toast follows.
		if (network) {
			// 有网络
			if (CommonUtils.isNetworkAvailable(ctx)) {
				getStoreClassify(true, loadMore);
			} else {
				getStoreClassify(true, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			getStoreClassify(true, loadMore);
		}
		
	}
	
	private void getStoreClassify(final boolean isNet, final boolean loadMore) {
		// A request already in flight makes this call do nothing; onTaskDone resets networkTask to
		// null so the next refresh or load-more can build a new request with the current pageNum.
		if(networkTask==null){
			networkTask = NetworkTask
					.create("https://shop-api.example:8081/souguangApp/storeClassify/getStoreClassify")
					.appendBody("token", app.info.getToken())//token
					.appendBody("storeId", app.info.getStoreid())
					.appendBody("rows", rowNum+"")
					.appendBody("page", pageNum+"")
					.appendBody("userId", app.info.getId());
			
			// The second argument picks the request mode from isNet.
			networkTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String json) {
					System.out.println("商品分类筛选列表:"+json);
					ListDataResponse<StoreScreenClassification> rs = ListDataResponse.parse(json, StoreScreenClassification.class);
					// Rows are applied only when ErrorChecker accepts the parsed response.
					if(ErrorChecker.success(act, rs, true)){
						setData(rs.data, loadMore);
					}
				}
				
				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					// loadMore is passed so the list turns on the matching indicator here and
					// turns it off in onTaskDone.
					listView.setLoading(loadMore,true);
				}
				
				@Override
				public void onTaskError(NetworkTask task, String err) {
					System.out.println(err);
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					listView.setLoading(loadMore,false);
					// Clearing the field here is what lets the next refresh or load-more start a
					// request.
					networkTask = null;
					// After a first call made with isNet false, this reloads once from the
					// network, and clearing firstLoad stops it from repeating.
					if (firstLoad && !isNet) {
						firstLoad = false;
						updateData(true, false);
					}
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
					
				}
			},isNet ? 0 : 3);
		}
	}

	private void setData(List<StoreScreenClassification> data, boolean loadMore) {
		// A refresh replaces all rows; a load-more appends, so page 2's rows follow page 1's.
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onLoadMore() {
		// Advances the page before requesting, so with pageNum 1 the next request asks for page 2.
		pageNum++;
		updateData(true, true);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page 1, and setData then clears the existing rows.
		pageNum = 1;
		updateData(true, false);
	}

	@Override
	public void onTagSelected(TagBean tag, int position) {
		Intent intent=new Intent();
		// The tag's data is cast to StoreClassification, and concatenating with an empty string
		// turns its sId into the text id.
		intent.putExtra("id", ((StoreClassification)tag.getData()).getsId()+"");
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
