/*
 * Shows a title and text passed in the launching intent's "title" and "content" extras, and closes
 * when the top bar's left button is tapped. setEvent uses the fields that initViews sets, so
 * initViews must run first.
 */
package com.oblania.businesshandgo;

import android.text.TextUtils;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class TextDescriptionActivity extends BaseActivity {
    private TopBar topBar;
    private String title, content;
    private TextView contentText;

    @Override
    protected int initLayout() {
        return R.layout.text_description;
    }

    @Override
    protected void initViews() {
        topBar = (TopBar) findViewById(R.id.text_description_tbr);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        contentText = (TextView) findViewById(R.id.content);
    }

    @Override
    protected void process() {

    }

    @Override
    protected void setEvent() {
        // A null or empty extra leaves the layout's own text untouched instead of blanking it.
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        // Only the left button acts; the right one has an empty handler, so tapping it does
        // nothing.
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
