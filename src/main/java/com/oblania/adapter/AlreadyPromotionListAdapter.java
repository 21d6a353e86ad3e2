/*
 * Adapter for promotion records over its public data list. One row layout serves both modes, and
 * mark, fixed at construction, decides whether the order number line is shown. Rows are recycled
 * through a ViewHolder and set no listeners.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.bean.Popularizes;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已推广列表. mark 1: 已推广 (name, time, score); mark 2: 推广明细, which also shows the order
 * number.
 */
public class AlreadyPromotionListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<Popularizes> data = new ArrayList<Popularizes>();
    private int mark; // 1-已推广 2-推广明细

    public AlreadyPromotionListAdapter(Context context, int mark) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mark = mark;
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
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Popularizes bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.already_promotion_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Empty fields are set to "" rather than left alone, because a recycled row would
        // otherwise keep the previous row's text.
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.name.setText(bean.getName());
        } else {
            holder.name.setText("");
        }
        if (!TextUtils.isEmpty(bean.getTime())) {
            holder.time.setText(bean.getTime());
        } else {
            holder.time.setText("");
        }
        // 积分
        if (!TextUtils.isEmpty(bean.getScore())) {
            // For example, a score of 5 shows as +5积分. The text is used as given.
            holder.score.setText("+" + bean.getScore() + "积分");
        } else {
            holder.score.setText("");
        }
        // 订单号: 只在推广明细中显示
        if (mark == 2) {
            holder.order_number.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.getOrderNumber())) {
                holder.order_number.setText("订单号:" + bean.getOrderNumber());
            } else {
                holder.order_number.setText("");
            }
        } else {
            holder.order_number.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView name, time, score, order_number;
    }
}
