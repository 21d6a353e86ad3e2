/*
 * Shows one after-sale (return) request and lets the seller confirm the refund. The order id comes
 * from the launching intent, and process() posts it to the details endpoint. setData then fills
 * the text fields, a three-column image grid, and either the "afterSale" view with its refund
 * button or the "refundSucess" completion block. Tapping two_button opens a confirmation dialog
 * whose confirm button calls confirmReturn(). On success, that request broadcasts "UPDATE_ORDER"
 * and closes the screen. Both requests share one progress dialog and use a null-checked task field
 * so only one of each kind runs at a time.
 */
package com.oblania.businesshandgo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CustomerServiceOrderDetails;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.pic.PhotoActivity;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后订单详情
 */
public class AfterSaleOrderDetailsActivity extends BaseActivity {
    private TextView returnMoney;
    private TextView returnScore;
    private TextView returnReason;
    private TextView returnDetails;
    private TextView orderNum;
    private TextView applyDate;
    private TextView complete_returnMoney;
    private TextView complete_returnScore;
    private TextView complete_applyDate;
    /**
     * Expands to fit its items; initViews sets three columns and a transparent selector so tapped
     * cells show no highlight.
     */
    private ExpandGridView gridView;
    private Button two_button;
    private Button one_button;
    private LinearLayout complete_layout;
    private TopBar topBar;

    /**
     * Rebuilt on every two_button tap; title and the two buttons below always point into the most
     * recently built dialog.
     */
    private Dialog dialog;
    private TextView title;
    private Button cancel_button;
    private Button confirm_button;
    private JobnewApplication app;
    private String orderId;
    private GridAdapter adapter;
    /**
     * Becomes the GridAdapter's data list in process(), so appending here and notifying the
     * adapter redraws the grid.
     */
    private List<String> dataList = new ArrayList<String>();
    /**
     * The full list of picture URLs handed to PhotoActivity; filled in the same order as dataList
     * so grid position i matches images.get(i).
     */
    private ArrayList<String> images = new ArrayList<String>();
    private LayoutInflater inflater;
    private CustomProgressDialog progressDialog = null;
    private NetworkTask networkTask;
    /**
     * Confirm-refund request in flight, or null when none is running; kept apart from networkTask
     * so a refund can be sent while details load.
     */
    private NetworkTask networkTaskOne;
    


    @Override
    protected int initLayout() {
        return R.layout.after_sale_order_details;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.after_sale_order_details_tbr);
        inflater = LayoutInflater.from(ctx);
        returnMoney = (TextView) findViewById(R.id.returnMoney);
        returnScore = (TextView) findViewById(R.id.returnScore);
        returnReason = (TextView) findViewById(R.id.returnReason);
        returnDetails = (TextView) findViewById(R.id.returnDetails);
        orderNum = (TextView) findViewById(R.id.orderNum);
        applyDate = (TextView) findViewById(R.id.applyDate);
        two_button = (Button) findViewById(R.id.two_button);
        one_button = (Button) findViewById(R.id.one_button);
        complete_layout = (LinearLayout) findViewById(R.id.complete_layout);
        complete_returnMoney = (TextView) findViewById(R.id.complete_returnMoney);
        complete_returnScore = (TextView) findViewById(R.id.complete_returnScore);
        complete_applyDate = (TextView) findViewById(R.id.complete_applyDate);
        gridView = (ExpandGridView) findViewById(R.id.gridView);
        gridView.setNumColumns(3);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Created once and shared by both requests: each onTaskReady shows it if hidden and each
        // onTaskDone dismisses it if showing.
        if(progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }

        // Sent with both the details and the confirm request; Intent.getStringExtra gives null
        // when the extra is absent.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                UIUtils.toast(ctx, "聊天", 3000);
                // The right top-bar button shows a short toast and then opens MessageActivity.
                Intent intent = new Intent(ctx, MessageActivity.class);
                startActivity(intent);
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets every URL plus the tapped position under "ID", so it can open on
                // the picture that was touched.
                Intent intent = new Intent(AfterSaleOrderDetailsActivity.this, PhotoActivity.class);
                intent.putStringArrayListExtra("images", images);
                intent.putExtra("ID", position);
                startActivity(intent);
            }
        });
//			返还
        two_button.setOnClickListener(clickListener);
        // Both buttons share one listener that branches on the view id.
        one_button.setOnClickListener(clickListener);
    }

    @Override
    protected void process() {
        adapter = new GridAdapter();
        // The adapter keeps a reference to dataList rather than its own list, which is how
        // setData's appends reach the grid.
        adapter.data = dataList;
        gridView.setAdapter(adapter);
        // Runs after the adapter is attached because setData calls adapter.notifyDataSetChanged().
        getConfirmReturnDetails();
    }
    
    /**
     * 	售后订单详情
     */
    private void getConfirmReturnDetails() {
        // Offline, only a toast is shown and no request is sent, so the fields stay empty until
        // the screen is reopened.
        if(!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // A second call while a request is running does nothing; onTaskDone clears the field
            // to allow the next one.
            if(networkTask == null) {
                networkTask = NetworkTask.create("https://api.example:8081/app/orders/confirmReturnDetails")
                        .appendBody("token", app.info.getToken())
                        .appendBody("userId", app.info.getId())
                        .appendBody("orderId", orderId);
                networkTask.doPost2(new NetworkTaskListener() {
                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        System.out.println("获取售后订单详情===" + result);
                        SingleDataResponse<CustomerServiceOrderDetails> rs = SingleDataResponse.parse(result, CustomerServiceOrderDetails.class);
                        // setData runs only when ErrorChecker accepts the response and the parsed
                        // data is present.
                        if(ErrorChecker.success(act, rs, true) && rs.data != null) {
                            setData(rs.data);
                        }
                    }

                    @Override
                    public void onTaskReady(NetworkTask task) {
                        if(!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) { }

                    @Override
                    public void onTaskError(NetworkTask task, String error) {
                        // Only the message is shown; the progress dialog is closed by onTaskDone.
                        Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        networkTask = null;
                    }
                });
            }
        }
    }

    private void setData(CustomerServiceOrderDetails data) {
        // Fills the viewer's URL list; an empty picture list leaves it empty.
        if(data.getPictures() != null) {
            for(CustomerServiceOrderDetails.Imgs i : data.getPictures()) {
                images.add(i.getImgUrl());
            }
        }
        // Status picks the layout: "afterSale" shows the refund button; "refundSucess" hides it
        // and reveals the completion block. For any other status the title and button keep their
        // layout defaults.
        if(data.getStatus().equals("afterSale")) {
            topBar.setTitle("售后申请");
            two_button.setVisibility(View.VISIBLE);
        } else if(data.getStatus().equals("refundSucess")) {
            topBar.setTitle("售后完成");
            two_button.setVisibility(View.GONE);
            complete_layout.setVisibility(View.VISIBLE);

            // The completion block repeats money and score but shows the return date, where the
            // main block shows the application date.
            if(!TextUtils.isEmpty(data.getReturnMoney())) {
                complete_returnMoney.setText("￥" + data.getReturnMoney());
            } else {
                complete_returnMoney.setText("");
            }
            if(!TextUtils.isEmpty(data.getReturnScore())) {
                complete_returnScore.setText(data.getReturnScore());
            } else {
                complete_returnScore.setText("");
            }
            if(!TextUtils.isEmpty(data.getReturnDate())) {
                complete_applyDate.setText(data.getReturnDate());
            } else {
                complete_applyDate.setText("");
            }
        }
        // TextUtils.isEmpty is true for null and "", so a missing value clears the field; money
        // gets a yuan sign, e.g. "12.50" becomes "￥12.50".
        if(!TextUtils.isEmpty(data.getReturnMoney())) {
            returnMoney.setText("￥" + data.getReturnMoney());
        } else {
            returnMoney.setText("");
        }
        if(!TextUtils.isEmpty(data.getReturnScore())) {
            returnScore.setText(data.getReturnScore());
        } else {
            returnScore.setText("");
        }
        if(!TextUtils.isEmpty(data.getReturnReason())) {
            returnReason.setText(data.getReturnReason());
        } else {
            returnReason.setText("");
        }
        if(!TextUtils.isEmpty(data.getReturnDetails())) {
            returnDetails.setText(data.getReturnDetails());
        } else {
            returnDetails.setText("");
        }
        if(!TextUtils.isEmpty(data.getOrderNum())) {
            orderNum.setText(data.getOrderNum());
        } else {
            orderNum.setText("");
        }
        if(!TextUtils.isEmpty(data.getApplyDate())) {
            applyDate.setText(data.getApplyDate());
        } else {
            applyDate.setText("");
        }
        // Grid entries are appended only for a non-empty list, followed by one notify so the grid
        // redraws once.
        if(data.getPictures() != null) {
            if(data.getPictures().size() > 0) {
                for(CustomerServiceOrderDetails.Imgs i : data.getPictures()) {
                	dataList.add(i.getImgUrl());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 	确认退款
     */
    private void confirmReturn() {
        // Repeated confirms while a refund request is running are ignored until onTaskDone resets
        // the field.
        if(networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://api.example:8081/app/orders/confirmReturn")
                    .appendBody("userId", app.info.getId())
                    .appendBody("orderId", orderId)
                    .appendBody("token", app.info.getToken());
            networkTaskOne.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("确认退款："+result);
                    Response rs = Response.parse(result);
                    if(ErrorChecker.success(act, rs, true)) {
                        // On success the "UPDATE_ORDER" broadcast reaches any receiver registered
                        // for that action, then this screen finishes.
                        Intent intent = new Intent("UPDATE_ORDER");
                        sendBroadcast(intent);
                        finish();
                    }
                }

                @Override
                public void onTaskReady(NetworkTask task) {
                    if(!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onTaskCanceled(NetworkTask task) { }

                @Override
                public void onTaskError(NetworkTask task, String error) {
                    // The failure is shown and the screen stays open.
                    System.out.println(error);
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cleared after every outcome so the user can retry after an error.
                    networkTaskOne = null;
                }
            });
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
			case R.id.two_button:
				// A new dialog is inflated on every tap with the CustomProgressDialog style and
				// the shared dialog layout.
				dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		    	View convertView = inflater.inflate(R.layout.dialog, null, false);
		    	title = (TextView) convertView.findViewById(R.id.title);
		    	title.setText("确认退款将扣除订单金额");
		    	cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		    	confirm_button = (Button) convertView.findViewById(R.id.confirm_button);
		    	confirm_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is started before the dialog is dismissed; it keeps running
						// after the dialog closes, with its own progress dialog.
						confirmReturn();
						dialog.dismiss();
					}
				});
                cancel_button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(convertView);
                // Touching outside the dialog closes it just as cancel does, without sending
                // anything.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
				break;
			case R.id.one_button:
				// Registers the logged-in user with RongIM: the numeric id is turned into a
				// string, and the head-portrait string is parsed as a Uri. RongIM is also told to
				// attach that user info to outgoing messages.
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(app.info.getId()+"", app.info.getName(), Uri.parse(app.info.getHeadPortrait())));
				RongIM.getInstance().setMessageAttachedUserInfo(true);
                break;
            default:
                break;
            }
            if (null != intent) {
                startActivity(intent);
            }

        }
    };

    /**
     * Displays one cell per URL in data; the activity replaces data with dataList before use.
     */
    class GridAdapter extends BaseAdapter {
    	public List<String> data = new ArrayList<String>();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the grid's click handler works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderImg holder = null;
            // A recycled cell reuses its holder from the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.img_grid_item, parent,false);
                holder = new ViewHolderImg();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderImg) convertView.getTag();
            }
            // A null or empty URL shows the bundled default image; otherwise ImageLoader loads the
            // URL with the shared display options.
            if(TextUtils.isEmpty(data.get(position))) {
                holder.image.setImageResource(R.drawable.default_img);
            } else {
            	ImageLoader.getInstance().displayImage(data.get(position), holder.image, ImageLoderUtil.getInstance().getoptions());
            }
            return convertView;
        }

        public class ViewHolderImg {
            public ImageView image;
        }
    }
}
