/*
 * Lets the user pick values from one or two product specification groups, lists every resulting
 * combination with its own price, score and inventory, and returns the result to the calling
 * activity. If the intent carries a non-empty "data" list, that list is shown and edited directly.
 * Otherwise the groups are fetched from the server, then setData builds the tags and restores
 * earlier checks from selectBean, and refreshResult rebuilds the combinations. Each tag toggle and
 * each batch edit works on resultListDatas, which the adapter shares by reference, and the top-bar
 * confirm checks those rows before finishing.
 */
package com.oblania.businesshandgo;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.google.gson.GsonBuilder;
import com.oblania.adapter.PSResultDataAdapter;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.PSResultBean;
import com.oblania.bean.PSResultListItem;
import com.oblania.bean.PSSelectTags;
import com.oblania.bean.ProductSpecificationsBean;
import com.oblania.bean.ProductSpecificationsBean.Svl;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ExpandableHeightListView;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.GridTagView.OnTagSelectedListener;
import com.view.GridTagView.TagBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品规格
 */
public class ProductSpecificationsActivity extends BaseActivity {

	public final static int SELECT_PRODUCT_SPECIFICATIONS = 10;
	
	private TopBar topBar;
	private CustomProgressDialog progressDialog = null;// 加载数据进度条

	private JobnewApplication app;
	private GridTagView specification_one_tagList, specification_two_tagList;
	/**
	 * Set true only in setData when the server returns exactly two groups; it makes refreshResult
	 * and getFutureResultSize cross the two groups instead of listing group one alone.
	 */
	private boolean haveTwoTag;
	/**
	 * Both stay null until setData runs, and tag2 stays null when only one group exists.
	 */
	private List<TagBean> tag1, tag2;
	private String tag1Name, tag2Name;
	private TextView result_name, batch_set;
	private View result_layout;
	private TextView cancel_button,confirm_button;
	private Dialog dialog;
	/**
	 * Last price typed in the batch dialog, used to prefill the dialog the next time it opens.
	 */
	private String batchPrice;
	
	/**
	 * Last inventory typed in the batch dialog, prefilled the same way as batchPrice.
	 */
	private String batchInventory;
	
	private ExpandableHeightListView resultList;
	private TextView resultTip;
	private PSResultDataAdapter resultAdapter;
	/**
	 * Rebuilt by refreshResult and handed to the adapter as the same instance, so edits made in
	 * list rows land in these items.
	 */
	private ArrayList<PSResultListItem> resultListDatas = new ArrayList<PSResultListItem>();
	/**
	 * Caps the number of combinations: a check that would push getFutureResultSize above this is
	 * undone.
	 */
	private int resultMax = 20;// 规格组合结果最大数量
	private LayoutInflater inflater;
	private int secondClassifyId;

	private NetworkTask networkTask;
	
/**
 * Earlier selection passed in by the caller; setData uses it to pre-check tags and to seed row
 * values.
 */
private PSResultBean selectBean;
	
	@Override
	protected int initLayout() {
		return R.layout.product_specifications;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		inflater=LayoutInflater.from(ctx);
		// Defaults to -1 when the extra is absent, and that value is still sent to the server.
		secondClassifyId=getIntent().getIntExtra("secondClassifyId", -1);
		selectBean=(PSResultBean)getIntent().getSerializableExtra("selectBean");
		topBar = (TopBar) findViewById(R.id.product_specifications_tbr);

		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		specification_one_tagList = (GridTagView) findViewById(R.id.specification_one_tagList);
		specification_two_tagList = (GridTagView) findViewById(R.id.specification_two_tagList);
		result_layout = findViewById(R.id.result_layout);
		result_name = (TextView) findViewById(R.id.result_name);
		resultList = (ExpandableHeightListView) findViewById(R.id.result_list);
		batch_set = (TextView) findViewById(R.id.batch_set);
		resultTip = (TextView) findViewById(R.id.tip);
		resultAdapter = new PSResultDataAdapter(ctx);
		resultList.setAdapter(resultAdapter);
	}

	@Override
	protected void process() {
		// A missing or empty "data" extra means a fresh selection from the server, while a
		// non-empty one is edited as-is with both tag grids hidden.
		if(getIntent().getSerializableExtra("data") == null || 
				((ArrayList<PSResultListItem>) getIntent().getSerializableExtra("data")).size() == 0) {
			getProductSpecifications(secondClassifyId);
		} else {
			specification_one_tagList.setVisibility(View.GONE);
			specification_two_tagList.setVisibility(View.GONE);
			
			resultListDatas.clear();
			resultListDatas.addAll((ArrayList<PSResultListItem>) getIntent().getSerializableExtra("data"));
			result_name.setText("");
			resultTip.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			batch_set.setVisibility(View.VISIBLE);
			resultAdapter.data = resultListDatas;
			resultAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				// 保存
				// 点击确认 价格>0 总库存>0(规格为第一优先级，先判断价格，后判断库存)
				System.out.println("result======================" + String.valueOf(resultListDatas));
				// Prices are checked before inventory. "." is rejected explicitly because
				// Double.parseDouble throws on it. "0.0" parses to 0 and is rejected.
				for(PSResultListItem item : resultListDatas) {
					if(TextUtils.isEmpty(item.price) || ".".equals(item.price) || Double.parseDouble(item.price) <= 0) {
						UIUtils.toast(ctx, "价格必须大于0，请修改", 3000);
						
						return;
					}
				}
				
				// Blank inventories count as zero. For example, "3", "" and "0" total 3, so the
				// save passes. An empty list skips this check.
				if(resultListDatas.size() > 0) {
					int totalInventory = 0;
					for(PSResultListItem item : resultListDatas) {
						if(!TextUtils.isEmpty(item.inventory)) {
							totalInventory +=  Integer.parseInt(item.inventory);
						}
					}
					if(totalInventory <= 0) {
						UIUtils.toast(ctx, "总库存必须大于0，请修改", 3000);
						
						return;
					}
				}
				
				// The mode chosen in process also picks the result shape: a fresh selection
				// returns a PSResultBean, and passed-in data returns the list itself, both under
				// "bean".
				if(getIntent().getSerializableExtra("data") == null 
						|| ((ArrayList<PSResultListItem>) getIntent().getSerializableExtra("data")).size() == 0) {
					// Until the spec request has filled tag1 there is nothing to save.
					if(tag1 == null) {
						return;
					}
					PSResultBean psrb = new PSResultBean();
					ArrayList<PSSelectTags> pssts = new ArrayList<PSSelectTags>();
					PSSelectTags psst = new PSSelectTags();
					// Every tag in tag1 carries its group's id (see setData), so spId ends as that
					// id. Checked value ids are comma-joined, e.g. checked ids 5 and 8 give "5,8".
					for(TagBean tb : tag1) {
						psst.spId = tb.getId() + "";
						if(tb.isChecked()) {
							if(TextUtils.isEmpty(psst.selctedIds)) {
								psst.selctedIds = ((Svl)tb.getData()).getId() + "";
							} else {
								psst.selctedIds = psst.selctedIds + "," + ((Svl)tb.getData()).getId();
							}
						}
					}
					pssts.add(psst);
					
					// A second entry is always added, so selctedSpecInfo always has two elements;
					// with one group the second is a fresh, unfilled PSSelectTags.
					psst = new PSSelectTags();
					// 只有一种规格时 tag2 为空
					if(tag2 != null) {
						for(TagBean tb : tag2) {
							psst.spId = tb.getId() + "";
							if(tb.isChecked()) {
								if(TextUtils.isEmpty(psst.selctedIds)) {
									psst.selctedIds = ((Svl)tb.getData()).getId() + "";
								} else {
									psst.selctedIds = psst.selctedIds + "," + ((Svl)tb.getData()).getId();
								}
							}
						}
					}
					pssts.add(psst);
					psrb.selctedSpecInfo = pssts;
					psrb.specInfo = resultListDatas;
					// The JSON string is only printed; the intent carries the bean object itself.
					String info = new GsonBuilder().create().toJson(psrb);
					System.out.println("info======================" + info);
					
					Intent intent = new Intent();
					intent.putExtra("bean", psrb);
					setResult(RESULT_OK,intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("bean", resultListDatas);
					setResult(RESULT_OK,intent);
					finish();
				}
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		specification_one_tagList
				.setOnTagSelectedListener(new OnTagSelectedListener() {
					
					@Override
					public void onTagSelected(TagBean t, int position) {
						// Unchecking is always allowed. A new check is applied first so
						// getFutureResultSize counts it, then undone if over the cap. For example,
						// 4 values checked in one group and 5 in the other give 20; a sixth in
						// either group gives 24 and is undone.
						if (t.isChecked()) {
							t.setChecked(false);
							specification_one_tagList.getAdapter()
									.notifyDataSetChanged();
							refreshResult();
						} else {
							t.setChecked(true);
							if (getFutureResultSize() > resultMax) {
								t.setChecked(false);
								UIUtils.toast(ctx, "组合最大不能超过" + resultMax + "条", 2000);
							}
							specification_one_tagList.getAdapter()
									.notifyDataSetChanged();
							refreshResult();
						}
					}
				});

		specification_two_tagList
				.setOnTagSelectedListener(new OnTagSelectedListener() {
					@Override
					public void onTagSelected(TagBean t, int position) {
						if (t.isChecked()) {
							// 已经选中 再点取消
							t.setChecked(false);
							specification_two_tagList.getAdapter()
									.notifyDataSetChanged();
							refreshResult();
						} else {
							// 点击了
							t.setChecked(true);
							if (getFutureResultSize() > resultMax) {
								t.setChecked(false);
								UIUtils.toast(ctx, "组合最大不能超过" + resultMax + "条", 2000);
							}
							specification_two_tagList.getAdapter()
									.notifyDataSetChanged();
							refreshResult();
						}
					}
				});
	}
	
	/**
	 * Builds a new dialog on each call. Confirm writes the raw text into every row without
	 * checking it, which is left to the top-bar save. Cancel or an outside touch leaves the rows
	 * unchanged.
	 */
	public void onBatchSet(View v) {
		dialog=new Dialog(ctx, R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.batch_set_dialog, null, false);
		final EditText price=(EditText)convertView.findViewById(R.id.prices);
		final EditText inventory=(EditText)convertView.findViewById(R.id.stock);
		
		price.setText(batchPrice);
		inventory.setText(batchInventory);
		
		cancel_button=(TextView)convertView.findViewById(R.id.cancel_button);
		confirm_button=(TextView)convertView.findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				batchPrice=price.getText().toString();
				
				batchInventory=inventory.getText().toString();
				
				for(PSResultListItem item:resultListDatas){
					item.price=batchPrice;
					item.inventory = batchInventory;
				}
				dialog.dismiss();
				resultAdapter.notifyDataSetChanged();
			}
		});
		cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(convertView);
		dialog.setCanceledOnTouchOutside(true); // 点击外部可取消
		dialog.show(); 
	}
	
	

	/**
	 * With two groups, rows are the cross product of checked values, with ids "id1,id2", and none
	 * are made unless both groups have a check. With one group there is a row per checked value.
	 * Each new row copies price, score and inventory from the old row with the same ids.
	 */
	private void refreshResult() {// 选择之后结果
		ArrayList<PSResultListItem> temp = new ArrayList<PSResultListItem>();
		if (haveTwoTag) {
			List<TagBean> select1 = new ArrayList<TagBean>();
			List<TagBean> select2 = new ArrayList<TagBean>();
			for (TagBean t1 : tag1) {
				if (t1.isChecked()) {
					select1.add(t1);
				}
			}

			for (TagBean t2 : tag2) {
				if (t2.isChecked()) {
					select2.add(t2);
				}
			}

			boolean haveTwoSelect = select1.size() > 0 && select2.size() > 0;
			if (haveTwoSelect) {
				for (TagBean s1 : select1) {
					for (TagBean s2 : select2) {
						PSResultListItem item = new PSResultListItem();
						item.name = "“" + s1.getTitle() + "”+“" + s2.getTitle()
								+ "”";
						item.ids = ((Svl) s1.getData()).getId() + ","
								+ ((Svl) s2.getData()).getId();
						for(PSResultListItem oldItem : resultListDatas) {
							if(item.ids.equals(oldItem.ids)) {
								item.price = oldItem.price;
								item.score = oldItem.score;
								item.inventory = oldItem.inventory;
								break;
							}
						}
						temp.add(item);
					}
				}
			}
		} else if (tag1 != null && tag1.size() != 0) {
			for (TagBean tag : tag1) {
				if (tag.isChecked()) {
					PSResultListItem item = new PSResultListItem();
					item.name = "“" + tag.getTitle() + "”";
					item.ids = ((Svl) tag.getData()).getId() + "";
					for(PSResultListItem oldItem : resultListDatas) {
						if(item.ids.equals(oldItem.ids)) {
							item.price = oldItem.price;
							item.score = oldItem.score;
							item.inventory = oldItem.inventory;
							break;
						}
					}
					temp.add(item);
				}
			}
		}

		// Clearing only after the copy loop above is what lets old prices survive a re-selection.
		resultListDatas.clear();
		resultListDatas.addAll(temp);

		// With no rows, the tip replaces the list and the batch button.
		if (resultListDatas.size() > 0) {
			resultTip.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
			batch_set.setVisibility(View.VISIBLE);
			resultAdapter.data = resultListDatas;
			resultAdapter.notifyDataSetChanged();
		} else {
			resultTip.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			batch_set.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts what refreshResult would produce after the current checks, e.g. 3 × 4 checked values
	 * gives 12. When only one of two groups has checks, it returns that group's count.
	 */
	private int getFutureResultSize() {
		int size = 0;
		if (haveTwoTag) {
			List<TagBean> select1 = new ArrayList<TagBean>();
			List<TagBean> select2 = new ArrayList<TagBean>();
			for (TagBean t1 : tag1) {
				if (t1.isChecked()) {
					select1.add(t1);
				}
			}

			for (TagBean t2 : tag2) {
				if (t2.isChecked()) {
					select2.add(t2);
				}
			}

			// tag1 多条 tag2空的 返回 t1的size
			// tag2 多条 tag1空的 返回 t2的size

			System.out.println("tt=========" + select1 + "==" + select2);

			boolean haveTwoSelect = select1.size() > 0 && select2.size() > 0;
			if (haveTwoSelect) {
				for (TagBean s1 : select1) {
					for (TagBean s2 : select2) {
						size++;
					}
				}
			} else {
				if (select1.size() > 0) {
					size = select1.size();
				} else if (select2.size() > 0) {
					size = select2.size();
				}
			}

		} else if (tag1 != null && tag1.size() != 0) {
			for (TagBean tag : tag1) {
				if (tag.isChecked()) {
					size++;
				}
			}
		}

		return size;
	}
	
	/**
	 * Offline, only a toast is shown and the tag lists stay empty. The networkTask null check
	 * keeps a second request from starting while one is in flight, and onTaskDone clears it.
	 */
	private void getProductSpecifications(int secondClassifyId) {
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask
						.create("https://shop.example:8081/souguangApp/merchant/getSpecificationByIndustryClassifyId")
						.appendBody("token", app.info.getToken())
						.appendBody("userId", app.info.getId())
						.appendBody("industryClassifyId", secondClassifyId+"");
				
				System.out.println("根据行业二级id获取规格industryClassifyId===="+secondClassifyId);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onTaskSuccess(NetworkTask task,String result) {
						System.out.println("获取商品规格==="+result);
						SingleDataResponse<ProductSpecificationsBean> rs = 
								SingleDataResponse.parse(result, ProductSpecificationsBean.class);
						// setData runs only when ErrorChecker.success accepts the parsed response.
						if (ErrorChecker.success(act, rs, true)) {
							System.out.println("rs============" + String.valueOf(rs.data));
							setData(rs.data);
						}
					}

					@Override
					public void onTaskError(NetworkTask task, String error) {
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						networkTask = null;
					}
				});
			}
		}
	}
	
	/**
	 * No groups means nothing to select, so the screen closes. Group 0 always fills tag1, and
	 * group 1 is used only when there are exactly two groups; three or more leave haveTwoTag false
	 * and use group 0 alone.
	 */
	private void setData(ProductSpecificationsBean data) {
		if(data == null || data.getSvo() == null || data.getSvo().size() == 0) {
			UIUtils.toast(ctx, "缺失规格", 2000);
			finish();
			
			return;
		}
		
		List<String> selectTagIds = new ArrayList<String>();
		if(selectBean != null) {
			for(PSSelectTags pt : selectBean.selctedSpecInfo) {
				if(!TextUtils.isEmpty(pt.selctedIds)) {
					// Ids from both saved groups go into one flat list, so a value is checked if
					// its id appears in either group's saved ids.
					String[] ids = pt.selctedIds.split(",");
					for(String id : ids) {
						selectTagIds.add(id);
					}
				}
			}
			// Swapping in the saved rows before refreshResult lets their price, score and
			// inventory carry over to matching combinations.
			resultListDatas = selectBean.specInfo;
		}
		
		tag1Name = data.getSvo().get(0).getSpName();
		tag1 = new ArrayList<TagBean>();
		for(Svl svl : data.getSvo().get(0).getSvl()) {
			TagBean tag = new TagBean(svl.getName(), svl);
			tag.setId(data.getSvo().get(0).getSpId());
			// The match is on the id as a string, the same form selctedIds was split into.
			if(selectTagIds.contains(svl.getId() + "")) {
				tag.setChecked(true);
			}
			tag1.add(tag);
		}
		
		if(data.getSvo().size() == 2) {
			haveTwoTag = true;
			
			tag2Name = data.getSvo().get(1).getSpName();
			tag2 = new ArrayList<TagBean>();
			for(Svl svl : data.getSvo().get(1).getSvl()) {
				TagBean tag = new TagBean(svl.getName(), svl);
				tag.setId(data.getSvo().get(1).getSpId());
				if(selectTagIds.contains(svl.getId() + "")) {
					tag.setChecked(true);
				}
				tag2.add(tag);
			}
		}
		
		specification_one_tagList.setTitle(tag1Name);
		specification_one_tagList.setTags(tag1);
		
		if (haveTwoTag) {
			specification_two_tagList.setVisibility(View.VISIBLE);
			specification_two_tagList.setTitle(tag2Name);
			specification_two_tagList.setTags(tag2);
			result_name.setText(tag1Name + "/" + tag2Name);
		} else {
			specification_two_tagList.setVisibility(View.GONE);
			result_name.setText(tag1Name);
		}
		
		// Rebuilds rows from the restored checks, so a reopened screen shows its earlier
		// combinations.
		refreshResult();
	}
	
	/**
	 * Fills each of tag1 and tag2 with sixteen locally named tags that have no Svl data attached;
	 * it does not set haveTwoTag or touch any view.
	 */
	private void getData() {
		tag1Name = "颜色";
		tag1 = new ArrayList<TagBean>();
		for (int i = 0; i < 16; i++) {
			TagBean tag = new TagBean("颜色" + i, null);
			tag1.add(tag);
		}

		tag2Name = "尺寸";
		tag2 = new ArrayList<TagBean>();
		for (int i = 0; i < 16; i++) {
			TagBean tag = new TagBean("尺寸" + i, null);
			tag2.add(tag);
		}		
	}
}
