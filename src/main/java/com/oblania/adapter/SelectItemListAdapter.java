/*
 * Shows each SelectItem in data as a text label and a check box that mirrors isSelected(). The
 * adapter sets no click handling of its own; the selection lives in the beans, so whoever changes
 * isSelected must redraw the list for the boxes to follow.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblania.bean.SelectItem;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择列表: a label and a check box showing isSelected(). Taps are handled by the activity's
 * OnItemClickListener, so the check box itself takes no clicks.
 */
public class SelectItemListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and filled by the caller; it must stay non-null, since getCount and getView read it
     * directly.
     */
    public List<SelectItem> data = new ArrayList<SelectItem>();

    public SelectItemListAdapter(Context context) {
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
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectItem bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_item_list_item, parent, false);
            holder = new ViewHolder();
            holder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
            holder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty or null name clears the label instead of leaving the text of a recycled row.
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.item_tv.setText(bean.getName());
        } else {
            holder.item_tv.setText("");
        }
        // Checked state is set on every bind, both true and false, so a recycled row cannot carry
        // over the previous item's tick.
        holder.item_cb.setChecked(bean.isSelected());
        return convertView;
    }

    class ViewHolder {
        TextView item_tv;
        CheckBox item_cb;
    }
}
