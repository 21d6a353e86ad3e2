/*
 * Shows a server-provided HTML text in a WebView, with the title and a "type" key taken from the
 * launching intent. process() posts the type and the user's token through getEditAgreement. A
 * successful response goes to setData, which configures the WebView and renders the body. A
 * progress dialog covers the request from onTaskReady until onTaskDone.
 */
package com.oblania.businesshandgo;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.app.JobnewApplication;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class ExplainActivity extends BaseActivity {
	private String title, type;
	private CustomProgressDialog progressDialog = null;
	private NetworkTask networkTask;
	private WebView webView;
	private JobnewApplication app;
	private TopBar topBar;

	@Override
	protected int initLayout() {
		return R.layout.text_description;
	}

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.text_description_tbr);
		webView = (WebView) findViewById(R.id.webView);
		// Both extras may be null; the title is passed to the top bar as is, and the type is sent
		// as the request's "type" field.
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void process() {
		getEditAgreement(type);
	}

	@Override
	protected void setEvent() {
		if (!TextUtils.isEmpty(title)) {

		}
		topBar.setTitle(title);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				ExplainActivity.this.finish();
			}
		});
	}

	private void getEditAgreement(String type) {
		// While a request is in flight networkTask is non-null, so a second call sends nothing;
		// onTaskDone clears it again.
		if (networkTask == null) {
			networkTask = NetworkTask.create(
					"https://api.shop.example:8081/souguangApp/main/editAgreement")
					.appendBody("type", type)
					.appendBody("token", app.info.getToken());
			networkTask.doPost2(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("web获取页面详情:" + result);
					setData(result);
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				// Errors are only printed, so the WebView stays blank and the dialog closes in
				// onTaskDone.
				@Override
				public void onTaskError(NetworkTask task, String error) {
					System.out.println(error);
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

	/**
	 * The raw response body is treated as the page's HTML.
	 */
	private void setData(String result) {
		WebSettings webSettings = webView.getSettings();
		// JavaScript, zoom controls and a wide viewport with overview mode are enabled before
		// loading, so they already apply to this page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		
		// A null base URL means relative links in the HTML have no site to resolve against.
		webView.loadDataWithBaseURL(null, result, "text/html; charset=UTF-8",
				null, null);
	}

}
