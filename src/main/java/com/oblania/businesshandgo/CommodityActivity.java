/*
 * Lists the store's merchandise in pages and lets the user mark items, returning the marked ids to
 * the caller. initViews reads the ids already chosen from the "selectData" extra, and process
 * hands them to the adapter and loads page 1. getMerchandiseList posts the store-scoped request
 * and either passes the result list to setData or shows the empty view. The save button returns
 * the adapter's selected ids under the same "selectData" key, while the add button opens
 * AddCommodityActivity without waiting for a result. Refresh and load-more share pageNum, which is
 * stepped back when a load-more finds no network, meets an in-flight request or gets a task error.
 */
package com.oblania.businesshandgo;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.CommodityActivityAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CommodityBean;
import com.oblania.bean.CommodityListBean;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品活动界面
 * 
 */
public class CommodityActivity extends BaseActivity implements
		PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
	private LayoutInflater inflater;

	private PullToRefreshAndLoadMoreListView listView;

	private CommodityActivityAdapter adapter;

	private NetworkTask networkTask;

	private CustomProgressDialog progressDialog = null;

	private int pageNum = 1, rowNum = 10;

	private boolean firstLoad = true;

	private View emptyView;

	private LinearLayout back_layout;
	private ImageView add, save;
	/**
	 * 从上个界面传递的 已经选中的数据
	 */
	private List<Integer> selectIds = new ArrayList<Integer>();

	private JobnewApplication app;

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	public BroadcastReceiver receiver;

	private String ids = "";

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	@Override
	protected int initLayout() {
		return R.layout.commodity_activity;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		add = (ImageView) findViewById(R.id.add);
		save = (ImageView) findViewById(R.id.save);
		inflater = LayoutInflater.from(ctx);

		listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.data_list);

		// Inflated without a parent so it can be handed to the list as its empty view when a first
		// page comes back empty.
		emptyView = inflater.inflate(R.layout.no_commodity_tips, null, false);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		// Unchecked cast of the serialized extra; process passes this list to the adapter.
		selectIds = (List<Integer>) getIntent().getSerializableExtra(
				"selectData");
	}

	@Override
	protected void setEvent() {
		add.setOnClickListener(clickListener);
		save.setOnClickListener(clickListener);
		back_layout.setOnClickListener(clickListener);
	}

	@Override
	protected void process() {
		adapter = new CommodityActivityAdapter(ctx, selectIds);

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		getMerchandiseList(true, false);
	}

	/* 获取商品列表 */
	private void getMerchandiseList(final boolean isNet, final boolean loadMore) {
		// 没网络
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			// Undoes the increment made by onLoadMore: pageNum 3 after the increment falls back to
			// 2, so the next scroll asks for 3 again. setLoading then clears the indicator because
			// no task will.
			if (loadMore) pageNum--;
			listView.setLoading(loadMore, false);
		} else {
			// Only one page request is in flight at a time. Taps or scrolls during a load are
			// dropped until onTaskDone clears networkTask; a dropped or failed load-more gives its
			// page back.
			if (networkTask == null) {
				// The store id goes into the URL path, not the body.
				networkTask = NetworkTask
						.create("https://shop-api.example:8081/souguangApp/store/getMerchandiseList/"
								+ app.info.getStoreid())
						.appendBody("token", app.info.getToken())
						.appendBody("page", pageNum + "")
						.appendBody("rows", rowNum + "");

				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String json) {
						System.out.println("获取商品列表===" + json);
						SingleDataResponse<CommodityListBean> rs = SingleDataResponse
								.parse(json, CommodityListBean.class);
						if (ErrorChecker.success(act, rs, true)) {
							if (ErrorChecker.success(act, rs, true)) {

								// An empty or missing list on a refresh shows the empty view and
								// leaves the existing rows untouched; on load-more it simply adds
								// nothing.
								if (rs.data.getData() == null
										|| rs.data.getData().size() == 0) {
									if (!loadMore) {
										listView.initEmptyView(emptyView);
									}
								} else {
									setData(rs.data.getData(), loadMore);
								}
							}
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onTaskError(NetworkTask task, String err) {
						Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
						// Task errors step the page back the same way; a response that
						// ErrorChecker rejects does not.
						if (loadMore) pageNum--;
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						listView.setLoading(loadMore, false);
						networkTask = null;
						// Same once-only network reload after a first call made in cache mode.
						if (firstLoad && !isNet) {
							firstLoad = false;
							getMerchandiseList(true, false);
						}
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}
				}, isNet ? NetworkTask.MODE_NETWORK : NetworkTask.MODE_CACHE);
			} else if (loadMore) {
				pageNum--;
			}
		}
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		getMerchandiseList(true, true);
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		getMerchandiseList(true, false);
	}

	private void setData(List<CommodityBean> data, boolean loadMore) {
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = null;
			switch (view.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.add:
				intent = new Intent(ctx, AddCommodityActivity.class);
				break;
			case R.id.save:
				Intent intent1 = new Intent();
				// The cast is needed because putIntegerArrayListExtra takes an ArrayList; the ids
				// go back under "selectData", the key read in initViews.
				intent1.putIntegerArrayListExtra("selectData", (ArrayList<Integer>) adapter.getSelectIds());
				setResult(RESULT_OK, intent1);
				finish();
				break;
			default:
				break;
			}
			// Only the add case sets intent; back and save have already called finish.
			if (intent != null) {
				startActivity(intent);
			}
		}
	};
}
