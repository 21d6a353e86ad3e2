/*
 * Full-screen viewer that pages through the path list passed in the intent and lets the user drop
 * images from it. The activity and its adapter share one images list. The delete handler removes
 * the current entry, records it in Bimp.del and broadcasts action 2. The adapter always reads that
 * live list, so it is then told to rebuild every page. Bimp.del is reset when the views are set
 * up, so a receiver sees only this screen's removals.
 */
package com.oblania.pic;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bryant.app.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;

import java.util.ArrayList;

/**
 * 全屏看图：左右滑动查看 extra "images" 中的图片，从第 "ID" 张开始。
 * “删除”把当前图片地址加入 Bimp.del 并发出 "update_image_adapter"（action=2）广播，
 * 删完最后一张时关闭；“返回”关闭。
 */
public class PhotoActivity extends BaseActivity {

    private ViewPager viewPager;
    private View btExit, btDel;
    private ArrayList<String> images;
    private PhotoAdapter adapter;

    @Override
    protected int initLayout() {
        return R.layout.activity_photo;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        btExit = findViewById(R.id.photo_bt_exit);
        btDel = findViewById(R.id.photo_bt_del);
        // This is the same list the adapter counts and the delete handler shrinks, and its order
        // is the page order.
        images = getIntent().getStringArrayListExtra("images");
        // 只记本次删除的图片
        Bimp.del.clear();
    }

    @Override
    protected void setEvent() {
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(int) returns the path it took out. For example, deleting page 1 of three
                // leaves the former third image at index 1.
                String url = images.remove(viewPager.getCurrentItem());
                Bimp.del.add(url);
                // Sent before the empty check, so the caller also hears of the last deletion even
                // though the activity then closes.
                sendBroadcast(new Intent("update_image_adapter").putExtra("action", 2));
                if (images.isEmpty()) {
                    finish();
                } else {
                    // The pager has to be told whenever its adapter's count changes, or it fails
                    // on its next layout.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void process() {
        adapter = new PhotoAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getIntent().getIntExtra("ID", 0));
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ctx);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.BLACK);
            ImageLoader.getInstance().displayImage(images.get(position), imageView,
                    ImageLoderUtil.getInstance().getoptions());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // 删除后重新生成各页
        @Override
        public int getItemPosition(Object object) {
            // Without this the pager keeps existing pages at their old positions after a deletion,
            // so a page could show an image that has moved or is gone.
            return POSITION_NONE;
        }
    }
}
