/*
 * Menu screen with two entries, pay and extension, that both open CaptureShareActivity and differ
 * only by the mark extra, 1 for pay and 2 for extension. The top bar's left button closes the
 * screen.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 * 付款 or 扩展
 */
public class PayOrExtensionActivity extends BaseActivity {

    private TopBar topBar;
    private RelativeLayout pay_layout, extension_layout;

    @Override
    protected int initLayout() {
        return R.layout.pay_or_extension;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.pay_or_extension_tbr);
        pay_layout = (RelativeLayout) findViewById(R.id.pay_layout);
        extension_layout = (RelativeLayout) findViewById(R.id.extension_layout);

    }

    @Override
    protected void process() {

    }

    @Override
    protected void setEvent() {
        pay_layout.setOnClickListener(clickListener);
        extension_layout.setOnClickListener(clickListener);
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

    /**
     * One shared handler for both entries; the view id picks the mark value given to
     * CaptureShareActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = null;

            switch (v.getId()) {
                case R.id.pay_layout:
                    intent = new Intent(ctx, CaptureShareActivity.class);
                    intent.putExtra("mark", 1);
                    break;

                case R.id.extension_layout:
                    intent = new Intent(ctx, CaptureShareActivity.class);
                    intent.putExtra("mark", 2);
                    break;
            }

            // Only the two listed ids create an intent, so any other view would start nothing.
            if (intent != null) {
                startActivity(intent);
            }
        }
    };
}
