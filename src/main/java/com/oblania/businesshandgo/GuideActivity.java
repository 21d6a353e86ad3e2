/*
 * Shows the guide images in a pager and, on the last page, a button that stores false under
 * "isFirst" and opens the login screen. setEvent uses the pager and button that initViews looks
 * up, so initViews must run first.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bryant.app.BaseActivity;
import com.oblania.app.JobnewApplication;

/**
 * 引导页：首次进入时显示，离开后不再显示。
 */
public class GuideActivity extends BaseActivity {

    /**
     * Page order and count come from this array; getCount and the last-page check both read its
     * length.
     */
    private static final int[] PAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
    private ViewPager viewpager;
    private Button btn;

    @Override
    protected int initLayout() {
        return R.layout.guide;
    }

    @Override
    protected void initViews() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        btn = (Button) findViewById(R.id.btn);
    }

    @Override
    protected void setEvent() {
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Builds a new ImageView per page and returns the view itself as the key, matched by
            // identity in isViewFromObject.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ctx);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(PAGES[position]);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With four pages the button shows only at position 3; this runs only on page
                // changes, so its initial state comes from the layout.
                btn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceUitl.set("isFirst", false);
                JobnewApplication app = (JobnewApplication) getApplication();
                Intent intent = new Intent(ctx, LoginActivity.class);
                // Sends the stored username as "phone" when there is one, otherwise an empty
                // string, so the extra is never null.
                intent.putExtra("phone", app.info != null && !TextUtils.isEmpty(app.info.getUsername())
                        ? app.info.getUsername() : "");
                startActivity(intent);
                // Finishing keeps Back from login from returning to the guide.
                finish();
            }
        });
    }

    @Override
    protected void process() {
    }
}
