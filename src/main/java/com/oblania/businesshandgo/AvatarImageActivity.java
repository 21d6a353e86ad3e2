/*
 * Shows an avatar image from the "headImg" extra URL, falling back to a bundled default image when
 * the extra is missing or empty, and closes on touch.
 */
package com.oblania.businesshandgo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarImageActivity extends Activity {

    private ImageView avater_img;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_image);

        avater_img = (ImageView) findViewById(R.id.avater_img);
        url = getIntent().getStringExtra("headImg");

        initData();
    }

    private void initData() {
        if(TextUtils.isEmpty(url)){ //默认头像
            avater_img.setImageResource(R.drawable.default_img);
        }else{
            ImageLoader.getInstance().displayImage(url,avater_img);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event reaching the activity closes it, and returning true consumes that event.
        finish();
        return true;
    }
}
