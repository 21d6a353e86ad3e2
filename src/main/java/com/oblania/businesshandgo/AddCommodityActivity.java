/*
 * Screen where a merchant builds a new product listing and submits it. On start it loads the
 * store's point-return ratio options as selectable tags. Photos are uploaded one at a time and
 * their URLs are collected in listpic. Industry levels, attribute values, specifications and the
 * description come back from child activities through onActivityResult, and the store category
 * arrives by broadcast. Attributes are fetched whenever a new second-level industry is chosen. The
 * top bar's right button runs checkData, which validates fields in a fixed order, builds JSON and
 * HTML, then calls publishProduct. On success it broadcasts a refresh and closes.
 */
package com.oblania.businesshandgo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.advertising.column.CircleFlowIndicator;
import com.advertising.column.ImageAdapter;
import com.advertising.column.ViewFlow;
import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.FilesUtils;
import com.bryant.utils.UIUtils;
import com.github.ggilrong.widget.LimitedEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblania.adapter.DynamicPropertiesAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CommodityAttribute;
import com.oblania.bean.IndustryTypeBean;
import com.oblania.bean.IntegralBean;
import com.oblania.bean.PSResultBean;
import com.oblania.bean.ProductDesListItem;
import com.oblania.bean.RegionBean;
import com.oblania.bean.StoreClassification;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.FileUploader;
import com.oblania.utils.ImageUtil;
import com.oblania.utils.PictureUtils;
import com.oblania.utils.RegionDataUtils;
import com.oblania.utils.UploadListener;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ActionSheetDialog;
import com.oblania.widget.ExpandableHeightListView;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;
import com.view.pickerview.OptionsPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/*添加商品
 * */
public class AddCommodityActivity extends BaseActivity {
    /**
     * Placeholder shown while listpic is empty; refreshViewFlow hides it and shows photo_layout,
     * which holds the carousel, once at least one upload has finished.
     */
    private View single_photo_layout;
    private View photo_layout;
    private ImageView single_photo_btn;
    private ImageView photo_btn;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    /**
     * URLs of uploaded images in upload order. They feed the carousel and are joined with commas
     * into imgUrl on publish, and an empty list blocks publishing.
     */
    private List<String> listpic = new ArrayList<String>();
    private TopBar topBar;
    /**
     * Camera output file, created before takePhoto and read back for REQUEST_TAKE_PHOTO; only the
     * latest capture is remembered, so a new capture replaces it.
     */
    private File file;
    private JobnewApplication app;
    private FileUploader fileUploader;
    private LimitedEditText productNameEdit;//商品名字
    private RelativeLayout specifications_layout;//商品规格布局
    private TextView specifications_edit_state;//商品规格编辑状态
    /**
     * When this holds specInfo entries, the single price, stock and points inputs are hidden and
     * checkData leaves those three values empty.
     */
    private PSResultBean psrb;//商品规格
    private RelativeLayout address_layout;//发货地址
    private OptionsPickerView pvOptions;//地址选择器
    /**
     * Rebuilt from app.provincialCityList each time the address row is tapped; the picker callback
     * reads names from it by index.
     */
    private RegionBean bean;//地址数据源
    /**
     * Id of the chosen city entry, taken from the second picker column. It stays null until a pick
     * is made, and checkData refuses to publish without it.
     */
    private String areaId;//地址ID
    private TextView address;//地址显示
    private RelativeLayout commodity_description_layout;//商品描述
    private TextView des_edit_state;//商品描述编辑状态
    /**
     * Description blocks returned by CommodityDescriptionActivity and passed back in when that
     * screen is reopened; checkData turns them into HTML.
     */
    private ArrayList<ProductDesListItem> pdli;//商品描述数据源
    private RelativeLayout shop_type_layout;//店铺分类
    private RelativeLayout industry_level_classification;//选择一级行业
    private RelativeLayout industry_level_two_classification;//选择二级行业
    private EditText industry_level_classification_text;//一级行业类型填写处
    private EditText industry_level_two_classification_text;//二级行业类型填写处
    /**
     * Picking a first level with a different id clears the second level and the attribute list,
     * since both depend on it.
     */
    private IndustryTypeBean industryTypeBeanOne;//一级行业实体
    /**
     * Required before specifications can be opened; its id is sent as industryClassifyId when
     * attributes are fetched and when publishing.
     */
    private IndustryTypeBean industryTypeBeanTwo;//二级行业实体
    private EditText edit_price;//修改金额
    private View edit_score_layout;//判断是否显示，积分页面
    private EditText et_score;//填写积分
    private EditText edit_inventory;//修改库存
    private EditText edit_postage;//修改运费
    /**
     * Set only by the ACTION_SHOP_SELECT_TYPE broadcast receiver, never by an activity result.
     */
    private StoreClassification storeClassification;//店铺分类实体
    public BroadcastReceiver receiver;//广播
    private TextView storeClassificationName;//选择分类处填写处
    private View edit_price_layout;//是否显示金额页面
    private View edit_inventory_layout;//是否显示数量页面
    private GridTagView integral_tagView;//返回积分几个
    /**
     * Id of the selected ratio tag. It stays 0 until a tag is tapped, and checkData demands a
     * positive value whenever any tags were loaded.
     */
    private int scoreId;//积分ID参数
    /**
     * Tags built by setData from the ratio response, each carrying its IntegralBean.Integral as
     * data for the selection listener.
     */
    private List<TagBean> integralTags = new ArrayList<TagBean>();
    /**
     * Each of these three task fields is non-null only while its request runs; the
     * create-only-if-null checks make repeated taps during a request do nothing.
     */
    private NetworkTask networkTask;
    private NetworkTask publishProductTask;
    private NetworkTask networkTaskOne;
    /**
     * One dialog shared by every request and upload: shown in the ready or start callbacks if not
     * already visible, dismissed in the done callbacks.
     */
    private CustomProgressDialog progressDialog = null;

    @Override
    protected int initLayout() {
        return R.layout.edit_or_add_commodity;
    }

    @Override
    protected void initViews() {
        app = (JobnewApplication) getApplication();
        // The uploader is built once here and reused for every picture.
        fileUploader = new FileUploader(act);
        single_photo_layout = findViewById(R.id.single_photo_layout);
        photo_layout = findViewById(R.id.photo_layout);
        single_photo_btn = (ImageView) findViewById(R.id.single_photo_btn);
        photo_btn = (ImageView) findViewById(R.id.photo_btn);
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        topBar = (TopBar) findViewById(R.id.edit_or_add_commodity_tbr);
        productNameEdit = (LimitedEditText) findViewById(R.id.product_name);
        specifications_layout = (RelativeLayout) findViewById(R.id.specifications_layout);
        specifications_edit_state = (TextView) findViewById(R.id.specifications_edit_state);
        address_layout = (RelativeLayout) findViewById(R.id.address_layout);
        commodity_description_layout = (RelativeLayout) findViewById(R.id.commodity_description_layout);
        des_edit_state = (TextView) findViewById(R.id.des_edit_state);
        shop_type_layout = (RelativeLayout) findViewById(R.id.shop_type_layout);
        industry_level_classification = (RelativeLayout) findViewById(R.id.industry_level_classification);
        industry_level_two_classification = (RelativeLayout) findViewById(R.id.industry_level_two_classification);
        industry_level_classification_text = (EditText) findViewById(R.id.industry_level_classification_text);
        industry_level_two_classification_text = (EditText) findViewById(R.id.industry_level_two_classification_text);
        edit_price_layout = findViewById(R.id.edit_price_layout);
        edit_inventory_layout = findViewById(R.id.edit_inventory_layout);
        edit_price = (EditText) findViewById(R.id.et_price);
        edit_score_layout = findViewById(R.id.edit_score_layout);
        et_score = (EditText) findViewById(R.id.et_score);
        edit_inventory = (EditText) findViewById(R.id.et_stock);
        edit_postage = (EditText) findViewById(R.id.et_postage);
        // Created once; the address row reconfigures its lists and listener on every tap.
        pvOptions = new OptionsPickerView<>(ctx);//地址选择器
        pvOptions.setCancelable(true);
        address = (TextView) findViewById(R.id.address);
        integral_tagView = (GridTagView) findViewById(R.id.integral_tagView);
        // Ratio tags are laid out four to a row without a title.
        integral_tagView.setItemHeight(35);
        integral_tagView.setNumColumns(4);
        integral_tagView.setShowTitle(false);
        storeClassificationName = (TextView) findViewById(R.id.storeClassificationName);
        // Created here before any request can start, since every listener calls isShowing on it
        // without a null check.
        if (progressDialog == null) progressDialog = CustomProgressDialog.createDialog(ctx);
        // The adapter's data list starts empty and is filled by getPropertyes after a second-level
        // industry is picked.
        dynamic_properties_list = (ExpandableHeightListView) findViewById(R.id.dynamic_properties_list);
        dynamicPropertiesAdapter=new DynamicPropertiesAdapter(ctx);
        dynamic_properties_list.setAdapter(dynamicPropertiesAdapter);
    }

    @Override
    protected void process() {
        // Tags appear only after this request succeeds; on failure the list stays empty and
        // checkData then skips the ratio requirement.
        getOrdersReplace();
    }

    @Override
    protected void setEvent() {
        // Right button validates and publishes; left closes the screen and discards the input.
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                checkData();
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        single_photo_btn.setOnClickListener(clickListener);
        photo_btn.setOnClickListener(clickListener);
        specifications_layout.setOnClickListener(clickListener);
        address_layout.setOnClickListener(clickListener);
        commodity_description_layout.setOnClickListener(clickListener);
        shop_type_layout.setOnClickListener(clickListener);
        industry_level_classification_text.setOnClickListener(clickListener);
        industry_level_two_classification_text.setOnClickListener(clickListener);
        // Runs with listpic still empty, so the placeholder is shown first.
        refreshViewFlow();
        // Tapping an attribute row opens SelectItemsActivity for that attribute and remembers the
        // row in curEditCommodityAttribute so the SELECT_PROPERTY result can be written back into
        // it.
        dynamicPropertiesAdapter.setOnItemClickListener(new DynamicPropertiesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CommodityAttribute ca) {
                curEditCommodityAttribute=ca;
                Intent intent = new Intent(ctx, SelectItemsActivity.class);
                intent.putExtra("title", ca.getName());
                intent.putExtra("editType", SelectItemsActivity.SELECT_PROPERTY);
                ArrayList<String> propertySelectIds = new ArrayList<>();
                // The ids already chosen are sent so the list opens preselected; with no values
                // the extra is left out.
                if (ca.getValues() != null && ca.getValues().size() > 0) {
                    for (IndustryTypeBean itb : ca.getValues()) {
                        propertySelectIds.add(itb.getId() + "");
                    }
                    intent.putExtra("propertySelectIds", propertySelectIds);
                }
                intent.putExtra("propertyId",ca.getId());
                // Only "checkbox" attributes allow several choices; selectMaxValue is always sent
                // as 2.
                if ("checkbox".equals(ca.getTypes())) {
                    intent.putExtra("multiSelect", true);
                }
                intent.putExtra("selectMaxValue",2);
                startActivityForResult(intent, SelectItemsActivity.SELECT_PROPERTY);
            }
        });
        // Receives the chosen store category. The label changes only for a non-empty name, but
        // storeClassification is replaced on every broadcast.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                storeClassification = (StoreClassification) intent.getSerializableExtra("storeClassification");
                if (!TextUtils.isEmpty(storeClassification.getName())) {
                    storeClassificationName.setText(storeClassification.getName());
                }


            }
        };
        // Registered here and unregistered in onDestroy.
        this.ctx.registerReceiver(receiver, new IntentFilter("ACTION_SHOP_SELECT_TYPE"));
        integral_tagView.setOnTagSelectedListener(new GridTagView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagBean tag, int position) {
                // 如果选中了tag，该tag.isChecked()为true
                if (!tag.isChecked()) {
                    // Tapping a tag that is already checked does nothing. Otherwise every tag is
                    // rechecked by title: those matching the tapped tag become checked, all others
                    // unchecked, and scoreId takes the tapped tag's ratio id. Example: with 10%
                    // checked, tapping 20% unchecks 10% and sets scoreId to the 20% entry's id.
                    for (TagBean bean : integralTags) {
                        if (bean.getTitle().equals(tag.getTitle())) {
                            bean.setChecked(true);
                            IntegralBean.Integral integral = (IntegralBean.Integral) tag.getData();
                            System.out.println("点击时的tag==" + integral.getId());
                            scoreId = integral.getId();
                        } else {
                            bean.setChecked(false);
                        }

                    }
                    // Redraws the grid so the new check states show.
                    integral_tagView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取Integral
     */
    private void getOrdersReplace() {
        // Starts only when no ratio request is running and posts the token to the store-specific
        // endpoint built from app.info.
        if (networkTask == null) {
            networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/ordersReplace/replace/" + app.info.getStoreid()).appendBody("token", app.info.getToken());
            networkTask.doPost2(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("积分列表:" + result);
                    SingleDataResponse<IntegralBean> rs = SingleDataResponse.parse(result, IntegralBean.class);
                    // ErrorChecker decides success from the parsed response; only then are tags
                    // built from rs.data.
                    if (ErrorChecker.success(act, rs, true)) {
                        setData(rs.data);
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
                    // Errors are only printed, so the ratio grid stays empty.
                    System.out.println(error);
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    // Clearing the field allows the request to run again later.
                    networkTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

    /**
     * 填充数据
     *
     * @param data
     */
    private void setData(IntegralBean data) {
        // A null or empty fee list adds nothing, but setTags still runs with whatever integralTags
        // already holds. Tags are appended, not replaced.
        if (data.getFee() != null && data.getFee().size() > 0) {
            for (IntegralBean.Integral bean : data.getFee()) {
                // The cast truncates toward zero. A return value of 12.7 becomes the tag "12%".
                int i = (int) bean.getReturnIntegral();
                TagBean tag = new TagBean(i + "%", bean);
                integralTags.add(tag);
            }
        }
        System.out.println("integralTags===积分" + integralTags);
        integral_tagView.setTags(integralTags);
    }

    private void refreshViewFlow() {
        // Both branches toggle the two layouts so that exactly one of placeholder and carousel is
        // visible.
        if (listpic.size() > 0) {
            single_photo_layout.setVisibility(View.GONE);
            photo_layout.setVisibility(View.VISIBLE);
            // A fresh adapter is built on every call so the carousel reflects the whole current
            // listpic.
            ImageAdapter adapter = new ImageAdapter(ctx);
            adapter.listpic = listpic;
            viewFlow.setAdapter(adapter);
            System.out.println("设置图片数===" + listpic.size());
            // The side buffer equals the picture count; the carousel then auto-advances every 5000
            // ms.
            viewFlow.setmSideBuffer(listpic.size()); // 实际图片张数。
            viewFlow.setFlowIndicator(indic);
            viewFlow.setTimeSpan(5000);
            // 0 * 1000 is 0, so the carousel always restarts at the first image after a refresh.
            viewFlow.setSelection(0 *
                    1000); // 设置初始位置
            viewFlow.startAutoFlowTimer(); // 启动自动播放
            // The dot indicator only makes sense with two or more pictures.
            if (listpic.size() > 1) {
                indic.setVisibility(View.VISIBLE);
            } else {
                indic.setVisibility(View.GONE);

            }

        } else {
            single_photo_layout.setVisibility(View.VISIBLE);
            photo_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by every tappable row. Branches that start an activity for a result set intent back
     * to null so the trailing startActivity does not launch it a second time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                // Both photo buttons open the same picker sheet, whether or not pictures already
                // exist.
                case R.id.single_photo_btn:
                    showPickPictureDialog();
                    break;
                case R.id.photo_btn:
                    showPickPictureDialog();
                    break;
                case R.id.specifications_layout:
                    // Specifications depend on the second-level industry, whose id goes as
                    // secondClassifyId; the current psrb is passed so earlier choices reappear.
                    if (industryTypeBeanTwo != null) {
                        intent = new Intent(ctx, ProductSpecificationsActivity.class);
                        intent.putExtra("secondClassifyId", industryTypeBeanTwo.getId());
                        intent.putExtra("selectBean", psrb);
                        startActivityForResult(intent, ProductSpecificationsActivity.SELECT_PRODUCT_SPECIFICATIONS);
                        intent = null;
                    } else {
                        UIUtils.toast(ctx, "请选择行业二级类型", 3000);
                    }

                    break;
                case R.id.address_layout:
                    // Province and city lists come from the application's cached region list and
                    // are rebuilt on each tap; the picker starts at the first province and city.
                    bean = RegionDataUtils.getInstance().initDatas(app.provincialCityList);
                    pvOptions.setPicker(bean.getmListProvince(), bean.getmListCiry(), true);
                    pvOptions.setCyclic(false, false, false);
                    pvOptions.setSelectOptions(0, 0);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // The shown text concatenates province, city and area names at the
                            // picked indices. areaId is read from app.provincialCityList at the
                            // same province and city indices, so bean's lists must keep that
                            // list's order.
                            String addr = bean.getmListProvince().get(options1) + bean.getmListCiry().get(options1).get(option2) + bean.getmListArea().get(options1).get(option2).get(options3);
                            areaId = app.provincialCityList.get(options1).getList().get(option2).getId() + "";
                            address.setText(addr);
                        }
                    });
                    pvOptions.show();
                    break;
                case R.id.commodity_description_layout:
                    intent = new Intent(ctx, CommodityDescriptionActivity.class);
                    // Current blocks are sent back in so editing continues from the previous
                    // state; pdli is null before the first edit.
                    intent.putExtra("bean", pdli);
                    startActivityForResult(intent, CommodityDescriptionActivity.EDIT_PRODUCT_DES);
                    intent = null;
                    break;
                case R.id.shop_type_layout:
                    // The only branch that leaves intent set, so it opens through plain
                    // startActivity below. No result is handled here; the category arrives through
                    // the broadcast receiver.
                    intent = new Intent(ctx, ShopTypeOneActivity.class);
                    intent.putExtra("title", "店铺一级分类");
                    break;
                case R.id.industry_level_classification_text:
                    intent = new Intent(ctx, SelectItemsActivity.class);
                    intent.putExtra("title", "行业一级");
                    intent.putExtra("editType", SelectItemsActivity.SELECT_FIRST_INDUSTRY_CLASSIFY);
                    // Passing the current id lets the list mark the existing choice.
                    if (industryTypeBeanOne != null) {
                        intent.putExtra("selectId", industryTypeBeanOne.getId());
                    }
                    startActivityForResult(intent, SelectItemsActivity.SELECT_FIRST_INDUSTRY_CLASSIFY);
                    intent = null;
                    break;
                case R.id.industry_level_two_classification_text:
                    // The second level needs a first level with a non-zero id, which is passed as
                    // oneClassifyId to pick the matching children.
                    if (industryTypeBeanOne != null && industryTypeBeanOne.getId() != 0) {
                        intent = new Intent(ctx, SelectItemsActivity.class);
                        intent.putExtra("title", "行业二级");
                        intent.putExtra("editType", SelectItemsActivity.SELECT_SECOND_INDUSTRY_CLASSIFY);
                        intent.putExtra("oneClassifyId", industryTypeBeanOne.getId());
                        if (industryTypeBeanTwo != null) {
                            intent.putExtra("selectId", industryTypeBeanTwo.getId());
                        }
                        startActivityForResult(intent, SelectItemsActivity.SELECT_SECOND_INDUSTRY_CLASSIFY);
                        intent = null;
                    } else {
                        UIUtils.toast(ctx, "请选择行业一级类型", 3000);
                    }

                    break;
                default:
                    break;
            }
            // Reached with a non-null intent only from the shop category branch.
            if (intent != null)
                startActivity(intent);
        }

    };

    private void showPickPictureDialog() {
        // Back does not dismiss the sheet, but a touch outside does.
        new ActionSheetDialog(ctx).builder().setCancelable(false)
                .setCanceledOnTouchOutside(true).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // Each capture gets a random UUID file name; if the file can't be created,
                        // the camera is not opened and nothing is shown.
                        file = FilesUtils.getInstance().createExtFile(UUID.randomUUID().toString() + ".jpg");
                        if (file != null) {
                            PictureUtils.getInstance().takePhoto(act, file, REQUEST_TAKE_PHOTO);
                        }
                    }
                }).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // The chosen image arrives as a URI in onActivityResult under
                        // REQUEST_PICK_PHOTO.
                        PictureUtils.getInstance().selectPicture(act, REQUEST_PICK_PHOTO);
                    }
                }).show();
    }

    /**
     * Set when an attribute row is tapped; the SELECT_PROPERTY result stores the chosen values on
     * it before the list is redrawn.
     */
    private CommodityAttribute curEditCommodityAttribute;

    /**
     * 获取所有属性
     */
    private void getPropertyes() {
        // With no network only a toast appears. Otherwise it posts token, user id and
        // industryTypeBeanTwo's id, so industryTypeBeanTwo must already be set, as it is at the
        // only call site.
        if (!CommonUtils.isNetworkAvailable(ctx)) {
            Toast.makeText(ctx, "无网络连接",
                    Toast.LENGTH_SHORT).show();
        } else if (networkTaskOne == null) {
            networkTaskOne = NetworkTask.create("https://shop.example:8081/souguangApp/merchant/getPropertyes")
                    .appendBody("token", app.info.getToken())
                    .appendBody("userId", app.info.getId())
                    .appendBody("industryClassifyId", industryTypeBeanTwo.getId() + "");
            networkTaskOne.doPost2(new NetworkTaskListener() {

                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("获取商品动态属性===" + result);
                    // The plain Response is checked first so an error payload is reported before
                    // the list parse runs.
                    Response rs1 = Response.parse(result);
                    if (ErrorChecker.success(act, rs1, true)) {
                        ListDataResponse<CommodityAttribute> rs = ListDataResponse.parse(result, CommodityAttribute.class);
                        if (ErrorChecker.success(act, rs, true)) {
                            System.out.println("tt=======================" + rs.data);
                            // The old attributes are dropped even if the new payload has no data,
                            // leaving an empty list.
                            dynamicPropertiesAdapter.data.clear();
                            if(rs.data!=null){
                                dynamicPropertiesAdapter.data.addAll(rs.data);
                            }
                            dynamicPropertiesAdapter.notifyDataSetChanged();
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
                public void onTaskError(NetworkTask task, String error) {
                    // Failure is shown to the user, unlike the ratio request.
                    Toast.makeText(ctx, error,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cleared so a later second-level change can fetch again.
                    networkTaskOne = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The captured photo is read from the path stored in file before the camera opened; a
            // cancelled capture uploads nothing.
            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {//打开摄像头完成拍照
                    if (file != null) {
                        System.out.println("take path====================" + file.getAbsolutePath());
                        uploadImage(file.getAbsolutePath());
                    }
                }
                break;
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The gallery URI is turned into a file path before upload.
                    Uri uri = data.getData();
                    String path = PictureUtils.getInstance().getPath(this, uri);
                    System.out.println("select path====================" + path);
                    uploadImage(path);
                }
                break;
            case SelectItemsActivity.SELECT_FIRST_INDUSTRY_CLASSIFY:
                if (resultCode == RESULT_OK && data != null) {
                    // When the first level changes to a different id, the second level, its text
                    // and all attributes are cleared. Picking the same id again, or picking for
                    // the first time, keeps them.
                    if(industryTypeBeanOne!=null&&industryTypeBeanOne.getId()!=((IndustryTypeBean) data.getSerializableExtra("bean")).getId()){
                        industryTypeBeanTwo=null;
                        industry_level_two_classification_text.setText("");
                        dynamicPropertiesAdapter.data.clear();
                        dynamicPropertiesAdapter.notifyDataSetChanged();
                    }
                    industryTypeBeanOne = (IndustryTypeBean) data.getSerializableExtra("bean");
                    if (industryTypeBeanOne != null) {
                        industry_level_classification_text.setText(industryTypeBeanOne.getName());
                    }

                }
                break;
            case SelectItemsActivity.SELECT_SECOND_INDUSTRY_CLASSIFY:
                if (resultCode == RESULT_OK && data != null) {
                    // Attributes are refetched only on the first pick or when the id changes, so
                    // reselecting the same second level keeps values already entered.
                    if(industryTypeBeanTwo==null||industryTypeBeanTwo.getId()!=((IndustryTypeBean) data.getSerializableExtra("bean")).getId()){
                        industryTypeBeanTwo = (IndustryTypeBean) data.getSerializableExtra("bean");
                        getPropertyes();
                    }
                    industry_level_two_classification_text.setText(industryTypeBeanTwo.getName());
                }
                break;
            case SelectItemsActivity.SELECT_PROPERTY:
                if (resultCode == RESULT_OK && data != null) {
                    // The returned values are copied into a new list before being stored on the
                    // attribute.
                    ArrayList<IndustryTypeBean> values=new ArrayList<>();
                    values.addAll((ArrayList<IndustryTypeBean>) data.getSerializableExtra("propertyValues"));
                    curEditCommodityAttribute.setValues(values);
                    dynamicPropertiesAdapter.notifyDataSetChanged();
                }
                break;
            case ProductSpecificationsActivity.SELECT_PRODUCT_SPECIFICATIONS:
                if (resultCode == RESULT_OK && data != null) {
                    psrb = (PSResultBean) data.getSerializableExtra("bean");
                    // A non-empty specInfo replaces the single price, stock and points inputs with
                    // the specification editor. A null or empty result brings those inputs back.
                    if (psrb != null && psrb.specInfo.size() > 0) {
                        specifications_edit_state.setVisibility(View.VISIBLE);
                        edit_price_layout.setVisibility(View.GONE);
                        edit_inventory_layout.setVisibility(View.GONE);
                        edit_score_layout.setVisibility(View.GONE);
                    } else {
                        specifications_edit_state.setVisibility(View.GONE);
                        edit_price_layout.setVisibility(View.VISIBLE);
                        edit_inventory_layout.setVisibility(View.VISIBLE);
                        edit_score_layout.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case CommodityDescriptionActivity.EDIT_PRODUCT_DES:
                if (resultCode == RESULT_OK && data != null) {
                    pdli = (ArrayList<ProductDesListItem>) data.getSerializableExtra("bean");
                    // The marker shows only when at least one description block exists.
                    if (pdli != null && pdli.size() > 0) {
                        des_edit_state.setVisibility(View.VISIBLE);
                    } else {
                        des_edit_state.setVisibility(View.GONE);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * The image is compressed into bytes first; if that fails, a toast is shown and no upload
     * starts.
     */
    private void uploadImage(String file) {
        byte[] data = ImageUtil.getImageByteData(file);
        if (data == null) {
            UIUtils.toast(act, "图片压缩失败", 0, true);
        } else {
            // The extension keeps its dot. "/sdcard/a.jpg" gives ".jpg"; a path without one takes ".jpg", the format the data was compressed to.
            String ext = file.lastIndexOf(".") < 0 ? ".jpg" : file.substring(file.lastIndexOf("."));
            fileUploader.upload(data, ext, new UploadListener() {
                @Override
                public void onUploadSuccess(String fileName) {
                    // The public URL is a fixed host prefix plus the returned file name. It is
                    // appended to listpic, then the carousel is rebuilt to include it.
                    System.out.println("onUploadSuccess=======" + "http://cdn.example/" + fileName);
                    listpic.add("http://cdn.example/" + fileName);
                    refreshViewFlow();
                }

                @Override
                public void onUploadStart() {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void onUploadFailed(String msg) {
                    // A failed upload leaves listpic unchanged, so the picture is not published.
                    UIUtils.toast(act, "文件上传失败" + msg, 0, true);
                }

                @Override
                public void onUploadDone() {
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot fire after teardown.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Request codes for camera and gallery, matched in onActivityResult beside the child-screen
     * codes, so they must not equal any of those.
     */
    public static final int REQUEST_TAKE_PHOTO=101;
    public static final int REQUEST_PICK_PHOTO=102;

    /**
     * 发布商品
     *
     * @param imgUrl           图片链接（如果有多个比如：url1,url2,url3）
     * @param name             商品名字
     * @param industryId       一级行业id
     * @param industryClassifyId 二级行业id
     * @param propertyJson     商品动态属性【POST】
     * @param specificationsJson 商品规格json（没有规格时为空）【POST】
     * @param price            商品价格
     * @param inventory        商品库存
     * @param score            商品积分
     * @param postage          运费
     * @param fee_id              商品积分返回比例
     * @param description      商品描述
     * @param areaId            所在城市id
     * @param storeLastClassifyId 店铺内二级分类【哪一个分类】
     */
    private void publishProduct(String imgUrl, String name, String industryId, String industryClassifyId,
                                String propertyJson, String specificationsJson, String price, String inventory,
                                String score, String postage, String fee_id, String description, String areaId, String storeLastClassifyId) {

        // Sends every argument plus token, user id and store id from app.info as form fields.
        // Empty strings are sent as they are, for example price when specifications exist.
        System.out.println("userId===" + app.info.getId());
        System.out.println("storeId===" + app.info.getStoreid());
        System.out.println("imgUrl===" + imgUrl);
        System.out.println("name===" + name);
        System.out.println("industryId===" + industryId);
        System.out.println("industryClassifyId===" + industryClassifyId);
        System.out.println("propertyJson===" + propertyJson);
        System.out.println("specificationsJson===" + specificationsJson);
        System.out.println("price===" + price);
        System.out.println("inventory===" + inventory);
        System.out.println("postage===" + postage);
        System.out.println("scoreId===" + fee_id);
        System.out.println("description===" + description);
        System.out.println("areaId===" + areaId);
        System.out.println("storeLastClassifyId===" + storeLastClassifyId);
        // A publish already in flight makes further taps do nothing until onTaskDone clears the
        // field.
        if (publishProductTask == null) {
            publishProductTask = NetworkTask.create("https://shop.example:8081/souguangApp/merchant/uploadMerchandise")
                    .appendBody("token", app.info.getToken())//token
                    .appendBody("userId", app.info.getId())//用户id
                    .appendBody("storeId", app.info.getStoreid())//店铺id
                    .appendBody("imgUrl", imgUrl)//多张图片的链接例如:url1,url2,url3
                    .appendBody("name", name)//商品名称
                    .appendBody("industryId", industryId)//一级行业 id
                    .appendBody("industryClassifyId", industryClassifyId)//二级行业id
                    .appendBody("propertyJson", propertyJson)//多个属性json
                    .appendBody("specificationsJson", specificationsJson)//多个规格json
                    .appendBody("price", price)//商品价格
                    .appendBody("inventory", inventory)//商品库存
                    .appendBody("score", score)//商品的积分
                    .appendBody("postage", postage)//运费
                    .appendBody("scoreId", fee_id + "")//积分分红 比例id fee_id
                    .appendBody("description", description)//商品描述
                    .appendBody("areaId", areaId)//所在区域id
                    .appendBody("storeLastClassifyId", storeLastClassifyId);//店铺内分类id
            publishProductTask.doPost(new NetworkTaskListener() {
                @Override
                public void onTaskSuccess(NetworkTask task, String result) {
                    System.out.println("发布商品====================" + result);
                    SingleDataResponse<String> rs = SingleDataResponse.parse(result, String.class);
                    // On success the server's message is shown, REFRESH_COMMODITY_LIST is
                    // broadcast so listing screens can reload, and the screen closes.
                    if (ErrorChecker.success(act, rs, true)) {
                        if (rs != null) {
                            UIUtils.toast(ctx, rs.data, 3000);
                            sendBroadcast(new Intent("REFRESH_COMMODITY_LIST"));
                            finish();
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
                public void onTaskError(NetworkTask task, String error) {
                    // The screen stays open so the user can correct the input and publish again.
                    Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
                    System.out.println("error===" + error);
                }

                @Override
                public void onTaskDone(NetworkTask task) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Cleared in every outcome so another attempt can start.
                    publishProductTask = null;
                }

                @Override
                public void onTaskCanceled(NetworkTask task) {

                }
            });
        }
    }

    /**
     * 判断判断字段
     */
    private void checkData() {
        // Every field starts empty, so anything a branch skips is sent as an empty string.
        String imageUrls = "";//图片链接（如果有多个比如：url1,url2,url3）
        String title = "";//标题
        String industryTypeBeanOneID = "";//一级行业id
        String industryTypeBeanTwoID = "";//二级行业id
        String propertyJson = "";//商品动态属性【POST】
        String specificationsJson = "";//商品规格json（没有规格时为空）【POST】
        String price = "";//商品价格
        String inventory = "";//商品库存
        String scoreInventory = "";//填写的商品积分
        String postage = "";//商品运费
        String desHtml = "";//替换好的html格式的描述
        String storeClassificationID = "";//店铺内二级分类
        System.out.println("list==============" + listpic.size());
        // Checks run in this order: pictures, title, both industry levels, attributes, price,
        // stock and points, postage, ratio, description, area, store category. The first failure
        // shows a toast and returns without publishing.
        if (listpic.size() > 0) {
            // URLs are comma-joined with no trailing comma, for example ["u1","u2"] becomes
            // "u1,u2".
            for (String url : listpic) {
                if (TextUtils.isEmpty(imageUrls)) {
                    imageUrls = url;
                } else {
                    imageUrls += "," + url;
                }
            }

            if (TextUtils.isEmpty(productNameEdit.getText().toString())) {
                UIUtils.toast(ctx, "请输入商品标题", 3000);
                return;
            } else {
                title = productNameEdit.getText().toString();
            }

            if (industryTypeBeanOne != null) {
                industryTypeBeanOneID = industryTypeBeanOne.getId() + "";
            } else {
                UIUtils.toast(ctx, "请选择一级行业分类", 3000);
                return;
            }
            if (industryTypeBeanTwo != null) {
                industryTypeBeanTwoID = industryTypeBeanTwo.getId() + "";
            } else {
                UIUtils.toast(ctx, "请选择二级行业分类", 3000);
                return;
            }

            // Each attribute becomes a map of id, isMutiply, types and propertyValue, and the list
            // of maps is later turned into JSON.
            List<HashMap<String, Object>> dataList = new ArrayList<>();
            for (CommodityAttribute ca : dynamicPropertiesAdapter.data) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("id", ca.getId());
                data.put("isMutiply", ca.isMutiply());
                data.put("types", ca.getTypes());
                String propertyValue="";
                // "one" attributes use the typed text; every other type uses the ids of its
                // selected values. A required attribute (isChoice) left empty stops publishing; an
                // optional one sends "".
                if ("one".equals(ca.getTypes())) {
                    if (TextUtils.isEmpty(ca.getValue())) {
                        if(ca.isChoice()){
                            UIUtils.toast(ctx, "请输入" + ca.getName(), 3000);
                            return;
                        }
                        else {
                            propertyValue="";
                        }
                    } else {
                        propertyValue=ca.getValue();
                    }
                } else {
                    if (ca.getValues() == null||ca.getValues().size()==0) {
                        if(ca.isChoice()){
                            UIUtils.toast(ctx, "请选择" + ca.getName(), 3000);
                            return;
                        }
                        else {
                            propertyValue="";
                        }
                    }
                    else {
                        for (IndustryTypeBean itb : ca.getValues()) {
                            System.out.println("itb===========" + itb);
                            // A comma is added only after the first id, so selected ids 3 and 7
                            // give "3,7".
                            if(TextUtils.isEmpty(propertyValue)){
                                propertyValue=propertyValue+itb.getId();
                            }
                            else {
                                propertyValue=propertyValue+","+itb.getId();
                            }
                        }
                    }
                }
                data.put("propertyValue", propertyValue);
                dataList.add(data);
            }

            Gson gson = new GsonBuilder().create();
            propertyJson = gson.toJson(dataList);

            if (psrb != null) {
                // Specifications are serialised whole; with no psrb the field stays "".
                specificationsJson = gson.toJson(psrb);
            }

            // With specifications, price, stock and points are left empty because the
            // specification JSON carries them.
            if (psrb != null && psrb.specInfo.size() > 0) {

            } else {
                // Price must be non-empty, not just ".", and parse above zero: "0.5" passes, "0"
                // fails.
                if (!TextUtils.isEmpty(edit_price.getText().toString()) && !".".equals(edit_price.getText().toString()) && Double.parseDouble(edit_price.getText().toString()) > 0d) {
                    price = edit_price.getText().toString();
                } else {
                    UIUtils.toast(ctx, "价格必须大于0", 3000);
                    return;
                }
                // Stock must parse as an integer above zero.
                if (!TextUtils.isEmpty(edit_inventory.getText().toString()) && Integer.parseInt(edit_inventory.getText().toString()) > 0) {
                    inventory = edit_inventory.getText().toString();
                } else {
                    UIUtils.toast(ctx, "库存必须大于0", 3000);
                    return;
                }
                // Points are optional: empty input or a value of zero or less is sent as "0".
                if (!TextUtils.isEmpty(et_score.getText().toString()) && Integer.parseInt(et_score.getText().toString()) > 0) {
                    scoreInventory = et_score.getText().toString();
                } else {
                    scoreInventory = "0";
                }
            }


            // Postage only has to be non-empty, so "0" is accepted.
            if (!TextUtils.isEmpty(edit_postage.getText().toString())) {
                postage = edit_postage.getText().toString();
            } else {
                UIUtils.toast(ctx, "请填写运费", 3000);
                return;
            }
            // A ratio choice is required only when ratio tags were loaded.
            if (integralTags.size() > 0) {
                if (scoreId <= 0) {
                    UIUtils.toast(ctx, "选择返回积分比例", 3000);
                    return;
                }
            }
            // Description HTML: text blocks (type 1) are HTML-escaped, newlines become </br>, and
            // each is wrapped in a span. Image blocks (type 2) become img tags with the escaped
            // URL. Each block is followed by two </br>, and other types are skipped. Example: text
            // "a\nb" gives "<span>a</br>b</span></br></br>".
            if (pdli != null && pdli.size() > 0) {
                for (ProductDesListItem pd : pdli) {
                    if (pd.type == 1) {
                        desHtml = desHtml + "<span>" + TextUtils.htmlEncode(pd.value).replaceAll("\n", "</br>") + "</span></br></br>";
                    } else if (pd.type == 2) {
                        desHtml = desHtml + "<img src='" + TextUtils.htmlEncode(pd.value) + "'/></br></br>";
                    }
                }
                System.out.println("html======================" + desHtml);
            } else {
                UIUtils.toast(ctx, "请添加宝贝描述", 3000);
                return;
            }
            // Only the presence of an area id is checked.
            if (!TextUtils.isEmpty(areaId)) {

            } else {
                UIUtils.toast(ctx, "请选择发货地", 3000);
                return;
            }
            if (storeClassification != null) {
                // The store category is sent by its sId.
                storeClassificationID = storeClassification.getsId() + "";
            } else {
                UIUtils.toast(ctx, "请选择店铺内分类", 3000);
                return;
            }

        } else {
            UIUtils.toast(ctx, "请添加图片", 3000);
            return;
        }
        // Reached only after every check passes; scoreId is sent as text and is "0" when no ratio
        // tags exist.
        publishProduct(imageUrls, title, industryTypeBeanOneID, industryTypeBeanTwoID, propertyJson, specificationsJson, price, inventory, scoreInventory, postage, scoreId + "", desHtml, areaId, storeClassificationID);
    }

    /**
     * Assigned in initViews; DynamicPropertiesAdapter holds the attribute list that getPropertyes
     * fills and checkData reads.
     */
    private ExpandableHeightListView dynamic_properties_list;//动态属性
    private DynamicPropertiesAdapter dynamicPropertiesAdapter;
}
