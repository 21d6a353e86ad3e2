/*
 * Shows a paged, pull-to-refresh list of industry tags for the current store and lets the user
 * tick tags, returning the ticked set to the caller. Tags chosen earlier arrive in the
 * selectLabelData extra and are handed to the adapter so it can show them as ticked; the right
 * top-bar button sends the adapter's selection back under the same key. Pages of rowNum rows are
 * fetched through getIndustry, with pageNum advanced on load-more, reset on refresh and wound back
 * when a load-more request cannot start or fails.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.IndustryLabelListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.IndustryLabel;
import com.oblania.bean.IndustrySelect;
import com.oblania.bean.IndustrySelectLabel;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行业标签
 */
public class IndustryLabelActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener,GridTagView.OnTagSelectedListener{
	
	private JobnewApplication app;
	private TopBar topBar;
	private PullToRefreshAndLoadMoreListView listView;
	private IndustryLabelListAdapter adapter ;
	private LayoutInflater inflater;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	/**
	 * Gates the one-time retry in onTaskDone and is cleared the first time that retry fires.
	 */
	private boolean firstLoad = true;
	/**
	 * One-based page sent in the request body; onLoadMore raises it before asking, so a failed or
	 * skipped load-more has to lower it again.
	 */
	private int pageNum = 1;
	private int rowNum = 10;
	/**默认选中的标签（根据从上个页面传递过来的值选中）,用于在adapter中自动勾选标签用（传个空数组封装就OK）*/
	private List<IndustryLabel> selectData=new ArrayList<IndustryLabel>();
	

	@Override
	protected int initLayout() {
		return R.layout.industry_label;
	}

	@Override
	protected void initViews() {
		app=(JobnewApplication) getApplication();
		topBar=(TopBar) this.findViewById(R.id.industry_label_tbr);
		listView=(PullToRefreshAndLoadMoreListView) this.findViewById(R.id.listView);
		listView.setItemsCanFocus(true);
		inflater=LayoutInflater.from(ctx);
		if (progressDialog==null) {
			progressDialog=CustomProgressDialog.createDialog(ctx);
		}
		// Null when the caller passes no such extra; whatever is here is given to the adapter in
		// process.
		selectData = (List<IndustryLabel>) getIntent().getSerializableExtra("selectLabelData");
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			public void rightBtnClick() {
				
				List<IndustryLabel> data=adapter.getSelectData();
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				// Returned under the same key it was received with, so the caller can pass it back
				// in on the next visit.
				bd.putSerializable("selectLabelData",(Serializable)data);
				intent.putExtras(bd);
				setResult(RESULT_OK,intent);
				finish();
				
			}
			
			public void leftBtnClick() {
				finish();
				
			}
		});
		
	}

	@Override
	protected void process() {
		//--默认选中的标签（根据从上个页面传递过来的值选中）,用于在adapter中自动勾选标签用（传个空数组封装就OK）
     
		
		adapter=new IndustryLabelListAdapter(ctx,selectData);
		// The adapter must exist before the list and listeners are wired and before updateData
		// runs, because the request callbacks write into adapter.data.
		adapter.setOnTagSelectedListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		updateData(true, false);
	}
	
	public void updateData(boolean network, boolean loadMore) {
		
		// Every branch asks getIndustry for network mode; the only difference is the toast shown
		// when no connection is detected.
		if (network) {// 网络请求
			if (CommonUtils.isNetworkAvailable(ctx)) {
				getIndustry(true, loadMore);
			} else { // 没有网络，仍发起请求并提示
				getIndustry(true, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			getIndustry(true, loadMore);
		}
	}
	
	private void getIndustry(final boolean isNet, final boolean loadMore) {
		if (networkTask == null) {
			// The token is part of the URL path, while the store id and paging values go in the
			// body and are fixed when the task is created.
			networkTask = NetworkTask.create("https://api.example:8081/souguangApp/ordersReplace/getIndustry/" +app.info.getToken());
			networkTask.appendBody("id",app.info.getStoreid())
			.appendBody("rows",rowNum+"")
			.appendBody("page", pageNum+"");
			networkTask.doPost2(new NetworkTaskListener() {
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("商家获取店铺下行业标签信息:" + result);
					SingleDataResponse<IndustrySelect> rs = SingleDataResponse.parse(result, IndustrySelect.class);
                     if (ErrorChecker.success(act, rs, true)) {
						// 成功
                    	 
                    	 List<IndustrySelectLabel> data = rs.data.getData();
                    	
                    	 setData(data, loadMore);
					
					}
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Turns off the list's refresh or load-more indicator, whichever loadMore says
					// was running.
					listView.setLoading(loadMore, false);
					networkTask = null;
					// Runs only after a cache-mode request, at most once, and then retries as a
					// network refresh.
					if (firstLoad && !isNet) { // 首次加载 且没有网络 则 尝试加载网络数据
						firstLoad = false;
						updateData(true, false);
					}

				}

				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println(error);
					// Example: load-more raised pageNum from 2 to 3; on error it goes back to 2,
					// so the next load-more asks for page 3 again.
					if (loadMore) pageNum--;

				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					listView.setLoading(loadMore, true);

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {
				}
			}, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
		} else if (loadMore) {
			// A request is already running, so this load-more is dropped and the increment made in
			// onLoadMore is undone.
			pageNum--;
		}
	}
	
	private void setData(List<IndustrySelectLabel> data, boolean loadMore) {
		
		// A refresh replaces the list, and a load-more appends the new page after the rows already
		// shown.
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onLoadMore() {
		pageNum++;
        updateData(true, true);
	}

	@Override
	public void onRefresh() {
		// Going back to the first page pairs with loadMore false, so setData replaces the list
		// instead of appending.
		pageNum = 1;
		updateData(true, false);
	}

	public void onTagSelected(TagBean tag,int position) {
		// Only logs the chosen tag.
		System.out.println("选择了行业标签"+tag);
	}

	
}
