/*
 * Renders each SystemMessageList.SystemMessage in data as three text fields: title, content and
 * time. Rows are recycled through a ViewHolder stored in the view's tag, and the adapter has no
 * click handling, selection or other state beyond the list. The caller fills data directly and
 * redraws the list itself.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.bean.SystemMessageList;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统通知列表: title, content and time of each system message.
 */
public class SystemNotificationListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and filled by the caller; getCount and getView read it directly, so it must stay
     * non-null.
     */
    public List<SystemMessageList.SystemMessage> data = new ArrayList<SystemMessageList.SystemMessage>();

    public SystemNotificationListAdapter(Context context) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemMessageList.SystemMessage bean = data.get(position);
        ViewHolder holder;
        // Inflated without attaching to parent; the list adds the returned view itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.system_notification_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each field falls back to an empty string when null or empty, so a recycled row never
        // keeps the previous message's text.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            holder.title.setText(bean.getTitle());
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(bean.getContent())) {
            holder.content.setText(bean.getContent());
        } else {
            holder.content.setText("");
        }
        // The time string is shown as given, with no parsing or formatting.
        if (!TextUtils.isEmpty(bean.getTime())) {
            holder.time.setText(bean.getTime());
        } else {
            holder.time.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView title, content, time;
    }
}
