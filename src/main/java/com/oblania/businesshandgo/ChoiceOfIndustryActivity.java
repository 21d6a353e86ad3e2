/*
 * Lets the seller pick up to six industries in SelectItemsActivity, shows them as tags, and
 * submits them as a comma-separated id list as step "two" of store setup. On success it broadcasts
 * ACTION_REFRESH_DATA and closes. When started with a SetUpShopBean extra, the screen is
 * read-only: it hides submit and the picker, parses the bean's id string, fetches the industry
 * list and shows only the matching ones as tags. selectData holds the shown tags in both modes.
 * The single networkTask field blocks either request while another is running.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.IndustryTypeBean;
import com.oblania.bean.SetUpShopBean;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择行业
 */
public class ChoiceOfIndustryActivity extends BaseActivity {
	
	private TopBar topBar;
	
	private Button btn_submit;
	
	private RelativeLayout choice_of_industry_layout;
	
	private GridTagView tagview;
	
	private CustomProgressDialog progressDialog = null;
	
	private NetworkTask networkTask;
	
	private IndustryTypeBean industryTypeBeanOne;
	
	private JobnewApplication app;
	
	private String content = "";
	
	/**
	 * Comma-separated industry ids, taken from the bean in read-only mode or built by
	 * getSelectData on submit.
	 */
	private String ids = "";
	
	public static final int REQUEST_EDIT_DATA = 1;
	
	/**
	 * The industries currently shown as tags. initData fills it, a picker result replaces it, and
	 * it feeds both the submit string and the picker's preselection.
	 */
	private List<IndustryTypeBean> selectData = new ArrayList<IndustryTypeBean>();
	
	/**
	 * Ids parsed from the bean; initData matches fetched industries against them.
	 */
	private List<Integer> selectIds = new ArrayList<Integer>();
	
	private SetUpShopBean setUpShopBean;
	
	@Override
	protected int initLayout() {
		return R.layout.choice_of_industry;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		
		topBar = (TopBar) findViewById(R.id.choice_of_industry_tbr);
		
		tagview = (GridTagView) findViewById(R.id.tagview);
		tagview.setItemHeight(30);
		tagview.setNumColumns(4);
		tagview.setTagNormalBackgroundResId(R.drawable.tag_shape_bg);
		tagview.setShowTitle(false);
		
		
		choice_of_industry_layout = (RelativeLayout) findViewById(R.id.choice_of_industry_layout);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(ctx);
	    }
		// setEvent reads this field to choose the mode, so it needs initViews to have run first.
		setUpShopBean = (SetUpShopBean) getIntent().getSerializableExtra("setUpShopBean");
	}

	@Override
	protected void process() {
		
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
		if(setUpShopBean != null){
			btn_submit.setVisibility(View.GONE);
			choice_of_industry_layout.setVisibility(View.GONE);
			// With an empty id string nothing is fetched and no tags appear.
			if(!TextUtils.isEmpty(setUpShopBean.getIds())){
				ids = setUpShopBean.getIds();
				selectIds = initSelectData(ids);
				getStoreIndustry();
			}
			
		}else{
			btn_submit.setOnClickListener(clickListener);
			choice_of_industry_layout.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Splits on commas and parses each part, e.g. "3,7,12" gives [3, 7, 12]. An empty string gives
	 * an empty list. A trailing comma is dropped by split, but an empty middle part such as "3,,7"
	 * makes parseInt throw NumberFormatException.
	 */
	private List<Integer> initSelectData(String content){
		List<String> selectStr = new ArrayList<String>();
		List<Integer> selects = new ArrayList<Integer>();
		if(!TextUtils.isEmpty(content)){
			String[] str = content.split("[,]");
			selectStr = Arrays.asList(str);
		}
		if(selectStr != null && selectStr.size() > 0){
			for(int i = 0; i < selectStr.size(); i++){
				selects.add(Integer.parseInt(selectStr.get(i)));
			}
			return selects;
		}
		return selects;
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean launch = false;
			Intent intent = null;
			switch (v.getId()) {
			// Submit needs at least one selected industry; otherwise it shows a toast and sends
			// nothing.
			case R.id.btn_submit:
				ids = getSelectData();
				System.out.println("ids=="+ids);
				if(TextUtils.isEmpty(ids)){
					UIUtils.toast(ctx, "请选择开店行业", 3000);
					return;
				}
				addStore(ids);
				break;
			// The picker gets the current ids for preselection, allows multiple choices up to 6,
			// and answers through onActivityResult with REQUEST_EDIT_DATA.
			case R.id.choice_of_industry_layout:
				intent = new Intent(ctx,SelectItemsActivity.class);
				intent.putExtra("title", "选择行业");
				intent.putExtra("editType", 1); 
				ArrayList<String> industrySelectIds = new ArrayList<String>();
				if(selectData != null && selectData.size() > 0){
					for(IndustryTypeBean itb : selectData){
						industrySelectIds.add(itb.getId()+"");
					}
					intent.putExtra("industrySelectIds", industrySelectIds); 
				}
				intent.putExtra("multiSelect", true);
				intent.putExtra("selectMaxValue", 6);
				startActivityForResult(intent,REQUEST_EDIT_DATA);
				launch = false;
				intent = null;
				break;
			default:
				break;
			}
			
			if (launch) {
				startActivity(intent);
			}
		}
	};
	
	
	/**
	 * 拼接要提交的数据格式
	 */
	private String getSelectData(){
		// Joins ids with commas and no leading separator, e.g. ids 3 and 7 give "3,7"; an empty
		// selection gives "".
		String str = "";
		for (IndustryTypeBean industry : selectData) {
			if (TextUtils.isEmpty(str)) {
				str += industry.getId();
			} else {
				str += "," + industry.getId();
			}
		}
		return str;
	}
	
	
	/**
	 * 选择行业开店提交数据
	 */
	private void addStore(String ids){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkTask != null) {
			return;
		}
		System.out.println("打印选择行业获取店铺app.info.getUserInfo().getId()==="+app.info.getStoreid());
		// Sends the stored store id, the step marker "two" and the id string as inids.
		networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/store/addStore/" + app.info.getToken())
				.appendBody("id",app.info.getStoreid())
				.appendBody("storeStep", "two")
				.appendBody("inids", ids);
		networkTask.doPost2(new NetworkTaskListener() {
			
			@Override
			public void onTaskSuccess(NetworkTask task, String result) {
				System.out.println("开店流程-选择行业==="+result);
				Response rs1 = 
						Response.parse(result);
				if (ErrorChecker.success(act, rs1, true)) {
					UIUtils.toast(ctx,"填写选择行业提交到后台成功!", 3000);
					// Screens listening for ACTION_REFRESH_DATA reload before this one closes.
					sendBroadcast(new Intent("ACTION_REFRESH_DATA"));
					finish();
				}
			}
			
			@Override
			public void onTaskReady(NetworkTask task) {
				if(!progressDialog.isShowing())
					progressDialog.show();
			}
			
			@Override
			public void onTaskError(NetworkTask task, String error) {
				progressDialog.dismiss();
				Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onTaskDone(NetworkTask task) {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				networkTask = null;
			}
			
			@Override
			public void onTaskCanceled(NetworkTask task) {
				
			}
		});
	}
	
	private void getStoreIndustry() {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkTask != null) {
			return;
		}
		// Unlike addStore, the token and user id go in the body, not the path.
		networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/store/getStoreIndustry")
				.appendBody("token", app.info.getToken())
				.appendBody("userId", app.info.getId());
		
		networkTask.doPost2(new NetworkTaskListener() {

			@Override
			public void onTaskReady(NetworkTask task) {
				if(!progressDialog.isShowing())
					progressDialog.show();
				
			}

			@Override
			public void onTaskCanceled(NetworkTask task) {
				
			}

			@Override
			public void onTaskError(NetworkTask task, String error) {
				Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onTaskDone(NetworkTask task) {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				networkTask = null;
			}

			@Override
			public void onTaskSuccess(NetworkTask task, String result) {
				System.out.println("获取行业分类列表==="+result);
				ListDataResponse<IndustryTypeBean> rs = 
						ListDataResponse.parse(result, IndustryTypeBean.class);
				
				if (ErrorChecker.success(act, rs, true)) {
					if (rs.data != null) {
						initData(rs.data);
					}
				}
			}
		});
	}
	
	private void initData(List<IndustryTypeBean> data){
		// Tags follow the server's order, not the order of the ids. A selected id missing from the
		// response gets no tag. A repeated id adds the same industry twice.
		for(IndustryTypeBean b : data){
			for (int i = 0; i < selectIds.size(); i++) {
				if(b.getId() == selectIds.get(i)){
					selectData.add(b);
				}
			}
		}
		
		// If nothing matched, the tag view is left unchanged.
		if(selectData != null && selectData.size() > 0){
			List<TagBean> tags = new ArrayList<TagBean>();
			
			for (int i = 0; i < selectData.size(); i++) {
				TagBean tag = new TagBean(selectData.get(i).getName(),selectData.get(i));
				tags.add(tag);
			}
			System.out.println("选择行业标签返回==="+tags);
			tagview.setTags(tags);
		}
		System.out.println("根据后台接口返回ids 展示标签selectData=="+selectData);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EDIT_DATA:
			if(resultCode == RESULT_OK){
				if(data != null){
					// The picker result replaces selectData wholesale. If it is empty, the old
					// tags stay on screen, but selectData is empty, so the next submit is
					// rejected.
					selectData  = (List<IndustryTypeBean>) data.getSerializableExtra("propertyValues");
					if(selectData != null && selectData.size() > 0){
						List<TagBean> tags = new ArrayList<TagBean>();
						
						for (int i = 0; i < selectData.size(); i++) {
							TagBean tag = new TagBean(selectData.get(i).getName(),selectData.get(i));
							tags.add(tag);
						}
						System.out.println("选择行业标签返回==="+tags);
						tagview.setTags(tags);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
}
