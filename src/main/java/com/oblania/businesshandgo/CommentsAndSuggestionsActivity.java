/*
 * Collects free-text feedback and posts it as a seller feedback entry. The top bar's right button
 * trims the text and, if it is non-empty, calls saveFeedBack. That method checks connectivity and
 * sends one POST with the user id, token, type "seller" and the content. The progress dialog shows
 * while the request runs, and the activity closes only after ErrorChecker accepts the response.
 */
package com.oblania.businesshandgo;

import android.text.TextUtils;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.CommonUtils;
import com.bryant.utils.UIUtils;
import com.github.ggilrong.widget.LimitedEditText;
import com.oblania.app.JobnewApplication;
import com.oblania.parser.Response;
import com.oblania.utils.ErrorChecker;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class CommentsAndSuggestionsActivity extends BaseActivity {

	private TopBar topBar;

	private LimitedEditText editText;
	
	private NetworkTask networkTask;
	
	private CustomProgressDialog progressDialog = null;
	
	private JobnewApplication app;
	
	@Override
	protected int initLayout() {
		return R.layout.comments_and_suggestions;
	}

	@Override
	protected void initViews() {
		
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.comments_and_suggestions_tbr);
		editText = (LimitedEditText) findViewById(R.id.limitedEditText);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void setEvent() {
		topBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
				// Trimming first means text made only of spaces counts as empty and shows the
				// prompt toast instead of sending.
				if(TextUtils.isEmpty(editText.getText().toString().trim())){
					Toast.makeText(ctx, "请填写意见建议!", Toast.LENGTH_SHORT).show();
				}else{
					saveFeedBack(editText.getText().toString().trim());
				}
			}

			@Override
			public void leftBtnClick() {
				CommentsAndSuggestionsActivity.this.finish();
			}
		});
	}

	@Override
	protected void process() {

	}
	
	/**
	 * 意见反馈
	 * type 类型[seller：商家]
	 * content 内容
	 * */
	private void saveFeedBack(String content){
		if(!CommonUtils.isNetworkAvailable(ctx)){
			Toast.makeText(ctx, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			// A tap while a post is in flight is ignored until onTaskDone sets networkTask back to
			// null.
			if(networkTask==null){
				networkTask = NetworkTask.create("https://shop-api.example:8081/souguangApp/feedback/saveFeedBack")
						.appendBody("userId", app.info.getId())
						.appendBody("type", "seller")
						.appendBody("token", app.info.getToken())
						.appendBody("content", content);
				
				networkTask.doPost2(new NetworkTaskListener() {
					
					@Override
					public void onTaskSuccess(NetworkTask task, String json) {
						System.out.println("意见反馈" + json);
						Response rs1 = Response.parse(json);
						// On success a toast confirms and the screen closes; a rejected response
						// leaves the text in place for another try.
						if (ErrorChecker.success(act, rs1, false))
						{
							UIUtils.toast(ctx, "提交意见建议成功!",
									3000);
							CommentsAndSuggestionsActivity.this.finish();
							
						}
					}
					
					@Override
					public void onTaskReady(NetworkTask task) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
					
					@Override
					public void onTaskError(NetworkTask task, String err) {
						// Network errors show the error text as a toast and the screen stays open.
						Toast.makeText(ctx, err, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onTaskDone(NetworkTask task) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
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
