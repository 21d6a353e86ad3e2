/*
 * Renders order notices, each with a picture, order number, status label, content and time, and
 * opens OrderActivity when a row is tapped. getView reuses rows through a ViewHolder tag and maps
 * the notice's status string to a label. It also sets a click handler that maps the same status to
 * a "mark" extra, numbered like the mark of OnlineOrderListAdapter. A status outside the listed
 * ones gets empty text and opens nothing.
 */
package com.oblania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.bean.OrderNoticeList;
import com.oblania.businesshandgo.OrderActivity;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderNoticeListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled directly by the owner; each element becomes one row, in list order.
     */
    public List<OrderNoticeList.OrderNotice> data = new ArrayList<OrderNoticeList.OrderNotice>();


    public OrderNoticeListAdapter(Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final OrderNoticeList.OrderNotice bean = data.get(position);
        final ViewHolder holder;
        // Child views are looked up only when a view is inflated; recycled views reuse the cached
        // holder, so each field below is set on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_notice_list_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // An empty picture URL shows the bundled default image. Otherwise the picture is loaded
        // asynchronously by the shared ImageLoader, with display options from ImageLoderUtil.
        if (TextUtils.isEmpty(bean.getPic())) {
            holder.img.setImageResource(R.drawable.default_img);
        } else {
            ImageLoader.getInstance().displayImage(bean.getPic(), holder.img, ImageLoderUtil.getInstance().getoptions());
        }

        // Each text field is cleared when its value is empty, so a recycled row does not keep the
        // previous notice's number, content or time.
        if (!TextUtils.isEmpty(bean.getSn())) {
            holder.order_number.setText(bean.getSn());
        } else {
            holder.order_number.setText("");
        }

        // getStat() must be non-null. An unlisted status shows no state text.
        if (bean.getStat().equals("paying")) {//订单状态: 待付款  status: paying
            holder.state.setText("待付款");
        } else if (bean.getStat().equals("delivery")) {//订单状态: 待发货  status: delivery
            holder.state.setText("待发货");
        } else if (bean.getStat().equals("takeDelivery")) {//订单状态: 待收货  status: takeDelivery
            holder.state.setText("待收货");
        } else if (bean.getStat().equals("sevaluate")) {//订单状态: 评价中  status:sevaluate
            holder.state.setText("待评价");
        } else if (bean.getStat().equals("completed")) {//订单状态: 已完成  status:completed
            holder.state.setText("已完成");
        } else if (bean.getStat().equals("afterSale")) {//订单状态: 售后中  status:afterSale
            holder.state.setText("退款/售后");
        } else if (bean.getStat().equals("refundSucess")) {//退款成功  status: refundSucess
            holder.state.setText("退款成功");
        } else if (bean.getStat().equals("cancel")) {//订单状态: 已作废  status:cancel
            holder.state.setText("作废");

        } else {
            holder.state.setText("");
        }


        if (!TextUtils.isEmpty(bean.getContent())) {

            holder.content.setText(bean.getContent());
        } else {
            holder.content.setText("");
        }

        if (!TextUtils.isEmpty(bean.getTime())) {
            holder.time.setText(bean.getTime());
        } else {
            holder.time.setText("");
        }
        // A new listener is set on every bind so it captures this row's bean.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent stays null for a status not listed below, and then nothing is
                // started.
                Intent intent = null;
                // Status maps to mark as follows: paying 1, delivery 2, takeDelivery 3, afterSale
                // 4; sevaluate, completed, refundSucess and cancel all give 0.
                if (bean.getStat().equals("paying")) {//订单状态: 待付款  status: paying
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 1);
                } else if (bean.getStat().equals("delivery")) {//订单状态: 待发货  status: delivery
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 2);
                } else if (bean.getStat().equals("takeDelivery")) {//订单状态: 待收货  status: takeDelivery
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 3);
                } else if (bean.getStat().equals("sevaluate")) {//订单状态: 评价中  status:sevaluate
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 0);
                } else if (bean.getStat().equals("completed")) {//订单状态: 已完成  status:completed
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 0);
                } else if (bean.getStat().equals("afterSale")) {//订单状态: 售后中  status:afterSale
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 4);
                } else if (bean.getStat().equals("refundSucess")) {//退款成功  status: refundSucess
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 0);
                } else if (bean.getStat().equals("cancel")) {//订单状态: 已作废  status:cancel
                    holder.state.setText("作废");
                    intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("mark", 0);
                }
                if (intent != null) {
                    // No new-task flag is added, so the context given to the constructor should be
                    // an Activity for this start to succeed.
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }


    /**
     * Holds one row's child views and is stored as that row's tag.
     */
    class ViewHolder {
        ImageView img;
        TextView order_number, content, state, time;
    }

}
