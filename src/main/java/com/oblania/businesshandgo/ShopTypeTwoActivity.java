/*
 * Shows the second-level categories under one first-level category, and lets the user add or
 * rename them with the same dialog and request flow as ShopTypeOneActivity. The parent id comes
 * from the storeClassifyId extra. It is sent with the list request and with every add or update,
 * so new entries go under that parent. A long-press sets storeClassification for a rename, and the
 * top bar's right button clears it for an add. Tapping a row broadcasts the chosen category under
 * ACTION_SHOP_SELECT_TYPE and closes this screen; the first-level screen's receiver then closes
 * that screen as well.
 */
package com.oblania.businesshandgo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
 * 店铺二级分类
 */
public class ShopTypeTwoActivity extends BaseActivity implements ShopTypeAdapter.OnItemActionListener{
    private PullToRefreshAndLoadMoreListView listView;
    private ShopTypeAdapter adapter;
    List<String> data2 = new ArrayList<String>();
    private LayoutInflater inflater;
    private TopBar topBar;
    private String title ;
    /**
     * Parent category id as a string, for example "12" when the first-level screen passed sId 12.
     * The list, add and update requests all use it.
     */
    private String storeClassifyId;
    private JobnewApplication app;
    private CustomProgressDialog progressDialog = null;
    /**
     * Holds the add or update request. A non-null value makes addStoreClassify skip the call;
     * onTaskDone clears it.
     */
    private NetworkTask networkTask;
    /**
     * Holds the list request. A non-null value makes getLastStoreClassifyById skip the call until
     * onTaskDone clears it.
     */
    private NetworkTask networkTaskOne;
    private Dialog dialog;
    private EditText content;
    private Button cancel_button;
    private Button confirm_button;
    /**
     * Set by long-press to rename that category; null means the next confirm adds a new one.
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
        title = getIntent().getStringExtra("title");
        // Read once here and kept for every later request, including the reloads after an add or
        // rename.
        storeClassifyId = getIntent().getStringExtra("storeClassifyId");
        if (progressDialog == null) {
            // One progress dialog serves both requests: shown when either is ready and hidden when
            // either is done.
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

    }

    @Override
    protected void process() {
        // This screen passes 2 to the adapter, where ShopTypeOneActivity passes 1.
        adapter = new ShopTypeAdapter(ctx,2);
        adapter.setOnItemActionListener(this);
        listView.setAdapter(adapter);
        // Loads the children of the parent id that came in with the intent.
        getLastStoreClassifyById(storeClassifyId);
    }

    /**
     * Each call builds a fresh dialog and overwrites the dialog, content and button fields. The
     * click handlers read those fields, so they act on the newest dialog. An empty txt means a new
     * category, and a name means a rename.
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
                // Zero-length input sends nothing, but the dialog still closes below.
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
        // Tapping outside closes the dialog like Cancel, with no request.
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
        // The broadcast carries the whole bean as a Serializable extra named storeClassification,
        // so any receiver for this action can read the choice. finish then closes this screen
        // right after sending.
        Intent intent = new Intent("ACTION_SHOP_SELECT_TYPE");
        Bundle bundle = new Bundle();
        bundle.putSerializable("storeClassification", bean);
        intent.putExtras(bundle);
        ctx.sendBroadcast(intent);
        finish();
    }

    /**
     * Posts the token, user id and parent id, and fills the list through setData when ErrorChecker
     * accepts the response. With no network it only shows a toast. While an earlier list request
     * is still held in networkTaskOne, the call is skipped.
     */
    private void getLastStoreClassifyById(String storeClassifyId) {
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else if (networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://api.example:8081/app/storeClassify/getLastStoreClassifyById")
                    .appendBody("token", app.info.getToken())
                    .appendBody("userId",app.info.getId())
                    .appendBody("storeClassifyId",storeClassifyId);
            networkTaskOne.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    // Prints the raw response body to standard output.
                    System.out.println("获取店铺内二级分类列表==="+result);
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
                    // Releases the guard so the reload after an add or rename can run.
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
            // Only an update sends the category's own id. The fields below are shared by add and
            // update.
            if (storeClassification != null) {
                networkTask = NetworkTask.create("https://api.example:8081/app/storeClassify/update");
                networkTask.appendBody("id",storeClassification.getsId()+"");
            }else
            networkTask = NetworkTask.create("https://api.example:8081/app/storeClassify/add");
            networkTask.appendBody("token", app.info.getToken());
            networkTask.appendBody("name", data);
            // Unlike the first-level screen, the parent id is included, so the entry is stored
            // under that parent.
            networkTask.appendBody("storeClassifyId",storeClassifyId);
            networkTask.appendBody("userId",app.info.getId());
            networkTask.appendBody("storeId",app.info.getStoreid());
            networkTask.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    // After a successful add or rename, the same parent's children are fetched
                    // again rather than patched locally.
                    getLastStoreClassifyById(storeClassifyId);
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
     * Swaps in the new rows. A null or empty list leaves the list empty, and the adapter redraws
     * either way.
     */
    private void setData(List<StoreClassification> data) {
        adapter.data.clear();
        if (data != null && data.size() > 0) {
            adapter.data.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }
}
