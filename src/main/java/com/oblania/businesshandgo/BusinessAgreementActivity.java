/*
 * Shows the seller agreement and lets the user accept it. process starts getEditAgreement, which
 * posts the agreement type and session token and hands the returned HTML to setData for display in
 * the WebView. onSubmit returns RESULT_OK with an empty intent to the starting screen and closes
 * this one.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.app.JobnewApplication;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 商家协议
 *
 */
public class BusinessAgreementActivity extends BaseActivity
{

	private TopBar topBar;
	/**
	 * Non-null only while the agreement request is running.
	 */
	private NetworkTask networkTask;
	private JobnewApplication app;
	private CustomProgressDialog progressDialog = null;
	private WebView webView;

	@Override
	protected int initLayout()
	{
		return R.layout.business_agreement;
	}

	@Override
	protected void initViews()
	{
		app=(JobnewApplication) getApplication();
		topBar = (TopBar) findViewById(R.id.business_agreement_tbr);
		webView=(WebView) findViewById(R.id.webView);
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ctx);
		}
	}

	@Override
	protected void setEvent()
	{
		topBar.setTopBarClickListener(new TopBarClickListener()
		{
			
			@Override
			public void rightBtnClick()
			{
				
			}
			
			@Override
			public void leftBtnClick()
			{
				finish();
			}
		});
	}

	@Override
	protected void process()
	{
		getEditAgreement();
	}
	/**
	 * Takes a View so it can serve as a click handler; the result carries no extras, only the
	 * RESULT_OK code.
	 */
	public void onSubmit(View view)
	{
		Intent intent=new Intent();
		setResult(RESULT_OK,intent);
		finish();
	}
	/**
	 * 获取协议详情
	 */
	private void getEditAgreement(){
		// Ignores a repeat call while a fetch is still pending.
		if (networkTask==null) {
			networkTask=NetworkTask.create("https://shop.example:8081/souguangApp/main/editAgreement")
					.appendBody("type", "selleragreement")
					.appendBody("token", app.info.getToken());
			networkTask.doPost2(new NetworkTaskListener() {
				
				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("web获取页面详情:"+result);
					setData(result);
				}
				
				@Override
				public void onTaskReady(NetworkTask task) {
					if(!progressDialog.isShowing()){
						progressDialog.show();
					}
				}
				
				@Override
				public void onTaskError(NetworkTask task, String error) {
					// Errors are only printed, so the WebView keeps no content when the fetch
					// fails.
					System.out.println(error);
				}
				
				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					networkTask=null;
				}
				
				@Override
				public void onTaskCanceled(NetworkTask task) {
					
				}
			});
		}
	}
	/**
	 * 网络请求回来的数据展示
	 * @param data 返回的页面源代码
	 */
	private void setData(String data){
		// The settings are applied on each arrival, just before the HTML is loaded.
		WebSettings webSettings = webView.getSettings();//得到一个用于控制Web视图设置的类
		//用于设置或获取JS是否支持
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);//用于支持缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);//用于设置不管分辨率多高，都会适应屏幕
		// No base or history URL is given; the page comes straight from the response string and is
		// decoded as UTF-8.
		webView.loadDataWithBaseURL(null, data, "text/html; charset=UTF-8",
				null, null);
	}
	

}
