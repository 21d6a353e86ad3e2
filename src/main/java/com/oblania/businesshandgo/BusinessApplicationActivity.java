/*
 * Menu of seller application services. Through one shared listener, each of the two rows opens
 * ServicesActivity with a mark (1 for advertising services, 2 for technical support) and the title
 * to show, and the top bar's left button closes the screen.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 商家申请
 *
 */
public class BusinessApplicationActivity extends BaseActivity
{
	private TopBar topBar;
	private LinearLayout advertising_services_layout,technical_support_layout;
	
	/**
	 * Chooses the extras by view id, so both rows share one listener.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Stays null for any other id, so no activity is started.
			Intent intent=null;
			switch (v.getId())
			{
			case R.id.advertising_services_layout://广告服务
				intent=new Intent(ctx, ServicesActivity.class);
				// mark and title travel together; each row sends a different pair to the same
				// target screen.
				intent.putExtra("mark", 1);
				intent.putExtra("title", "广告服务");
				break;
			case  R.id.technical_support_layout://技术支持
				intent=new Intent(ctx, ServicesActivity.class);
				intent.putExtra("mark", 2);
				intent.putExtra("title", "技术支持");
				break;

			default:
				break;
			}
			if (intent!=null) {
				startActivity(intent);
			}
		}
	};
	
	
	@Override
	protected int initLayout()
	{
		return R.layout.business_application;
	}

	@Override
	protected void initViews()
	{
		topBar=(TopBar) findViewById(R.id.business_application_tbr);
		advertising_services_layout=(LinearLayout) findViewById(R.id.advertising_services_layout);
		technical_support_layout=(LinearLayout) findViewById(R.id.technical_support_layout);
	}

	@Override
	protected void setEvent()
	{
		advertising_services_layout.setOnClickListener(clickListener);
		technical_support_layout.setOnClickListener(clickListener);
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
		
	}

}
