/*
 * Form for adding a bank card: the bank list is fetched at start and turned into picker options,
 * and the picked bank's id is kept in bankId. onSubmit checks the holder name, the card number (at
 * least 16 characters), the branch text and the chosen bank in that order, stopping with a toast
 * at the first failure. addBankCard then posts these values with the token. On success it
 * broadcasts ACTION_REFRESH_LIST and closes the screen. Each NetworkTask field is non-null only
 * while its request is pending, so repeated taps send nothing extra.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.BankBean;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.view.pickerview.OptionsPickerView;
import com.view.pickerview.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity {
	private TopBar topBar;
	private EditText et_user_name,et_card_number,et_bank_account;
	private CustomProgressDialog progressDialog = null;
	private TextView et_bank;
	/**
	 * Replaced as a whole by the server list when that list has at least one entry.
	 */
	private List<BankBean> banklist = new ArrayList<BankBean>();
	private OptionsPickerView pvOptions;
	/**
	 * Picker rows built from banklist; each entry's description holds the bank id as text.
	 */
	private ArrayList<ProvinceBean> options1Items = new ArrayList<ProvinceBean>();
	private NetworkTask networkTask,networkTaskOne;
	private JobnewApplication app;
	/**
	 * Null until a bank is picked, and onSubmit treats that as missing.
	 */
	private String bankId;
	@Override
	protected int initLayout() {
		return R.layout.add_bank_card;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.add_bank_card_tbr);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_card_number = (EditText) findViewById(R.id.et_card_number);
		et_bank_account = (EditText) findViewById(R.id.et_bank_account);
		et_bank = (TextView) findViewById(R.id.et_bank);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
		 pvOptions = new OptionsPickerView(ctx);
		 pvOptions.setCancelable(true);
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

	}

	@Override
	protected void process() {
		getBankList();
	}
	
	/**
	 * Picker row options1 maps directly to options1Items at the same index. The picker opens at
	 * the first bank; with no banks loaded, confirming picks nothing.
	 */
	public void onSelectBank(View v){
		pvOptions.setPicker(options1Items);
		pvOptions.setCyclic(false);
		pvOptions.setSelectOptions(0);
		pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
			 if (options1Items.isEmpty()) return;
			 bankId = options1Items.get(options1).getDescription();
			 et_bank.setText(options1Items.get(options1).getName());
			}
		});
		pvOptions.show();
	}
	
	public void onSubmit(View v){
		String user_name = et_user_name.getText().toString().trim();
		if(TextUtils.isEmpty(user_name)){
			Toast.makeText(ctx, "请输入持卡人!", Toast.LENGTH_SHORT).show();
			return;
		}
		String card_number = et_card_number.getText().toString().trim();
		if(TextUtils.isEmpty(card_number)){
			Toast.makeText(ctx, "请输入卡号!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the trimmed length is checked: 15 characters are rejected and 16 or more pass. The
		// content is not checked for digits.
		if(card_number.length()<16){
			Toast.makeText(ctx, "卡号长度不能小于16位!", Toast.LENGTH_SHORT).show();
			return;
		}
		String bank_account = et_bank_account.getText().toString().trim();
		if(TextUtils.isEmpty(bank_account)){
			Toast.makeText(ctx, "请输入开户行!", Toast.LENGTH_SHORT).show();
			return;
		}
		// isEmpty also covers null, so a submit made before any bank is picked stops here.
		if(TextUtils.isEmpty(bankId)){
			Toast.makeText(ctx, "请选择银行!", Toast.LENGTH_SHORT).show();
			return;
		}
		addBankCard(user_name, card_number, bankId, bank_account);
	}
	
	/**
	 * An empty or missing list adds no picker options. The networkTaskOne guard stops a parallel
	 * request.
	 */
	private void getBankList(){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTaskOne == null) {
				networkTaskOne = NetworkTask
						.create("https://api.example:8081/souguangApp/bankCard/banklist");
				networkTaskOne.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("获取银行卡===" + result);
						ListDataResponse<BankBean> rs = ListDataResponse
								.parse(result, BankBean.class);
						if (ErrorChecker.success(act, rs, true)) {
							if(rs.data!=null){
								if(rs.data.size()>0){
							    banklist = rs.data;
							    initBank();
								}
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
						Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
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
	}
	
	/**
	 * Appends one option per bank, with the list index as its id, the bank name as its name and
	 * the bank id as text as its description. For example, a bank with id 7 at index 0 becomes (0,
	 * name, "7").
	 */
	private void initBank(){
		for(int i = 0; i < banklist.size();i++){
			ProvinceBean bank = new ProvinceBean(i, banklist.get(i).getBankName(), banklist.get(i).getId()+"", null);
			options1Items.add(bank);
		}
	}
	
	/**
	 * The bankId parameter shadows the field. The picked bank's id is sent under bankName.id and
	 * the branch text under bankNamez.
	 */
	private void addBankCard(String user_name,String card_number,String bankId,String bank_account){
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				networkTask = NetworkTask
						.create("https://api.example:8081/souguangApp/bankCard/add")
						.appendBody("token", app.info.getToken())
						.appendBody("cardNumber", card_number)
						.appendBody("name", user_name)
						.appendBody("bankName.id", bankId)
						.appendBody("bankNamez", bank_account);
				networkTask.doPost2(new NetworkTaskListener() {
					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("添加银行卡===" + result);
						Response rs = Response.parse(result);
						if (ErrorChecker.success(act, rs, true)) {
							// Notifies any receiver of ACTION_REFRESH_LIST before this screen
							// closes.
							sendBroadcast(new Intent("ACTION_REFRESH_LIST"));
							finish();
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
					}

					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Reset so that a later submit, for example after the server rejects one,
						// can send again.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}
				});
			}
		}
	}
     
}
