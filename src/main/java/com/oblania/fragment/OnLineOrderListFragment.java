/*
 * Shows one tab of the shop's online orders, chosen by mark (1 to 4), as a list with
 * pull-to-refresh and load-more. process builds the adapter and asks for page 1. Refresh,
 * load-more and an UPDATE_ORDER broadcast all go through updateOrder into doGetOrder, which posts
 * a paged request and hands the parsed orders to setData. Adapter callbacks open detail or
 * delivery screens, or show dialogs whose confirm buttons post a refund or a price and freight
 * change and then reload page 1. setMark must come before process, as process passes mark to the
 * adapter and every page request picks its status from it.
 */
package com.oblania.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseFragment;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.dalravel.interfaces.OrderItemActionListener;
import com.oblania.adapter.OnlineOrderListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CommodityBean;
import com.oblania.bean.OrderBean;
import com.oblania.bean.OrderListBean;
import com.oblania.businesshandgo.AfterSaleOrderDetailsActivity;
import com.oblania.businesshandgo.DeliverGoodsActivity;
import com.oblania.businesshandgo.OnLineOrderDetailsActivity;
import com.oblania.businesshandgo.R;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;
import com.oblania.widget.PullToRefreshAndLoadMoreListView.OnLoadMoreListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView.OnRefreshListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class OnLineOrderListFragment extends BaseFragment implements
		OrderItemActionListener, OnRefreshListener, OnLoadMoreListener {
	/**
	 * Each field is non-null only while its request runs: onTaskDone clears it, and a call made
	 * meanwhile sends nothing. networkTask loads pages, networkTaskOne confirms refunds and
	 * networkTaskTwo changes price and freight.
	 */
	private NetworkTask networkTask,networkTaskOne,networkTaskTwo;
	private OnlineOrderListAdapter adapter;
	private CustomProgressDialog progressDialog = null;
	private LayoutInflater inflater;
	private PullToRefreshAndLoadMoreListView listView;
	/**
	 * Checked with isNet in doGetOrder's onTaskDone: a first request made without isNet triggers
	 * one follow-up network refresh, and the flag is then cleared.
	 */
	private boolean firstLoad = true;
	private JobnewApplication app;
	private Activity act;

	/** 确认退款或修改价格运费的对话框 */
	private Dialog dialog;
	private TextView title,cancel,confirm;
	private Button cancel_button, confirm_button;
	/** 商品总价 */
	private String batchPrice;
	/** 商品运费 */
	private String batchFreight;
	private View emptyView;
	/**
	 * pageNum is the page sent with the next order request; rowNum is the page size, fixed at 10.
	 */
	private int pageNum = 1, rowNum = 10;
	/**
	 * 1.待付款 2.代发货 3.待收货 4.售后
	 */
	private int mark;
	/**
	 * Must be called before process so the adapter and the request status use the right tab.
	 */
	public void setMark(int mark) {
		this.mark = mark;
	}

	@Override
	protected int initLayout() {
		return R.layout.online_order_list;
	}

	@Override
	protected void initViews(View view) {
		app = (JobnewApplication) ctx.getApplicationContext();
		act = getActivity();
		listView = (PullToRefreshAndLoadMoreListView) view
				.findViewById(R.id.listView);
		inflater = LayoutInflater.from(ctx);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		emptyView = inflater.inflate(R.layout.list_empty_view, null, false);
		TextView emptyTips = (TextView) emptyView.findViewById(R.id.empty_tips);
		emptyTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		listView.initEmptyView(emptyView);
	}

	@Override
	protected void setEvent() {
		// 刷新订单列表
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						System.out.println("刷新订单列表mark======= " + mark);
						onRefresh();
					}
				};
				// Any UPDATE_ORDER broadcast reloads page 1 of this tab's list, until onDestroyView.
				ctx.registerReceiver(receiver, new IntentFilter("UPDATE_ORDER"));
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in setEvent; without it the context would keep delivering
		// UPDATE_ORDER to a fragment whose views are gone.
		ctx.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	protected void process() {
		// The adapter reports item taps, button taps, contact taps and price edits back to this
		// fragment.
		adapter = new OnlineOrderListAdapter(ctx, mark, this);
		adapter.setOnItemActionListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// First load: page 1, replacing whatever the adapter holds.
		updateOrder(true, false);
	}


	public BroadcastReceiver receiver;
	@Override
	public void onItemClick(int id) {
		Intent intent;
		// The after-sale tab has its own detail screen; every other tab uses the general order
		// detail screen. The int id goes in as a string extra, e.g. 57 becomes "57".
		if (mark == 4) {// 售后
			intent = new Intent(ctx, AfterSaleOrderDetailsActivity.class);
			intent.putExtra("orderId", id + "");

		} else {
			intent = new Intent(ctx, OnLineOrderDetailsActivity.class);
			intent.putExtra("orderId", id + "");
		}
		if (intent != null) {
			startActivity(intent);
		}

	}

	private void showDialog(final String id) {
		dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.dialog, null, false);
		title = (TextView) convertView.findViewById(R.id.title);
		title.setText("确认退款将扣除订单金额");
		cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		confirm_button = (Button) convertView.findViewById(R.id.confirm_button);
		// Sends the refund for this order id, then closes the dialog at once without waiting for
		// the reply; the list reloads only when the server reports success.
		confirm_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmReturn(id);
				dialog.dismiss();

			}
		});
		cancel_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onLoadMore() {
		updateOrder(true, true);
	}

	@Override
	public void onRefresh() {
		updateOrder(true, false);
	}

	/**
	 * Every branch calls doGetOrder with isNet true; with no connection it still sends the request
	 * and also shows a toast.
	 */
	public void updateOrder(boolean network, boolean loadMore) {
		if (network) {
			if (CommonUtils.isNetworkAvailable(ctx)) {
				doGetOrder(true, loadMore);
			} else {
				doGetOrder(true, loadMore);
				Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			doGetOrder(true, loadMore);
		}
	}

	/**
	 * 
	 * 1.待付款 2.代发货 3.待收货 4.售后
	 * */
	private void doGetOrder(final boolean isNet, final boolean loadMore) {
		// A load-more request moves pageNum on by one, and any other request goes back to page 1.
		// The first load-more after a refresh therefore asks for page 2 with rowNum rows. A
		// load-more that sends nothing, or fails, moves it back.
		if (loadMore) {
			pageNum += 1;
		} else {
			pageNum = 1;
		}
		if (networkTask == null) {
			// Parameters are fixed when the task is built, so the pageNum just set above is what
			// gets sent; e.g. after two load-mores from a refresh the body has page 3 and rows 10.
			networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/orders/getOrderLists")
					.appendBody("rows", rowNum + "")
					.appendBody("page", pageNum + "")
					.appendBody("storeId", app.info.getStoreid())
					.appendBody("token", app.info.getToken());
			// Tabs 1 to 4 each add one status value; any other mark sends no status field.
			switch (mark) {
			case 1:// 待付款
				networkTask.appendBody("status", "paying");
				break;
			case 2:// 代发货
				networkTask.appendBody("status", "delivery");
				break;
			case 3:// 待收货
				networkTask.appendBody("status", "takeDelivery");
				break;
			case 4:// 售后
				networkTask.appendBody("status", "afterSale");
				break;
			default:
				break;
			}
			// isNet selects which of the two mode values is passed as the second argument.
			networkTask.doPost2(
					new NetworkTaskListener() {

						@Override
						public void onTaskSuccess(NetworkTask task, String result) {
							System.out.println("线上订单列表返回的result=:" + result);
							SingleDataResponse<OrderListBean> rs = SingleDataResponse
									.parse(result, OrderListBean.class);
							// Only a response the checker accepts reaches setData; a rejected one
							// leaves both the list and pageNum unchanged.
							if (ErrorChecker.success(act, rs, true)) {
								setData(rs.data.getData(), loadMore);
							}

						}

						@Override
						public void onTaskReady(NetworkTask task) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
							// Marks the list busy for this kind of load; onTaskDone clears the
							// mark.
							listView.setLoading(loadMore, true);
						}

						@Override
						public void onTaskError(NetworkTask task, String error) {
							System.out.println(error);
							// Undoes the step made at the start, so the next load-more asks for
							// the same page again.
							if (loadMore) pageNum--;
						}

						@Override
						public void onTaskDone(NetworkTask task) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							listView.setLoading(loadMore, false);
							// Clearing the field lets the next refresh or load-more build a new
							// task.
							networkTask = null;
							if (firstLoad) {
								if (!isNet) {
									firstLoad = false;
									updateOrder(true, false);
								}
							}
						}

						@Override
						public void onTaskCanceled(NetworkTask task) {
						}
					}, isNet ? 0 : 3);
		} else if (loadMore) {
			pageNum--;
		}
	}

	private void setData(List<OrderBean> data, boolean loadMore) {
		// A refresh replaces the list and a load-more appends, e.g. 10 rows plus a page of 4 gives
		// 14. An empty page appends nothing, and pageNum stays advanced.
		if (!loadMore) {
			adapter.data.clear();
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
	}

	/**
	 * userId 用户id orderId 订单id
	 * */
	private void confirmReturn(String id) {
		// A tap while a refund is still in flight is dropped.
		if (networkTaskOne == null) {
			networkTaskOne = NetworkTask
					.create("https://shop.example:8081/souguangApp/orders/confirmReturn")
					.appendBody("userId", app.info.getId())
					.appendBody("orderId", id)
					.appendBody("token", app.info.getToken());
			networkTaskOne.doPost2(
					new NetworkTaskListener() {

						@Override
						public void onTaskSuccess(NetworkTask task, String result) {
							System.out.println("确认退款：" + result);
							Response rs = Response.parse(result);

							if (ErrorChecker.success(act, rs, true)) {
								// Reloads page 1 so the refunded order shows its new state in this
								// tab.
								onRefresh();
							}
						}

						@Override
						public void onTaskReady(NetworkTask task) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}

						@Override
						public void onTaskError(NetworkTask task, String error) {
							System.out.println(error);
							Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onTaskDone(NetworkTask task) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							networkTaskOne = null;
						}

						@Override
						public void onTaskCanceled(NetworkTask task) {
						}
					});
		}
	}

	/**
	 * 1.待付款 2.代发货 3.待收货 4.售后 按钮事件
	 * */
	@Override
	public void onBtnClick(OrderBean bean) {
		// Only the to-ship and after-sale tabs react; a button tap on the other tabs does nothing.
		if (mark == 2) {// 代发货
						// 进入发货
			Intent intent = new Intent(ctx, DeliverGoodsActivity.class);
			intent.putExtra("orderId", bean.getOrderId());
			startActivity(intent);
		} else if (mark == 4) {// 售后
								// 确认退款，显示dialog
			showDialog(bean.getOrderId() + "");
		}
	}

	@Override
	public void onBtnContact() {
		// Registers the signed-in shop user with RongIM and has that info attached to outgoing
		// messages; no conversation is opened here.
		RongIM.getInstance().setCurrentUserInfo(new UserInfo(app.info.getId()+"", app.info.getName(), 
				Uri.parse(app.info.getHeadPortrait())));
        RongIM.getInstance().setMessageAttachedUserInfo(true);

		
	}

	/** 修改价格和运费事件 */
	@Override
	public void onRevisedPrice(final CommodityBean bean) {
		// 修改价格和运费dialog
				showPriceFreightDialog(bean);
	}

	/** 修改价格和运费的Dialog */
	private void showPriceFreightDialog(final CommodityBean bean) {
		dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		View convertView = inflater
				.inflate(R.layout.price_freight_dialog, null, false);
		final EditText price = (EditText) convertView.findViewById(R.id.prices);
		final EditText freight = (EditText) convertView.findViewById(R.id.freight);
		// Prefills the current total and postage and moves the cursor to the end of each, so
		// typing continues after the existing value.
		if(!TextUtils.isEmpty(bean.getTotal())){
			price.setText(bean.getTotal());
			price.setSelection(price.getText().length());
		}
		if(!TextUtils.isEmpty(bean.getPostage())){
			freight.setText(bean.getPostage());
			freight.setSelection(freight.getText().length());
		}
		cancel = (TextView) convertView.findViewById(R.id.cancel_button);
		confirm = (TextView) convertView.findViewById(R.id.confirm_button);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				batchPrice = price.getText().toString();
				batchFreight = freight.getText().toString();
				// Only emptiness is checked; the text goes to the server as typed. The dialog
				// stays open while the request runs.
				if (TextUtils.isEmpty(batchPrice)) {
					UIUtils.toast(ctx, "请填写商品总价", 3000);
				} else if (TextUtils.isEmpty(batchFreight)) {
					UIUtils.toast(ctx, "请填写商品运费", 3000);
				} else {
					// 商家修改订单商品价格和运费接口modifyOrderItemInfo
					modifyOrderItemInfo(bean, batchPrice, batchFreight);
				}

			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 商家修改订单商品的价格和运费
	 * */
	private void modifyOrderItemInfo(final CommodityBean bean,String total,String postage) {
		// A second confirm while this request runs sends nothing.
		if (networkTaskTwo == null) {
			networkTaskTwo = NetworkTask
					.create("https://shop.example:8081/souguangApp/orders/modifyOrderItemInfo")
					.appendBody("orderItemId", bean.getOrderItemId()+"")
					.appendBody("token", app.info.getToken())
					.appendBody("total", total)
					.appendBody("postage", postage);
			networkTaskTwo.doPost2(
					new NetworkTaskListener() {

						@Override
						public void onTaskSuccess(NetworkTask task,
								String result) {
							System.out.println("商家修改订单价格和运费" + result);
							Response rs = Response.parse(result);
							// On success the list reloads and the dialog closes. An error shows a
							// toast and leaves the dialog open, so the values can be changed and
							// sent again.
							if (ErrorChecker.success(act, rs, false)) {
								UIUtils.toast(ctx, "更改成功", 3000);	
								onRefresh();
								dialog.dismiss();
							}

						}

						@Override
						public void onTaskReady(NetworkTask task) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}

						@Override
						public void onTaskError(NetworkTask task, String error) {
							Toast.makeText(ctx, error, Toast.LENGTH_SHORT)
							.show();
							
						}

						@Override
						public void onTaskDone(NetworkTask task) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							networkTaskTwo = null;
						}

						@Override
						public void onTaskCanceled(NetworkTask task) {
						}
					});
		}
	}

}
