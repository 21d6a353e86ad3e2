/*
 * Shows the first-level shop categories of the logged-in user's store in a list, and lets the user
 * add or rename them through a text dialog. After each add or rename request succeeds, the list is
 * fetched again from the server. A long-press puts the chosen category in storeClassification, so
 * the dialog's confirm sends an update; the top bar's right button clears it, so confirm sends an
 * add. Tapping a row opens ShopTypeTwoActivity for that category. When that screen broadcasts
 * ACTION_SHOP_SELECT_TYPE, the receiver registered here closes this screen too.
 */
package com.oblania.businesshandgo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.adapter.ShopTypeAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.StoreClassification;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.PullToRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺一级分类
 */
public class ShopTypeOneActivity extends BaseActivity implements ShopTypeAdapter.OnItemActionListener{
    private PullToRefreshAndLoadMoreListView listView;
    private ShopTypeAdapter adapter;
    List<String> data1 = new ArrayList<String>();
    private LayoutInflater inflater;
    private TopBar topBar;
    private String title ;
    private JobnewApplication app;
    private CustomProgressDialog progressDialog = null;
    /**
     * Holds the add or update request. While it is non-null, addStoreClassify starts nothing new;
     * onTaskDone clears it.
     */
    private NetworkTask networkTask;
    /**
     * Holds the list request. getStoreClassifyById uses it as the same kind of guard, and its
     * onTaskDone clears it.
     */
    private NetworkTask networkTaskOne;
    private Dialog dialog;
    private EditText content;
    private Button cancel_button;
    private Button confirm_button;
    /**
     * Holds the category picked by long-press. Non-null means the next confirm renames it; null
     * means confirm adds a new category.
     */
    private StoreClassification storeClassification;
    @Override
    protected int initLayout() {
        return R.layout.shop_type;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        listView = (PullToRefreshAndLoadMoreListView) findViewById(R.id.listView);
        inflater = LayoutInflater.from(ctx);
        topBar = (TopBar) findViewById(R.id.shop_type_tbr);
        // When the caller gives no title or an empty one, setEvent leaves the top bar's own title
        // in place.
        title = getIntent().getStringExtra("title");
        // Created once and shared by both requests: each request shows it in onTaskReady and hides
        // it in onTaskDone, so the first request to finish hides it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }

    }

    @Override
    protected void setEvent() {
        if (!TextUtils.isEmpty(title))
            topBar.setTitle(title);
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                // 新增分类，不沿用上次长按编辑的分类
                storeClassification = null;
                showDialog("");
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        // 二级分类选中后关闭本页面
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // The receiver stays registered until onDestroy unregisters it. Any broadcast with this
        // action in that time finishes this screen, whatever its extras hold.
        ctx.registerReceiver(receiver, new IntentFilter("ACTION_SHOP_SELECT_TYPE"));
    }

    @Override
    protected void process() {
        // This screen passes 1 to the adapter and the second-level screen passes 2. Row clicks and
        // long-presses come back to this activity through the listener.
        adapter = new ShopTypeAdapter(ctx,1);
        adapter.setOnItemActionListener(this);
        listView.setAdapter(adapter);
        // The list stays empty until this request returns and setData fills it.
        getStoreClassifyById();
    }
    public BroadcastReceiver receiver;
    /**
     * An empty txt leaves the field blank for a new category; a name pre-fills it for a rename.
     * Each call builds a new Dialog and overwrites dialog, content and the button fields. The
     * click handlers read those fields, so they always act on the most recent dialog.
     */
    private void showDialog(String txt) {
        dialog = new Dialog(ctx, R.style.CustomProgressDialog);
        View convertView = inflater.inflate(R.layout.my_dialog, null, false);
        content = (EditText) convertView.findViewById(R.id.content);
        if (!TextUtils.isEmpty(txt)){
            content.setText(txt);
        }
        cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
        confirm_button = (Button) convertView.findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length text counts as blank here, so a name made of spaces is still
                // sent. Blank text sends nothing, but the dialog closes either way.
                if (!TextUtils.isEmpty(content.getText().toString()))
                    addStoreClassify(content.getText().toString());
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
        // Touching outside the dialog works like Cancel: the dialog closes and no request is made.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    @Override
    public void onLongClick(StoreClassification bean) {
        storeClassification = bean;
        showDialog(bean.getName());
    }

    @Override
    public void onItemClick(StoreClassification bean) {
        Intent intent =new Intent(ctx, ShopTypeTwoActivity.class);
        intent.putExtra("title", "二级分类");
        // sId is turned into a string, so 12 becomes "12", because ShopTypeTwoActivity reads this
        // extra with getStringExtra.
        intent.putExtra("storeClassifyId", bean.getsId()+"");
        startActivity(intent);
    }

    /**
     * Posts the token, user id and store id, and hands the parsed list to setData when
     * ErrorChecker accepts the response. With no network it only shows a toast. While
     * networkTaskOne is still set, the call does nothing, so a reload asked for during a fetch is
     * dropped.
     */
    private void getStoreClassifyById() {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://api.example:8081/app/storeClassify/getStoreClassifyById")
                    .appendBody("token", app.info.getToken())
                    .appendBody("userId", app.info.getId())
                    .appendBody("storeId",app.info.getStoreid());
            networkTaskOne.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    ListDataResponse<StoreClassification> rs = ListDataResponse.parse(result, StoreClassification.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        setData(rs.data);
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Clearing the field lets the next call, such as the reload after an add,
                    // start a new request.
                    networkTaskOne = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }
            });
        }
    }
    // 有选中的分类时修改，否则新增
    private void addStoreClassify(String data) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTask == null) {
            // The id field is sent only for an update. Both cases then add the same token, name,
            // user and store fields.
            if (storeClassification != null) {
                networkTask = NetworkTask.create("https://api.example:8081/app/storeClassify/update");
                networkTask.appendBody("id",storeClassification.getsId()+"");
            }else
                networkTask = NetworkTask.create("https://api.example:8081/app/storeClassify/add");
            networkTask.appendBody("token", app.info.getToken());
            networkTask.appendBody("name", data);
            networkTask.appendBody("userId",app.info.getId());
            networkTask.appendBody("storeId",app.info.getStoreid());
            networkTask.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    // The list is reloaded from the server rather than edited locally, so the rows
                    // show what the server now holds.
                    getStoreClassifyById();
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

    /**
     * Replaces the adapter's rows instead of appending to them. A null or empty list leaves the
     * list empty, and notifyDataSetChanged redraws it in every case.
     */
    private void setData(List<StoreClassification> data) {
        adapter.data.clear();
        if (data != null && data.size() > 0) {
            adapter.data.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // receiver is assigned in setEvent; the null check only matters if that assignment never
        // happened.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }
}
