/*
 * Shows the share screen's layout, and its only behavior is that the top bar's back button closes
 * it.
 */
package com.oblania.businesshandgo;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

/**
 *  分享
 */
public class ShareActivity extends BaseActivity {
    private TopBar topBar;

    @Override
    protected int initLayout() {
        return R.layout.share;
    }

    @Override
    protected void initViews() {
       topBar = (TopBar) findViewById(R.id.share_tbr);
    }

    @Override
    protected void process() {

    }

    @Override
    protected void setEvent() {
        // The right button's handler is left empty, so only the left button responds.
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
}
