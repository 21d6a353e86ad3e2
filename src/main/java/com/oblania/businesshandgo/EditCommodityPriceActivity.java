/*
 * Lets the user edit a commodity's price, stock and score, then returns the edited bean to the
 * calling screen. process() reads the bean from the "data" extra and fills the three fields, or
 * toasts and closes if the extra is missing. The top bar's right button validates the fields,
 * writes them into that same bean and returns it with RESULT_OK. The left button closes without
 * setting a result.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.EditCommodityDesAndPriceBean;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class EditCommodityPriceActivity extends BaseActivity{
	///////////////////////////////////////////////////////////////////////
	//常量					         *
	///////////////////////////////////////////////////////////////////////
	public final static int REQUEST_TAKE_PHOTO=101;
	public final static int REQUEST_PICK_PHOTO=102;
	///////////////////////////////////////////////////////////////////////
	//控件					         *
	///////////////////////////////////////////////////////////////////////
	private TopBar topBar;
	private EditText edit_price,edit_inventory,et_score;
	private View edit_price_layout,edit_inventory_layout,edit_score_layout;
	///////////////////////////////////////////////////////////////////////
	//变量					         *
	///////////////////////////////////////////////////////////////////////
	private EditCommodityDesAndPriceBean data;
	private NetworkTask networkTask,networkTaskOne;
	private JobnewApplication app;
	private CustomProgressDialog progressDialog = null;
	@Override
	protected int initLayout() {
		return R.layout.edit_commodity_price_layout;
	}

	@Override
	protected void initViews() {
		app=(JobnewApplication) getApplication();
		topBar=(TopBar) findViewById(R.id.edit_or_add_commodity_tbr);
		edit_price_layout=findViewById(R.id.edit_price_layout);
		edit_inventory_layout=findViewById(R.id.edit_inventory_layout);
		edit_price=(EditText) findViewById(R.id.et_price);
		edit_score_layout=findViewById(R.id.edit_score_layout);
		et_score=(EditText) findViewById(R.id.et_score);
		edit_inventory=(EditText) findViewById(R.id.et_stock);
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(ctx);
			}
	}

	@Override
	protected void setEvent() {
	
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				// Price must be present and greater than 0. The empty and lone "." checks come first
				// so that neither is parsed.
				if(TextUtils.isEmpty(edit_price.getText().toString()) || ".".equals(edit_price.getText().toString()) || Double.parseDouble(edit_price.getText().toString())<=0){
					UIUtils.toast(ctx, "价格必须大于0", 3000);
				}else{
					double price=Double.parseDouble(edit_price.getText().toString());
					// Stock must be present and above 0, so "0" or an empty field shows the toast
					// and nothing is returned.
					if(TextUtils.isEmpty(edit_inventory.getText().toString()) || Integer.parseInt(edit_inventory.getText().toString())<=0){
						UIUtils.toast(ctx, "库存必须大于0", 3000);
					}else{
						int inventory=Integer.parseInt(edit_inventory.getText().toString());
						// Score is optional: an empty or non-positive entry is sent as 0, e.g. ""
						// gives 0 and "15" gives 15.
						int score=0;
						if(!TextUtils.isEmpty(et_score.getText().toString()) && Integer.parseInt(et_score.getText().toString())>0){
							score=Integer.parseInt(et_score.getText().toString());
						}
						// The checked values overwrite the fields of the bean that was received,
						// so every other field of it goes back unchanged.
						data.price=price;
						data.inventory=inventory;
						data.score=score;
						Intent intent = new Intent();
		                intent.putExtra("data", data);
		                // The result must be set before finish() so that the caller receives
		                // RESULT_OK together with the "data" extra.
		                EditCommodityPriceActivity.this.setResult(RESULT_OK, intent);
		                EditCommodityPriceActivity.this.finish();
					}
					
				}
				
			}

			@Override
			public void leftBtnClick() {
				// Closes without calling setResult, so the caller gets no edited bean.
				EditCommodityPriceActivity.this.finish();
			}
			
		});
	}

	@Override
	protected void process() {
		data = (EditCommodityDesAndPriceBean) getIntent().getSerializableExtra("data");
		if(data == null){
			UIUtils.toast(ctx, "数据有误", 2000);
			finish();
		}else{
			// Concatenating with "" turns the numbers into text, so a price of 12 shows as "12.0"
			// and a stock of 5 as "5".
			edit_price.setText(data.price+"");
			edit_inventory.setText(data.inventory+"");
			et_score.setText(data.score+"");
		}
	}

}
