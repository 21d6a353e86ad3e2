/*
 * Lets a merchant place an order on a customer's behalf. process loads the store's fee options,
 * which setData turns into integral tags; picking one shows a platform fee computed from the
 * entered amount. The top bar's right button scans a customer code to fill in the account. The
 * label row opens IndustryLabelActivity, and its result fills selectData and the label tag view.
 * The submit button runs checkData, which requires an account, an amount, at least one label and a
 * fee option before ordersReplace posts them and, when an order comes back, opens PaymentActivity
 * with it. Each NetworkTask field is non-null only while its request runs, which blocks a second
 * request of that kind.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.IndustryLabel;
import com.oblania.bean.IntegralBean;
import com.oblania.bean.OrdersReplace;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.scan.qr.code.CaptureActivity;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//商家新建代客下单
public class UnderOrdersActivity extends BaseActivity {
    private TopBar topBar;
    private TextView rule;//规则说明
    private Button btn_submit;//提交订单申请按钮
    private EditText et_account_number;//用户账号
    private EditText et_price;//交易金额
    private RelativeLayout industry_label_layout;
    private GridTagView industry_label_tagView;//行业标签
    private GridTagView integral_tagView;//返回用户积分
    private TextView platform_usage_fee;//平台使用费

    private JobnewApplication app;
    private NetworkTask networkTask;
    private NetworkTask networkTaskOne;
    /**
     * Set only from a tapped tag's data in the tag listener. It stays null until the user picks an
     * option, and checkData refuses to submit while it is null.
     */
    private IntegralBean.Integral integralBean;//选中的返回用户积分


    private CustomProgressDialog progressDialog = null;
    private int pageNum = 1;//当前页码
    private int rowNum = 10;//每页显示数量

    /**
     * Request codes that onActivityResult tells apart: one for the label selection screen and one
     * for the code scanner.
     */
    public static final int REQUEST_DATA = 0x01;
    public static final int REQUEST_SCAN_CODE = 0x02;

    /**
     * Passed to the label screen as the current selection and replaced by the list it returns. Its
     * ids are joined for the submit request.
     */
    private List<IndustryLabel> selectData = new ArrayList<>();
    private List<String> integral = new ArrayList<>();
    /**
     * These tags are built from the fee options and handed to integral_tagView. The selection
     * listener flips the checked state on these same objects.
     */
    private List<TagBean> integralTags = new ArrayList<TagBean>();

    @Override
    protected int initLayout() {
        return R.layout.under_orders;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        topBar = (TopBar) findViewById(R.id.under_orders_tbr);
        rule = (TextView) findViewById(R.id.rule);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_account_number = (EditText) findViewById(R.id.et_account_number);
        et_price = (EditText) findViewById(R.id.et_price);
        platform_usage_fee = (TextView) findViewById(R.id.platform_usage_fee);

        industry_label_layout = (RelativeLayout) findViewById(R.id.industry_label_layout);
        industry_label_tagView = (GridTagView) findViewById(R.id.industry_label_tagView);
        industry_label_tagView.setItemHeight(30);
        industry_label_tagView.setNumColumns(4);//每行显示的列数
        industry_label_tagView.setTagNormalBackgroundResId(R.drawable.tag_shape_bg);//标签背景
        industry_label_tagView.setShowTitle(false);


        integral_tagView = (GridTagView) findViewById(R.id.integral_tagView);
        integral_tagView.setItemHeight(35);
        integral_tagView.setNumColumns(4);//每行显示的列数
        integral_tagView.setShowTitle(false);


        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(ctx);
        }
    }

    @Override
    protected void setEvent() {
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                Intent intent = new Intent(ctx, CaptureActivity.class);
                intent.putExtra("hint", "扫描顾客二维码,代顾客下单");
                // The scan result comes back under REQUEST_SCAN_CODE and is read from the
                // resultStr extra in onActivityResult.
                startActivityForResult(intent, REQUEST_SCAN_CODE);
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        integral_tagView.setOnTagSelectedListener(new GridTagView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagBean tag, int position) {
                // Only an unchecked tag does anything; tapping the tag that is already checked
                // leaves the selection as it is.
                if (!tag.isChecked()) {
                    // This loop keeps a single choice. It checks the tag whose title matches and
                    // unchecks all others. Because it matches by title, options whose return
                    // integral truncates to the same whole number are checked together.
                    for (TagBean bean : integralTags) {
                        if (bean.getTitle().equals(tag.getTitle())) {
                            bean.setChecked(true);
                            integralBean = (IntegralBean.Integral) tag.getData();
                            System.out.println("点击时的tag==" + integralBean);
                            String price = et_price.getText().toString().trim();
                            // An empty amount or a lone "." is not parsed, which keeps
                            // Float.parseFloat from throwing on those inputs. In that case the fee
                            // text keeps its previous value.
                            if (TextUtils.isEmpty(price) || ".".equals(price)) {
                                Toast.makeText(ctx, "请输入交易金额!", Toast.LENGTH_SHORT).show();
                                continue;
                            } else {
                                float i = Float.parseFloat(price);

                                //使用费%
                                float useFee = integralBean.getUseFee();

                                System.out.println((i * (useFee / 100)) + "测试计算平台使用费");

                                // useFee is a percentage of the amount. For example, an amount of
                                // 200 with a useFee of 50 gives 200 * 0.5 = 100, shown as ￥100.0
                                // after convert.
                                platform_usage_fee.setText("￥" + convert(i * (useFee / 100)));
                            }
                        } else {
                            bean.setChecked(false);
                        }
                    }
                    System.out.println("积分列表     -------------------integralTags===" + integralTags);
                    // Redraws the tag view so the checked states changed above become visible.
                    integral_tagView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        rule.setOnClickListener(clickListener);
        btn_submit.setOnClickListener(clickListener);
        industry_label_layout.setOnClickListener(clickListener);
        industry_label_tagView.setOnClickListener(clickListener);

    }

    /*保留两位小数，四舍五入*/
    private double convert(double value) {
        long l1 = Math.round(value * 100); //四舍五入
        double ret = l1 / 100.0;            //注意:使用 100.0 而不是 100
        System.out.println("取小数后两位向上取整------------" + ret);
        return ret;
    }

    @Override
    protected void process() {
        getOrdersReplace();
    }

    //检查填写数据
    private void checkData() {
        // The checks run in a fixed order and stop at the first failure with a toast, so each tap
        // shows at most one message.
        String accountNumber = et_account_number.getText().toString().trim();
        if (TextUtils.isEmpty(accountNumber)) {
            Toast.makeText(ctx, "请输入顾客账号!", Toast.LENGTH_SHORT).show();
        } else {
            String price = et_price.getText().toString().trim();
            // Only emptiness is checked here; the amount is sent as the trimmed text the user
            // typed.
            if (TextUtils.isEmpty(price)) {
                Toast.makeText(ctx, "请输入交易金额!", Toast.LENGTH_SHORT).show();
            } else {
                if (selectData == null || selectData.size() <= 0) {
                    Toast.makeText(ctx, "请选择行业标签!", Toast.LENGTH_SHORT).show();
                } else {
                    String ids = getSelectDataIds();
                    System.out.println("行业标签ids===" + ids);
                    if (integralBean == null) {
                        Toast.makeText(ctx, "请选择返回顾客积分!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The chosen fee option's id goes out as sid, and the joined label ids go
                        // out as ids.
                        ordersReplace(accountNumber, price, integralBean.getId() + "", ids);
                    }
                }
            }
        }
    }

    //被选中行业标签数据Ids
    private String getSelectDataIds() {
        // Joins the label ids with commas and no spaces. For example, labels 3, 7 and 9 give
        // "3,7,9", and an empty list yields no ids.
        String str = "";
        for (IndustryLabel bean : selectData) {
            // The emptiness test tells the first id apart from later ones, so no leading comma is
            // added.
            if (TextUtils.isEmpty(str)) {
                str = str + bean.getId();
            } else {
                str = str + "," + bean.getId();
            }
        }
        return str;
    }

    /**
     * 商家新建代客下单
     */
    private void getOrdersReplace() {
        if (networkTask == null) {
            // The store id goes in the path and the token in the body.
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/ordersReplace/replace/" + app.info.getStoreid())
                    .appendBody("token", app.info.getToken());
            networkTask.doPost2(new NetworkTaskListener() {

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
                    // Clearing the field lets getOrdersReplace run again once this request has
                    // finished.
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("商家新建代客下单:" + result);
                    SingleDataResponse<IntegralBean> rs = SingleDataResponse.parse(result, IntegralBean.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        setData(rs.data);
                    }
                }

            });
        }
    }

    //设置数据
    private void setData(IntegralBean data) {
        // A null or empty fee list adds no tags, but setTags is still called with whatever
        // integralTags already holds.
        if (data.getFee() != null && data.getFee().size() > 0) {
            for (IntegralBean.Integral bean : data.getFee()) {
                // Each tag title is the return integral cast to int followed by "%", so 2.5 shows
                // as "2%". The option itself is stored as the tag's data, which the listener later
                // reads back into integralBean.
                TagBean tag = new TagBean((int) bean.getReturnIntegral() + "%", bean);
                integralTags.add(tag);
            }
        }
        System.out.println("integralTags===积分" + integralTags);
        integral_tagView.setTags(integralTags);
    }

    /**
     * 商家提交代客下单
     */
    private void ordersReplace(String accountNumber, String price, String sid, String ids) {
        if (networkTaskOne == null) {
            // Here the token goes in the path and the store id goes in the body as id, the reverse
            // of the fee request.
            networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/ordersReplace/save/" + app.info.getToken())
                    .appendBody("id", app.info.getStoreid())
                    .appendBody("userName", accountNumber)
                    .appendBody("price", price)
                    .appendBody("sid", sid)
                    .appendBody("ids", ids);
            networkTaskOne.doPost2(new NetworkTaskListener() {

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
                    // Clearing the field lets another submit start once this one has succeeded or
                    // failed.
                    networkTaskOne = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {
                }

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("商家提交代客下单:" + result);
                    SingleDataResponse<OrdersReplace> rs = SingleDataResponse.parse(result, OrdersReplace.class);
                    if (ErrorChecker.success(act, rs, true)) {
                        // Only a returned order opens PaymentActivity, passed as the serializable
                        // extra ordersReplace. This screen stays open underneath it.
                        if (rs.data != null) {
                            Intent intent = new Intent(ctx, PaymentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ordersReplace", rs.data);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }

            });
        }
    }


    /**
     * Shared by the rule text, the submit button, the label row and the label tag view. Cases that
     * launch for a result set intent back to null, so the plain startActivity at the end runs only
     * for the rule screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            Bundle bundle = null;
            switch (v.getId()) {
                case R.id.rule://规则说明
                    intent = new Intent(ctx, ExplainActivity.class);
                    intent.putExtra("title", "代客下单规则");
                    intent.putExtra("type", "orders");
                    break;
                case R.id.btn_submit://提交订单申请按钮
                    checkData();
                    break;
                case R.id.industry_label_layout:
                    intent = new Intent(ctx, IndustryLabelActivity.class);
                    bundle = new Bundle();
                    // The current selection goes along so the label screen can start from it.
                    bundle.putSerializable("selectLabelData", (Serializable) selectData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_DATA);
                    intent = null;
                    break;
                case R.id.industry_label_tagView:
                    System.out.println("点击industry_label_tagView");
                    intent = new Intent(ctx, IndustryLabelActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("selectLabelData", (Serializable) selectData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_DATA);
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DATA:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The returned list replaces selectData outright, and only a non-empty
                        // list rebuilds the label tags.
                        selectData = (List<IndustryLabel>) data.getSerializableExtra("selectLabelData");
                        if (selectData != null && selectData.size() > 0) {
                            // This local list is separate from integralTags, so industry label tags never
                            // mix with the integral tags used for selection.
                            List<TagBean> industryTags = new ArrayList<TagBean>();
                            for (int i = 0; i < selectData.size(); i++) {
                                // Each tag shows the label's name and carries the label itself as
                                // its data.
                                TagBean tag = new TagBean(selectData.get(i).getName(), selectData.get(i));
                                industryTags.add(tag);
                            }

                            System.out.println("选择行业标签返回===" + industryTags);
                            industry_label_tagView.setTags(industryTags);
                        }
                    }
                }
                break;
            case REQUEST_SCAN_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        //接收二维码返回信息和数据
                        String resultStr = data.getStringExtra("resultStr");
                        if (resultStr != null) {
                            // The text after the first "|" is split on commas; with no "|",
                            // indexOf gives -1, so the whole string is split. For example,
                            // "x|p,q,acct:u1" gives ["p","q","acct:u1"].
                            String[] strArray = resultStr.substring(resultStr.indexOf("|") + 1).split(",");
                            //不符合格式的二维码不处理
                            if (strArray.length > 2) {
                                // The text after the first ":" in the third field becomes the
                                // account, so the example yields "u1". Without a ":", the whole
                                // field is used.
                                String t = strArray[2].substring(strArray[2].indexOf(":") + 1);//顾客账号
                                et_account_number.setText(t);
                                // Moves the cursor to the end of the filled-in account.
                                et_account_number.setSelection(et_account_number.getText().length());
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
