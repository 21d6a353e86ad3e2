/*
 * Shows a text result that the starting intent passes under the "resultStr" extra, with a top bar
 * whose left button closes the screen. initViews reads the extra and setEvent puts it on screen,
 * so setEvent depends on initViews having run first.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class ScanCodeResultActivity extends BaseActivity{

    private TopBar topBar;
    private TextView resultText;
    private String resultStr;

    @Override
    protected int initLayout() {
        return R.layout.scan_code_result;
    }

    @Override
    protected void initViews() {

        topBar = (TopBar) findViewById(R.id.scan_code_result_tbr);
        resultText = (TextView) findViewById(R.id.resultText);


        Intent intent=getIntent();
        resultStr=intent.getStringExtra("resultStr");

    }

    @Override
    protected void setEvent() {
        // A missing or empty extra leaves the text view with whatever the layout sets.
        if(!TextUtils.isEmpty(resultStr)){
            resultText.setText(resultStr);
        }
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                ScanCodeResultActivity.this.finish();
            }
        });
    }

    @Override
    protected void process() {

    }
}
