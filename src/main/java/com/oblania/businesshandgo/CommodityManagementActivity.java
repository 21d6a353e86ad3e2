/*
 * Shows a store's merchandise as a paged pull-to-refresh list, fetched by POST and optionally
 * filtered by a category id returned from the category screen. Pull-to-refresh, the refresh
 * broadcast, a category result and a successful shelf-status change all reach updateOrder with
 * loadMore false, which restarts at page 1 and replaces the adapter's data. Load-more requests the
 * next page and appends it. List and detail requests share networkTask as an in-flight guard, so a
 * call made while one runs is dropped, while shelf-status changes use networkTaskOne. A long press
 * on an examined item opens a confirm dialog that posts the opposite status.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.adapter.CommodityManagementListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CommodityBean;
import com.oblania.bean.CommodityListBean;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.List;

/**
 * Implements both list listeners so the pull and bottom-scroll gestures land in onRefresh and
 * onLoadMore.
 */
public class CommodityManagementActivity extends BaseActivity implements PullToRefreshAndLoadMoreListView.OnRefreshListener, PullToRefreshAndLoadMoreListView.OnLoadMoreListener {
    private PullToRefreshAndLoadMoreListView listView;
    private CustomProgressDialog progressDialog = null;
    private LayoutInflater inflater;
    /**
     * Non-null only while a list or detail request is in flight; each onTaskDone resets it to
     * null, and a new request starts only when it is null.
     */
    private NetworkTask networkTask;
    /**
     * In-flight guard for shelf-status changes, kept apart from networkTask so a status change
     * neither waits for nor blocks a list fetch.
     */
    private NetworkTask networkTaskOne;
    /**
     * One-based page sent as "page"; getMerchandiseList sets it before each request and steps it
     * back when a load-more does not go through.
     */
    private int pageNum = 1;
    /**
     * Rows per page, sent as "rows".
     */
    private int rowNum = 10;
    private CommodityManagementListAdapter adapter;
    private View emptyView;
    private BroadcastReceiver refreshReceiver;
    private JobnewApplication app;
    /**
     * Lets a first list request made with isNet false trigger exactly one follow-up request with
     * isNet true from onTaskDone, after which it stays false.
     */
    private boolean firstLoad = true;
    private LinearLayout back_layout;
    private ImageView add;
    private ImageView class_ification;
    /**
     * Request code for the category screen, matched in onActivityResult.
     */
    public static final int REQUEST_DATA = 1;
    /**
     * Category filter; while it is null or empty no "storeLastClassifyId" is sent and the full
     * list is requested.
     */
    private String tagId;
    private AlertDialog myDialog=null;

    @Override
    protected int initLayout() {
        return R.layout.commodity_management;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        back_layout = (LinearLayout) findViewById(R.id.back_layout);
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
        inflater = LayoutInflater.from(ctx);
        add = (ImageView) findViewById(R.id.add);
        class_ification = (ImageView) findViewById(R.id.class_ification);
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
        // Inflated without a parent because the list receives it through initEmptyView rather than
        // from this layout.
        emptyView = inflater.inflate(R.layout.no_commodity_tips, null, false);
        listView.initEmptyView(emptyView);
    }

    @Override
    protected void setEvent() {
        add.setOnClickListener(clickListener);
        back_layout.setOnClickListener(clickListener);
        class_ification.setOnClickListener(clickListener);
        adapter = new CommodityManagementListAdapter(ctx);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(ctx, CommodityDetailsActivity.class);
                // List positions run one ahead of adapter.data, so position 1 reads index 0.
                intent.putExtra("data", adapter.data.get(position - 1));
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CommodityBean bean = adapter.data.get(position - 1);
                // Only items marked "isexamine" offer a status change; others consume the long
                // press with no dialog. Returning true also stops a click from following.
                if(bean.getMerchandiseexamine().equals("isexamine")){

                    // An item currently "putaway" is offered "soldout"; any other status is
                    // offered "putaway".
                    if(bean.getMerStatus().equals("putaway")){
                        showMyDialog("下架", "soldout",bean.getmId());

                    }else {
                        showMyDialog("上架", "putaway", bean.getmId());
                    }
                }
                return true;
            }
        });

        // Any broadcast with action REFRESH_COMMODITY_LIST reloads page 1; the receiver lives
        // until onDestroy unregisters it.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRefresh();
            }
        };

        registerReceiver(refreshReceiver, new IntentFilter("REFRESH_COMMODITY_LIST"));
    }

    /**
     * show() comes before setContentView because an AlertDialog installs its own layout when first
     * shown, which would replace content set earlier.
     */
    private void showMyDialog(String actionText, final String merStatus, final int id){
        myDialog=new AlertDialog.Builder(ctx).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_main_info);
        Window window=myDialog.getWindow();
        // Width is two thirds of the screen width and height two thirds of that; with a 1080 px
        // screen, 720 by 480 in integer math.
        window.setLayout(UIUtils.getScreenWidth(ctx)*2/3, UIUtils.getScreenWidth(ctx)*2/3*2/3);
        final TextView tv_message=(TextView) window.findViewById(R.id.tv_dialog_message);
        tv_message.setText("确定要"+actionText+"该商品?");
        window.findViewById(R.id.cancel_operation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        window.findViewById(R.id.finished_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm posts the change and closes at once; the list refreshes later, only if
                // the server reports success.
                merchantUpdown(id,merStatus);
                myDialog.dismiss();
            }
        });
    }

    @Override
    protected void process() {
        updateOrder(true, false);
    }

    /**
     * With network true but no connection it still calls getMerchandiseList, which finds the same
     * and only resets the loading indicator, so a missing connection never sends a request.
     */
    public void updateOrder(boolean network, boolean loadMore) {
        if (network) {
            if (CommonUtils.isNetworkAvailable(ctx)) {
                getMerchandiseList(true, loadMore);
            } else {
                getMerchandiseList(false, loadMore);
                Toast.makeText(ctx, "暂无网络连接", Toast.LENGTH_SHORT).show();
            }
        } else {
            getMerchandiseList(false, loadMore);
        }
    }

    private void getMerchandiseList(final boolean isNet, final boolean loadMore) {
        int retryCount = 0;
        // A load-more asks for the next page and anything else restarts at page 1. With 10 rows
        // per page, the second load-more after a refresh requests page 3. A load-more that sends
        // nothing, or fails, steps the page back.
        if (loadMore) {
            pageNum++;
        } else {
            pageNum = 1;
        }

        // Undo the page step and end the refresh or load-more indicator, since no request will
        // call onTaskDone.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
            if (loadMore) pageNum--;
            listView.setLoading(loadMore, false);
        } else if (networkTask == null) {
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/store/getMerchandiseList/" + app.info.getStoreid())
                    .appendBody("token", app.info.getToken())
                    .appendBody("page", pageNum + "")
                    .appendBody("rows", rowNum + "");
            // A category chosen on the category screen narrows the list on every page.
            if (!TextUtils.isEmpty(tagId)) {
                networkTask.appendBody("storeLastClassifyId", tagId);
            }
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("获取商品列表===" + result);
                    SingleDataResponse<CommodityListBean> rs = SingleDataResponse.parse(result, CommodityListBean.class);

                    // Only a response that ErrorChecker accepts reaches setData; otherwise the
                    // current items stay as they are.
                    if (ErrorChecker.success(CommodityManagementActivity.this.act, rs, false)) {
                        setData(rs.data.getData(), loadMore);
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
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    // Stepping back lets the next load-more ask for the same page again.
                    if (loadMore) pageNum--;
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Ends whichever indicator started the request and clears the guard so later
                    // refreshes or load-mores can run.
                    listView.setLoading(loadMore, false);
                    networkTask = null;
                    // The follow-up call passes loadMore false, so it restarts at page 1 and
                    // replaces what the first request showed.
                    if (firstLoad && !isNet) {
                        firstLoad = false;
                        getMerchandiseList(true, false);
                    }
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            }, !isNet ? 3 : retryCount);
        } else if (loadMore) {
            pageNum--;
        }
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
     * A refresh replaces the items and a load-more appends them: a refresh of 10 rows then one
     * load-more of 10 leaves 20 items.
     */
    private void setData(List<CommodityBean> data, boolean loadMore) {
        if (!loadMore) {
            adapter.data.clear();
        }
        adapter.data.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // REQUEST_DATA is the category screen. The returned id becomes the
            // list filter and the list restarts from page 1.
            case REQUEST_DATA:
                // A cancelled pick or one without data keeps the current filter and list.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    tagId = data.getStringExtra("id");
                    onRefresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shares networkTask with the list fetch, so while either runs the other is skipped; the reply
     * is only printed and its progress dialog uses the same instance as the list.
     */
    private void getProductDetail(String mId) {

        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/merchant/getMerchandiseInfo")
                    .appendBody("token", app.info.getToken())
                    .appendBody("userId", app.info.getId())
                    .appendBody("mId", mId);
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("获取商品详情===" + result);
                }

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
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }

    /**
     * type is "soldout" or "putaway" as chosen in the dialog; a second confirm while one change is
     * in flight is ignored.
     */
    private void merchantUpdown(int id, final String type) {
        if (networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/merchant/updown")
                    .appendBody("id", id + "")
                    .appendBody("token",app.info.getToken())
                    .appendBody("type",type);
            networkTaskOne.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("上下架商品：" + result);
                    Response rs = Response.parse(result);
                    // A successful change reloads page 1 so the item shows its new status.
                    if(ErrorChecker.success(CommodityManagementActivity.this.act, rs, true)){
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

    @Override
    protected void onDestroy() {
        if (refreshReceiver != null) {
            // Registered in setEvent; unregistering here keeps the receiver from outliving the
            // activity.
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * Back finishes the screen; add and category open their screens, and only add reaches the
     * shared startActivity below.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {

                case R.id.back_layout:
                    finish();
                    break;
                case R.id.add:
                    intent = new Intent(ctx, AddCommodityActivity.class);
                    break;
                case R.id.class_ification:
                    intent = new Intent(ctx, ClassIficationActivity.class);
                    startActivityForResult(intent, REQUEST_DATA);
                    // Cleared so the shared startActivity below does not launch the category
                    // screen a second time without a result code.
                    intent = null;
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };


}
