/*
 * An adapter that shows logistics tracking entries as list rows, each with a status icon, a remark
 * and a time. Callers fill the public data list directly; getCount, getItem and getView all read
 * from it. getView reuses inflated rows through a ViewHolder kept in the view's tag. The first row
 * is styled as the current entry and every other row is greyed out.
 */
package com.oblania.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.bean.LogisticsBean;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

public class ViewLogisticsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Callers write to this list directly, and the adapter never calls notifyDataSetChanged
     * itself, so callers must do so after changing the list for the ListView to refresh.
     */
    public List<LogisticsBean.LogisticsInfo> data = new ArrayList();

    public ViewLogisticsAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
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
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LogisticsBean.LogisticsInfo bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attach set to false applies the parent's layout
            // params without adding the row to it; the ListView attaches the row itself.
            convertView = mInflater.inflate(R.layout.logistics_item, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            holder.status_bg = (ImageView) convertView.findViewById(R.id.status_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 gets dark text and the icon1 drawable, and all later rows get grey text and the
        // plain icon. Both branches set both properties so a recycled row never keeps the other
        // style.
        if (position == 0) {
            holder.content.setTextColor(context.getResources().getColor(R.color.black_text));
            holder.status_bg.setBackground(context.getResources().getDrawable(R.drawable.bid_selection_icon1));
        } else {
            holder.content.setTextColor(context.getResources().getColor(R.color.grey_black_text));
            holder.status_bg.setBackground(context.getResources().getDrawable(R.drawable.bid_selection_icon));
        }
        // A null or empty remark clears the text, so a recycled row does not keep the previous
        // row's remark; the datetime below follows the same rule.
        if (!TextUtils.isEmpty(bean.getRemark())) {
            holder.content.setText(bean.getRemark());
        } else {
            holder.content.setText("");
        }
        if (!TextUtils.isEmpty(bean.getDatetime())) {
            holder.create_time.setText(bean.getDatetime());
        } else {
            holder.create_time.setText("");
        }
        holder.content.setText(bean.getRemark());
        return convertView;
    }

    class ViewHolder {
        TextView content, create_time;
        ImageView status_bg;
    }
}
