/*
 * Stand-in for the image-carousel widget's page adapter (com.advertising.column.ImageAdapter):
 * one ImageView per picture URL in listpic, loaded with Universal Image Loader.
 */
package com.advertising.column;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.utils.ImageLoderUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    /** 图片地址 */
    public List<String> listpic = new ArrayList<String>();

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return listpic == null ? 0 : listpic.size();
    }

    @Override
    public Object getItem(int position) {
        return listpic.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageLoader.getInstance().displayImage(listpic.get(position), imageView,
                ImageLoderUtil.getInstance().getoptions());
        return imageView;
    }
}
