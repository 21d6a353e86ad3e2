/*
 * Shows one of three QR code images held on the application's info object, chosen by the integer
 * "mark" extra: 1 is the payment code, 2 the promotion code, 3 the personal card. initViews reads
 * the extra and finds the views, and setEvent then fills in the title, prompt and image, so mark
 * must be set before setEvent runs. The top bar's right button opens a share dialog that sends the
 * promotion code image with a fixed registration page to WeChat, WeChat Moments or QQ. Every share
 * outcome is reported by a toast.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bryant.app.BaseActivity;
import com.bryant.utils.UIUtils;
import com.oblania.app.JobnewApplication;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.utils.ShareUtils;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.oblania.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * @简述 展示付款码、推广码和二维码名片，推广码可分享
 */
public class CaptureShareActivity extends BaseActivity
{
	private JobnewApplication app;
	private TopBar topBar;
	private ImageView img;
	private TextView prompt;
	
	/**
	 * Kept so the anonymous listeners below can pass this activity to ShareUtils and UIUtils.
	 */
	private Activity act;
	@Override
	protected int initLayout()
	{
		return R.layout.capture_share;
	}

	@Override
	protected void initViews()
	{
		app = (JobnewApplication) getApplication();
		act = this;
		topBar =(TopBar) findViewById(R.id.pay_or_extension_tbr);
		img =(ImageView) findViewById(R.id.img);
		prompt =(TextView) findViewById(R.id.prompt);
		// Defaults to -1 when the extra is absent, which matches no case in setEvent, so the
		// title, prompt and image stay as the layout sets them.
		mark = getIntent().getIntExtra("mark", -1);
		
	}

	/**
	 * 标识码
	 */
	private int mark;
	@Override
	protected void setEvent()
	{
		// Each case falls back to the default drawable when its URL is null or empty, and only
		// case 2 puts the share icon on the right button.
		switch (mark) {
		case 1:
			topBar.setTitle("付款码");
			prompt.setText("付款码仅供当面付款时使用");
			System.out.println("paymentQrCode"+app.info.getPaymentQrCode());
			if (!TextUtils.isEmpty(app.info.getPaymentQrCode()))
			{
				ImageLoader.getInstance().displayImage(app.info.getPaymentQrCode(), img,
						ImageLoderUtil.getInstance().getoptions());
			} else
			{
				img.setImageResource(R.drawable.default_img);
			}
			break;
		case 2:
			topBar.setTitle("推广码");
			prompt.setText("请选择分享方式");
			topBar.setRightBtnDrawable(R.drawable.share);
			System.out.println("extemsionQrCode"+app.info.getExtemsionQrCode());
			if (!TextUtils.isEmpty(app.info.getExtemsionQrCode()))
			{
				ImageLoader.getInstance().displayImage(app.info.getExtemsionQrCode(), img,
						ImageLoderUtil.getInstance().getoptions());
			} else
			{
				img.setImageResource(R.drawable.default_img);
			}
			break;
		case 3:
			topBar.setTitle("我的二维码名片");
			System.out.println("getMyQRCode"+app.info.getMyQRCode());
			if (!TextUtils.isEmpty(app.info.getMyQRCode()))
			{
				ImageLoader.getInstance().displayImage(app.info.getMyQRCode(), img,
						ImageLoderUtil.getInstance().getoptions());
			} else
			{
				img.setImageResource(R.drawable.default_img);
			}
			break;
		default:
			break;
		}
		// The listener is attached whatever the mark is, and the share content below always uses
		// the promotion code URL as its image.
		topBar.setTopBarClickListener(new TopBarClickListener()
		{
			
			@Override
			public void rightBtnClick()
			{
				new ShareDialog(ctx, new ShareDialog.OnShareItemClickListener()
				{
					
					@Override
					public void onShareItemClick(int positon)
					{
						String title = "分享来自首逛商家";
						String imgUrl = app.info.getExtemsionQrCode();

						System.out.println("app.info.getPaymentQrCode()==="
	+app.info.getPaymentQrCode());
					
						
						String url ="http://203.0.113.10:8081/souguangApp/main/registerWeb";
						// Positions 0, 1 and 2 map to WeChat, WeChat Moments and QQ; any other
						// position shares nothing.
						switch (positon) {
						case 0:
							ShareUtils.share(act, SHARE_MEDIA.WEIXIN, title, imgUrl, url, uMShareListener);
							break;
						case 1:
							ShareUtils.share(act, SHARE_MEDIA.WEIXIN_CIRCLE, title, imgUrl, url, uMShareListener);
							break;
						case 2:
							ShareUtils.share(act, SHARE_MEDIA.QQ, title, imgUrl, url, uMShareListener);
							break;
						default:
							break;
						}
					}
				}).builder().setCanceledOnTouchOutside(true).show();
			}
			
			@Override
			public void leftBtnClick()
			{
				CaptureShareActivity.this.finish();
			}
		});
		
	}

	/**
	 * One listener serves all three targets, and each callback puts the platform value in front of
	 * its success, failure or cancel text.
	 */
	private UMShareListener uMShareListener = new UMShareListener()
	{

		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			UIUtils.toast(act, platform + "分享成功啦", Toast.LENGTH_SHORT);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{
			UIUtils.toast(act, platform + " 分享失败啦", Toast.LENGTH_SHORT);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
			UIUtils.toast(act, platform + " 分享取消了", Toast.LENGTH_SHORT);
		}

	};
	@Override
	protected void process()
	{
		
	}

	
}
