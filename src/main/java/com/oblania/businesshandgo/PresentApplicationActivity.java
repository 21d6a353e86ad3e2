/*
 * Lets the user withdraw money to a chosen bank card. setEvent shows the balance passed in the
 * "balance" extra and wires the submit button and the bank row. The bank row opens
 * MyBankCardActivity for a result, and onActivityResult stores the returned card and fills the
 * card views. Submit runs chackData, which checks the amount, the card and the balance, then
 * showDialog asks for the payment password and its confirm button calls withdraw. withdraw posts
 * the request; a success broadcasts ACTION_REFRESH_DATA and closes the screen, while a 301 reply
 * saying no payment password is set opens prompt.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.BankCard;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 提现申请
 */
public class PresentApplicationActivity extends BaseActivity {
	private TopBar topBar;
	private RelativeLayout select_bank;
	/**
	 * Request code for the bank card picker; onActivityResult only handles results that carry this
	 * code.
	 */
	public static final int REQUEST_SELECT_DATA = 1;
	private Button btn_submit;
	/**
	 * Null until a card comes back from the picker; chackData will not continue while it is null,
	 * and withdraw sends its id.
	 */
	private BankCard bankCard;
	private TextView bank_name, cardNumber;
	private ImageView bank_icon;
	private JobnewApplication app;
	private EditText et_price, content;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Non-null only while a withdrawal request is running, because onTaskDone clears it; withdraw
	 * starts a new request only when it is null, so extra taps during a request send nothing.
	 */
	private NetworkTask networkTask;
	/**
	 * Balance text from the launching intent, which may be null or empty.
	 */
	private String balance;
	private TextView balanceView;
	private Dialog dialog;
	private Button cancel_button, confirm_button;
	private AlertDialog myDialog = null;
	private LayoutInflater inflater;
	private Activity act;

	@Override
	protected int initLayout() {
		return R.layout.present_application;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		act = this;
		topBar = (TopBar) findViewById(R.id.present_application_tbr);
		select_bank = (RelativeLayout) findViewById(R.id.select_bank);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_price = (EditText) findViewById(R.id.et_price);
		inflater = LayoutInflater.from(ctx);
		bank_name = (TextView) findViewById(R.id.bank_name);
		cardNumber = (TextView) findViewById(R.id.bank_number);
		bank_icon = (ImageView) findViewById(R.id.bank_icon);
		balanceView = (TextView) findViewById(R.id.balance);
		balance = getIntent().getStringExtra("balance");
		// Creates the progress dialog once; withdraw's listener shows and hides this same
		// instance.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void process() {

	}

	@Override
	protected void setEvent() {
		// With no balance passed, the balance view keeps the text from its layout.
		if (!TextUtils.isEmpty(balance)) {
			balanceView.setText(balance);
		}
		btn_submit.setOnClickListener(clickListener);
		select_bank.setOnClickListener(clickListener);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				Intent intent = new Intent(ctx, ExplainActivity.class);
				// The explanation screen gets a display title and the "sellerwithdrawals" type
				// key.
				intent.putExtra("title", "提现说明");
				intent.putExtra("type", "sellerwithdrawals");
				startActivity(intent);
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});

	}

	// 提交数据
	private void chackData() {
		String price = et_price.getText().toString().trim();
		// A lone "." would make Float.parseFloat below throw, so it is treated the same as an
		// empty amount.
		if (TextUtils.isEmpty(price) || ".".equals(price)) {
			Toast.makeText(ctx, "请输入提现金额!", Toast.LENGTH_SHORT).show();
		} else if (bankCard == null) {
			Toast.makeText(ctx, "请选择银行卡!", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(balance) && Float.parseFloat(price) > Float.parseFloat(balance)) { // 余额未取到时由服务器检查
			Toast.makeText(ctx, "余额不足!", Toast.LENGTH_SHORT).show();
		} else {
			showDialog(price);
		}
	}

	/**
	 * Builds a new dialog on each call and keeps it in the dialog field so that a successful
	 * withdrawal can dismiss it; price is final so the confirm handler can pass it on.
	 */
	private void showDialog(final String price) {
		dialog = new Dialog(ctx, R.style.CustomProgressDialog);
		View convertView = inflater.inflate(R.layout.my_dialog, null, false);
		content = (EditText) convertView.findViewById(R.id.content);
		// Masks the typed payment password.
		content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		content.setHint(new SpannedString("输入支付密码"));
		cancel_button = (Button) convertView.findViewById(R.id.cancel_button);
		confirm_button = (Button) convertView.findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty check uses the untrimmed text, so a password made only of spaces is
				// still sent.
				if (TextUtils.isEmpty(content.getText().toString())) {
					UIUtils.toast(ctx, "请输入支付密码!", 3000);
				} else {
					withdraw(price, content.getText().toString());
				}
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.setContentView(convertView);
		// Tapping outside the dialog closes it without sending anything.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			boolean login = false;
			switch (v.getId()) {
			case R.id.btn_submit:

				chackData();
				break;
			case R.id.select_bank:
				intent = new Intent(ctx, MyBankCardActivity.class);
				// The picker gets mark=1, and its result is read from the "bankCard" extra in
				// onActivityResult.
				intent.putExtra("mark", 1);
				PresentApplicationActivity.this.startActivityForResult(intent,
						REQUEST_SELECT_DATA);
				login = false;
				break;
			default:
				break;
			}
			if (login) {
				PresentApplicationActivity.this.startActivity(intent);
			}
		}
	};

	private void withdraw(String price, String pws) {
		System.out.println("需要提现的钱price===========" + price);
		if (!CommonUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			if (networkTask == null) {
				// The POST body carries the user's token, the amount as typed, the selected card's
				// id and the payment password.
				networkTask = NetworkTask.create("https://shop.example:8081/souguangApp/withdraw/add")
						.appendBody("token", app.info.getToken())
						.appendBody("money", price)
						.appendBody("bankCard.id", bankCard.getId() + "")
						.appendBody("password", pws);
				networkTask.doPost2(new NetworkTaskListener() {

					@Override
					public void onTaskSuccess(NetworkTask task, String result) {
						System.out.println("提现===" + result);
						Response rs = Response.parse(result);

						if (ErrorChecker.success(act, rs, true)) {
							// Tells listeners for ACTION_REFRESH_DATA to reload, then closes the
							// password dialog and this screen.
							sendBroadcast(new Intent("ACTION_REFRESH_DATA"));
							dialog.dismiss();
							finish();
						} else {
							// Only a 301 code with exactly this message text leads to the
							// set-password prompt; any other failure gets no further handling
							// here.
							if (rs.reCode == 301) {
								if (rs.codeTxt.equals("用户支付密码未设置")) {
									prompt();
								}
							}
						}
					}

					@Override
					public void onTaskReady(NetworkTask task) {
						// Guards against showing the progress dialog twice.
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
						// Clearing the task lets the next confirm tap send a new request, whether
						// this one succeeded or failed.
						networkTask = null;
					}

					@Override
					public void onTaskCanceled(NetworkTask task) {

					}
				});
			}
		}

	}

	private void prompt() {
		myDialog = new AlertDialog.Builder(ctx).create();
		// The dialog is shown before its window content is set, so the custom layout replaces the
		// default AlertDialog content.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_main_info);

		Window window = myDialog.getWindow();
		// Width is two thirds of the screen width and height is two thirds of that width; a 1080
		// px wide screen gives 720 x 480.
		window.setLayout(UIUtils.getScreenWidth(ctx) * 2 / 3,
				UIUtils.getScreenWidth(ctx) * 2 / 3 * 2 / 3);
		TextView content = (TextView) window.findViewById(R.id.tv_dialog_message);
		content.setText("未设置支付密码，是否立马设置?");

		window.findViewById(R.id.cancel_operation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		// Confirm closes the prompt and opens SetPaymentPasswordActivity, while this withdrawal
		// screen stays open underneath.
		window.findViewById(R.id.finished_select).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						Intent intent = new Intent(ctx,
								SetPaymentPasswordActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SELECT_DATA:
			// A cancelled pick or a missing intent leaves any earlier card selected.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					bankCard = (BankCard) data
							.getSerializableExtra("bankCard");
					// 银行名称
					if (!TextUtils.isEmpty(bankCard.getBankName())) {
						bank_name.setText(bankCard.getBankName());
					} else {
						bank_name.setText("");
					}
					if (!TextUtils.isEmpty(bankCard.getCardNumber())) {
						// Keeps the last four digits; "1234567890123456" gives "3456", shown as
						// "**** **** **** 3456".
						String s = bankCard.getCardNumber().substring(
								bankCard.getCardNumber().length() - 4,
								bankCard.getCardNumber().length());
						cardNumber.setText("**** **** **** " + s);
					} else {
						cardNumber.setText("");
					}
					// With no icon URL the default image is used, and otherwise the image loader
					// fetches the bank icon.
					if (TextUtils.isEmpty(bankCard.getBankUrl())) {
						bank_icon.setImageResource(R.drawable.default_img);
					} else {
						ImageLoader.getInstance().displayImage(
								bankCard.getBankUrl(), bank_icon,
								ImageLoderUtil.getInstance().getoptions());
					}
				}
			}

			break;

		default:
			break;
		}
	}
}
