/*
 * List adapter over its public data list of Activitys. Each row reuses its holder and shows the
 * item image, or a default picture when the URL is empty. Taps and long presses are forwarded with
 * the item id to an optional OnItemActionListener.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.bean.Activitys;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表: each row shows the activity image. A tap opens the activity for editing and a long
 * press asks to delete it; both report the activity id.
 */
public class ActivityListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * getCount and getView read this list directly, so it must hold exactly the rows the list is
     * showing.
     */
    public List<Activitys> data = new ArrayList<Activitys>();

    public ActivityListAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ListView ids do not identify items. The listener receives the
        // real id instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Activitys bean = data.get(position);
        ViewHolder holder;
        // A row is inflated only when there is none to recycle. Otherwise the holder stored in its
        // tag is reused, which skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_list_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 活动图片
        if (TextUtils.isEmpty(bean.getImgUrl())) {
            holder.img.setImageResource(R.drawable.default_img);
        } else {
            ImageLoader.getInstance().displayImage(bean.getImgUrl(), holder.img, ImageLoderUtil.getInstance().getoptions());
        }

        // 点击编辑
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onItemClick(bean.getId());
                }
            }
        });
        // 长按删除
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onLongClick(bean.getId());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    public interface OnItemActionListener {
        void onItemClick(int id);

        void onLongClick(int id);
    }

    /**
     * Optional. While it is null, taps and long presses do nothing.
     */
    private OnItemActionListener onItemActionListener;

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    class ViewHolder {
        ImageView img;
    }
}
