/*
 * Renders order rows in one of several list modes, chosen by mark at construction, which decides
 * the status text and the action buttons. getView reuses each row through a ViewHolder tag. It
 * sets the status and buttons from mark, and for modes 0 and 4 also from the order's status
 * string. It then fills the order number and the totals summary, and builds a fresh nested adapter
 * for the order's commodity lines. A tap on one_button reaches the listener's onBtnClick with the
 * whole order, and a tap on the row reaches onItemClick with the order id.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalravel.interfaces.OrderItemActionListener;
import com.oblania.bean.OrderBean;
import com.oblania.businesshandgo.R;
import com.oblania.widget.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.List;

public class OnlineOrderListAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater;
    private OrderItemActionListener onItemActionListener;
    /**
     * Owners fill this list and then call notifyDataSetChanged; getCount and getView index
     * straight into it, so positions must stay in range of its current size.
     */
    public List<OrderBean> data = new ArrayList<OrderBean>();
    /**
     * Refers only to the adapter built by the latest getView call; each row's list view keeps the
     * adapter it was given, so this field does not track any particular row.
     */
    private OrderDetailsInCommodityAdapter commodityAdapter;
    /**
     * Recomputed for every row before it is handed to the commodity adapter. It is 1 in mode 1,
     * and in mode 0 only when the order status is "paying"; otherwise it is -1.
     */
    private int state = -1; //状态  1-待付款  其他-未知状态
    private int mark;  //列表类型 0-全部 1-待付款 2-待发货 3-待收货 4-退款
    /**
     * The listener may be null, since both click handlers check it before calling; it can also be
     * replaced later through setOnItemActionListener.
     */
    public OnlineOrderListAdapter(Context context, int mark, OrderItemActionListener onItemActionListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mark = mark;
        this.onItemActionListener = onItemActionListener;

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
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OrderBean bean = data.get(position);
        final ViewHolder holder;
        // A view is inflated and its children looked up only once; recycled views bring their
        // cached holder. Every value set below must therefore be set on each bind, or an earlier
        // order's text and visibility stay on screen.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.online_order_list_item, parent, false);
            holder = new ViewHolder();

            holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
            holder.order_status_text = (TextView) convertView.findViewById(R.id.order_status_text);
            holder.commodityListView = (ExpandableHeightListView) convertView.findViewById(R.id.commodity_details_listview);
            holder.commodityListView.setExpanded(true);

            holder.total_content = (TextView) convertView.findViewById(R.id.total_content);
            holder.two_button = (Button) convertView.findViewById(R.id.two_button);
            holder.one_button = (Button) convertView.findViewById(R.id.one_button);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A mark outside 0 to 4 matches no case, so the buttons and status text keep whatever the
        // view last showed.
        switch (mark) {
            case 0:
                holder.two_button.setVisibility(View.VISIBLE);
                // An empty status, or one not listed below, shows no status text and no
                // one_button, whatever a recycled row showed.
                holder.one_button.setVisibility(View.GONE);
                holder.order_status_text.setText("");
                if (!TextUtils.isEmpty(bean.getOrderStatus())) {

                    if (bean.getOrderStatus().equals("paying")) {//订单状态: 待付款  status: paying
                        holder.one_button.setVisibility(View.GONE);
                        holder.order_status_text.setText("待付款");
                    } else if (bean.getOrderStatus().equals("delivery")) {//订单状态: 待发货  status: delivery
                        holder.one_button.setVisibility(View.VISIBLE);
                        holder.one_button.setText("发货");
                        holder.order_status_text.setText("待发货");
                    } else if (bean.getOrderStatus().equals("takeDelivery")) {//订单状态: 待收货  status: takeDelivery
                        holder.one_button.setVisibility(View.GONE);
                        holder.order_status_text.setText("待收货");
                    } else if (bean.getOrderStatus().equals("afterSale")) {//订单状态: 售后中  status:afterSale
                        holder.one_button.setVisibility(View.VISIBLE);
                        holder.one_button.setText("确认退款");
                        holder.order_status_text.setText("申请退款");
                    } else if (bean.getOrderStatus().equals("sevaluate")) {//订单状态: 评价中  status:sevaluate
                        holder.one_button.setVisibility(View.GONE);
                        holder.order_status_text.setText("待买家评价");
                    } else if (bean.getOrderStatus().equals("completed")) {//订单状态: 已完成  status:completed
                        holder.one_button.setVisibility(View.GONE);
                        holder.order_status_text.setText("已完成");
                    }
                }
                break;
            // Modes 1 to 3 ignore the order's own status and show one fixed label and button set
            // for the whole list.
            case 1:
                holder.two_button.setVisibility(View.VISIBLE);
                holder.one_button.setVisibility(View.GONE);
                holder.order_status_text.setText("待付款");
                break;
            case 2:
                holder.two_button.setVisibility(View.VISIBLE);
                holder.one_button.setVisibility(View.VISIBLE);
                holder.one_button.setText("发货");
                holder.order_status_text.setText("待发货");
                break;
            case 3:
                holder.two_button.setVisibility(View.VISIBLE);
                holder.one_button.setVisibility(View.GONE);
                holder.order_status_text.setText("待收货");
                break;
            // This mode reads getOrderStatus() with no empty check, so the status must be non-null
            // here. "afterSale" shows the confirm-refund button and "refundSucess" hides it. Any
            // other status keeps one_button visible with the text it last had.
            case 4:
                holder.two_button.setVisibility(View.VISIBLE);
                holder.one_button.setVisibility(View.VISIBLE);

                if (bean.getOrderStatus().equals("afterSale")) {//订单状态: 售后中  status:afterSale
                    holder.one_button.setVisibility(View.VISIBLE);
                    holder.one_button.setText("确认退款");
                }else if (bean.getOrderStatus().equals("refundSucess")) {//退款成功  status: refundSucess
                    holder.one_button.setVisibility(View.GONE);
                }
                holder.order_status_text.setText("申请退款");
                break;

        }

        holder.order_number.setText(bean.getOrderId() + "");
        // The row shows getOrderNum(), and is cleared when that is empty so a recycled row never
        // keeps another order's number.
        if (!TextUtils.isEmpty(bean.getOrderNum())) {
            holder.order_number.setText(bean.getOrderNum());
        } else {
            holder.order_number.setText("");
        }

        // The summary grows in steps: a count of "3", a total of "59.00" and postage of "10" give
        // 共3件商品合计:￥59.00(含运费￥10). The total is added only after a count, and postage only after a
        // total. With an empty count, total_content is left as it was.
        if (!TextUtils.isEmpty(bean.getNum())) {
            String content = "共" + bean.getNum() + "件商品";
            if (!TextUtils.isEmpty(bean.getTotal())) {
                content += "合计:￥" + bean.getTotal();
                if (!TextUtils.isEmpty(bean.getPostage())) {
                    content += "(含运费￥" + bean.getPostage() + ")";

                }
            }

            holder.total_content.setText(content);
        }

        // A new listener is attached on every bind so it captures this row's bean rather than the
        // order the recycled view first showed.
        holder.one_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onBtnClick(bean);
                }
            }
        });


        // Reset for each row so one order's value does not carry into the next.
        state = -1;
        if (mark == 0) {
            if (!TextUtils.isEmpty(bean.getOrderStatus())&&bean.getOrderStatus().equals("paying")) {
                state = 1;
            }
        }else  if (mark == 1) {
            state = 1;
        }

        // A new nested adapter is made on every bind, so the commodity lines always belong to this
        // order. It gets the same listener and the state computed above before its list is filled.
        commodityAdapter = new OrderDetailsInCommodityAdapter(context);
        commodityAdapter.setOnItemActionListener(onItemActionListener);
        commodityAdapter.setState(state);
        holder.commodityListView.setAdapter(commodityAdapter);
        holder.commodityListView.setEnabled(false);
        holder.commodityListView.setClickable(false);
        // Copies getOrderItems() into the nested adapter's list; addAll throws on a null
        // collection, so each order must carry a non-null item list.
        commodityAdapter.data.clear();
        commodityAdapter.data.addAll(bean.getOrderItems());
        commodityAdapter.notifyDataSetChanged();



        // A row tap reports only the order id, while one_button reports the whole bean.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener!=null){
                    onItemActionListener.onItemClick(bean.getOrderId());
                }
            }
        });

        return convertView;
    }

    /**
     * Bound click handlers read this field at click time, so they use the new listener at once.
     * Commodity adapters that already exist keep the listener they were given until their row is
     * bound again.
     */
    public void setOnItemActionListener(OrderItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }


    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    class ViewHolder {

        TextView order_number, order_status_text;
        ExpandableHeightListView commodityListView;
        TextView total_content;
        Button two_button, one_button;

    }

}
