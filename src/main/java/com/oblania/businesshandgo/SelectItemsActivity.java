/*
 * Shows a list of choices loaded from the server and hands the user's pick back to the calling
 * activity as its result. The intent's editType decides which of three loaders initData starts and
 * how ids passed in the intent pre-select rows. Every reply goes through setData into the
 * adapter's shared data list. In single-select mode a row tap returns one IndustryTypeBean at
 * once. In multi-select mode taps toggle rows up to selectMaxValue, and the top bar's right button
 * returns every selected bean under "propertyValues".
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.adapter.SelectItemListAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.IndustryTypeBean;
import com.oblania.bean.SelectItem;
import com.oblania.parser.ListDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectItemsActivity extends BaseActivity{

	/**
	 * editType codes a caller can pass; each selects both the request made in initData and the
	 * extra the result is returned under.
	 */
	public static final int SELECT_INDUSTRY = 0x01; //选择行业
	public static final int SELECT_FIRST_INDUSTRY_CLASSIFY = 0x02; //选择一级分类
	public static final int SELECT_SECOND_INDUSTRY_CLASSIFY = 0x03; //选择二级分类
	public static final int SELECT_PROPERTY = 0x04; //店铺动态属性

	private ListView listView;
	private SelectItemListAdapter listAdapter;
	private int editType;
	/**
	 * Read once from the intent; decides whether a row tap finishes the screen at once or toggles
	 * the row, and whether the right top-bar button is shown.
	 */
	private boolean multiSelect;
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Shared by all three loaders: it is non-null while a request is in flight, so a load started
	 * meanwhile is skipped, and each onTaskDone sets it back to null.
	 */
	private NetworkTask networkTask;
	private JobnewApplication app;
	private Intent fromIntent;
	private String title;
	private LayoutInflater inflater;
	private ArrayList<String> propertySelectIds; //店铺动态属性选择的id集合
	private int propertyId; //店铺动态属性id
	private ArrayList<String> industrySelectIds; //经营行业选择的id集合
	private int oneClassifyId; //一级分类id
	private int selectId; //选择的id
	/**
	 * Upper bound on checked rows in multi-select mode; it is 6 when the intent does not carry it.
	 */
	private int selectMaxValue; //最多选择数

	@Override
	protected int initLayout() {
		return R.layout.select_item_activity_layout;
	}

	@Override
	protected void initViews() {
		fromIntent = getIntent();
		app = (JobnewApplication) getApplication();
		inflater = LayoutInflater.from(ctx);
		topBar = (TopBar) findViewById(R.id.company_size_tbr);
		listView = (ListView) findViewById(R.id.listView);

		title = fromIntent.getStringExtra("title");
		// -2 matches none of the SELECT_ codes, so a caller that omits editType gets an empty list
		// and, in single-select mode, an empty result intent.
		editType = fromIntent.getIntExtra("editType", -2);
		multiSelect = fromIntent.getBooleanExtra("multiSelect", false);
		selectMaxValue = fromIntent.getIntExtra("selectMaxValue", 6);

		if(!TextUtils.isEmpty(title))
			topBar.setTitle(title);

		// INVISIBLE rather than GONE keeps the button's space in the bar, so the title sits in the
		// same place in both modes.
		if(multiSelect)
			topBar.getRightBtn().setVisibility(View.VISIBLE);
		else
			topBar.getRightBtn().setVisibility(View.INVISIBLE);

		if(progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(ctx);

		listAdapter = new SelectItemListAdapter(ctx);
		listView.setAdapter(listAdapter);
	}

	@Override
	protected void setEvent() {

		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				Intent intent = new Intent();
				// Sends every row whose selected flag is set, in list order; with nothing selected
				// an empty list is still returned with RESULT_OK.
				intent.putExtra("propertyValues", getSelectData());
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!multiSelect) {
					Intent intent = new Intent();
					// The classification cases return the bean alone under "bean", while
					// SELECT_PROPERTY wraps it in a one-element list under "propertyValues", the
					// same shape the right button returns in multi-select mode.
					switch (editType) {
					case SELECT_FIRST_INDUSTRY_CLASSIFY:
					case SELECT_SECOND_INDUSTRY_CLASSIFY:
						intent.putExtra("bean", (IndustryTypeBean)listAdapter.data.get(position).getData());
						break;
					case SELECT_PROPERTY:
						ArrayList<IndustryTypeBean> propertyValues = new ArrayList<>();
						propertyValues.add((IndustryTypeBean)listAdapter.data.get(position).getData());
						intent.putExtra("propertyValues", propertyValues);
						break;
					default:
						break;
					}
					setResult(RESULT_OK, intent);
					finish();
				}else {
					SelectItem item = listAdapter.data.get(position);
					// Unchecking is always allowed; only a new check is tested against the limit.
					// Example: with selectMaxValue 6 and six rows checked, tapping a seventh
					// unchecked row only shows the toast and leaves the list unchanged.
					if(item.isSelected())
						item.setSelected(false);
					else {
						if(getSelectSize() < selectMaxValue) {
							item.setSelected(true);
						}else {
							UIUtils.toast(act, "最多选择"+selectMaxValue+"个", 2000);
						}
					}
					// Redraws the rows so the changed selected flag shows on screen.
					listAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void process() {
		initData();
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		// Each case stores the pre-selection data its reply handler compares against, then starts
		// the request. Those fields must be set before the reply arrives, because onTaskSuccess
		// reads them.
		switch (editType) {
		case SELECT_INDUSTRY:
			industrySelectIds = (ArrayList<String>) fromIntent.getSerializableExtra("industrySelectIds");
			getStoreIndustry();
			break;
		case SELECT_FIRST_INDUSTRY_CLASSIFY:
			selectId = fromIntent.getIntExtra("selectId", -1);
			getStoreIndustry();
			break;
		case SELECT_SECOND_INDUSTRY_CLASSIFY:
			selectId = fromIntent.getIntExtra("selectId", -1);
			oneClassifyId = fromIntent.getIntExtra("oneClassifyId", -1);
			// Concatenating with an empty string sends the id as text; if the intent lacked it,
			// "-1" is sent.
			getStoreLastIndustry(oneClassifyId+"");
			break;
		case SELECT_PROPERTY:
			propertyId = fromIntent.getIntExtra("propertyId", -1);
			propertySelectIds = (ArrayList<String>) fromIntent.getSerializableExtra("propertySelectIds");
			getPropertyValueById(propertyId+"");
			break;
		default:
			break;
		}

	}


	/**
	 * 获取选择的数据
	 */
	private ArrayList<IndustryTypeBean> getSelectData() {

		ArrayList<IndustryTypeBean> propertyValues = new ArrayList<IndustryTypeBean>();

		for(SelectItem item : listAdapter.data) {
			if(item.isSelected()) {
				propertyValues.add((IndustryTypeBean)item.getData());
			}
		}
		return propertyValues;
	}

	/**
	 * 返回集合中被选数据的总数
	 */
	private int getSelectSize() {
		// Counts by scanning the whole list on each tap rather than keeping a counter, so the
		// count stays right after setData replaces the rows.
		int i = 0;

		for(SelectItem item : listAdapter.data) {
			if(item.isSelected())
				i++;
		}
		return i;
	}


	/**
	 * 获取行业的种类
	 */
	private void getStoreIndustry() {
		// Without a connection only a toast is shown; nothing retries, and the list stays empty.
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				System.out.println("userId==="+app.info.getId()+"    storeId=="+app.info.getStoreid());

				networkTask = NetworkTask
						.create("https://api.shop.example:8081/souguangApp/store/getStoreIndustry").appendBody("token", app.info.getToken()).appendBody("userId", app.info.getId());

				// storeId is added only when picking a first-level classification; the
				// SELECT_INDUSTRY request carries just token and userId.
				if(editType == SELECT_FIRST_INDUSTRY_CLASSIFY) { //添加商品时进入分类
					System.out.println("添加商品时进入分类------------------------");
					networkTask.appendBody("storeId", app.info.getStoreid());
				}

				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("获取行业一级分类列表==="+result);
						ListDataResponse<IndustryTypeBean> rs = ListDataResponse.parse(result, IndustryTypeBean.class);
						if (ErrorChecker.success(act, rs, true)) {
							// When data is null, setData is not called and the list keeps whatever
							// it showed before.
							if(rs.data != null) {
								ArrayList<SelectItem> items = new ArrayList<SelectItem>();
								for(IndustryTypeBean itb : rs.data) {
									// A first-level classification checks the one row whose id
									// equals selectId. Industry selection checks each row whose
									// id, as a string, is in industrySelectIds; e.g. id 12 is
									// checked when the list holds "12". Beans for any other
									// editType are dropped.
									if(editType == SELECT_FIRST_INDUSTRY_CLASSIFY) {
										items.add(new SelectItem(itb.getName(), itb.getId() == selectId, itb));
									}else if(editType == SELECT_INDUSTRY) {
										items.add(new SelectItem(itb.getName(), industrySelectIds != null && industrySelectIds.contains(itb.getId()+""), itb));
									}
								}
								setData(items);
							}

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

						// Clearing the guard here, after both success and error, lets a later load
						// run.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}

				});
			}
		}
	}

	/**
	 * 根据一级分类Id获取二级分类信息
	 * @param oneClassfyId
	 */
	private void getStoreLastIndustry(String oneClassfyId) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {

				networkTask = NetworkTask
						.create("https://api.shop.example:8081/souguangApp/store/getStoreLastIndustry").appendBody("token", app.info.getToken()).appendBody("userId", app.info.getId()).appendBody("industyId", oneClassfyId);
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("获取行业二级分类列表==="+result);
						ListDataResponse<IndustryTypeBean> rs = ListDataResponse.parse(result, IndustryTypeBean.class);
						if (ErrorChecker.success(act, rs, true)) {
							if(rs.data != null) {
								ArrayList<SelectItem> items = new ArrayList<SelectItem>();
								for(IndustryTypeBean itb : rs.data) {
									// At most the rows whose id equals selectId start checked;
									// with the default -1, none do unless the server returns that
									// id.
									items.add(new SelectItem(itb.getName(), itb.getId() == selectId, itb));
								}
								setData(items);
							}

						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing())
							progressDialog.show();
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						progressDialog.dismiss();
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
	}

	/**
	 * 获取动态属性值
	 * @param propertyId
	 */
	private void getPropertyValueById(String propertyId) {
		if(!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else {
			if(networkTask == null) {
				networkTask = NetworkTask.create("https://api.shop.example:8081/souguangApp/merchant/getPropertyValueById")
						.appendBody("token", app.info.getToken())
						.appendBody("userId", app.info.getId())
						.appendBody("propertyId", propertyId);
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("动态属性列表==="+result);
						ListDataResponse<IndustryTypeBean> rs = ListDataResponse.parse(result, IndustryTypeBean.class);
						if (ErrorChecker.success(act, rs, true)) {
							if(rs.data != null) {
								ArrayList<SelectItem> items = new ArrayList<SelectItem>();
								for(IndustryTypeBean itb : rs.data) {
									// propertySelectIds is null when the intent lacks it; the null
									// check then leaves every row unchecked.
									items.add(new SelectItem(itb.getName(), propertySelectIds != null && propertySelectIds.contains(itb.getId()+""), itb));
								}
								setData(items);
							}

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

						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}
				});
			}
		}
	}

	/**
	 * Fills the adapter's existing list in place rather than assigning a new one, so
	 * listAdapter.data stays the same object that the click handlers and counting methods read. A
	 * null or empty argument leaves the list empty.
	 */
	private void setData(List<SelectItem> data) {
		listAdapter.data.clear();
		if(data != null &&  data.size()>0) {
			listAdapter.data.addAll(data);
		}
		listAdapter.notifyDataSetChanged();
	}


}
