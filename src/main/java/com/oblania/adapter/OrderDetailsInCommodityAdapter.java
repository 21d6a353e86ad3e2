/*
 * Builds one list row per CommodityBean in data, showing image, name, specification, price and
 * quantity, plus a single button whose visibility depends on state. The host fills data directly
 * and calls setState and setOnItemActionListener; getView reads both on every bind, so after
 * changing them the list must be redrawn, for example with notifyDataSetChanged, before rows
 * reflect the change. A button tap passes that row's bean to onRevisedPrice. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravel.interfaces.OrderItemActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.bean.CommodityBean;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单中的商品列表. The host list is disabled, so the only action is the "修改价格" button,
 * shown for an unpaid order (state 1).
 */
public class OrderDetailsInCommodityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and filled by the caller; getCount and getView read it directly, so it must stay
     * non-null and must be changed on the UI thread before a redraw.
     */
    public List<CommodityBean> data = new ArrayList<CommodityBean>();
    private OrderItemActionListener onItemActionListener;
    /**
     * Starts at -1, so the button stays hidden until setState(1) is called; any value other than 1
     * hides it.
     */
    private int state = -1; //状态  1-待付款  其他-未知状态

    public OrderDetailsInCommodityAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setOnItemActionListener(OrderItemActionListener onItemActionListener) {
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
        // Final so the click listener created below can capture the bean of this exact position.
        final CommodityBean bean = data.get(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // takes layout params from parent without adding the view to it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_details_in_commodity_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.specification = (TextView) convertView.findViewById(R.id.specification);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.one_button = (Button) convertView.findViewById(R.id.one_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty or null URL shows the bundled default image; otherwise ImageLoader loads the
        // URL into the same ImageView with the shared display options.
        if (TextUtils.isEmpty(bean.getImgUrl())) {
            holder.img.setImageResource(R.drawable.default_img);
        } else {
            ImageLoader.getInstance().displayImage(bean.getImgUrl(), holder.img, ImageLoderUtil.getInstance().getoptions());
        }
        // Each field is set in both branches so a recycled row never keeps the previous row's
        // text; for example price "12.5" shows as "￥12.5" and num "3" as "x3".
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.name.setText(bean.getName());
        } else {
            holder.name.setText("");
        }
        // 规格
        if (!TextUtils.isEmpty(bean.getSpecification())) {
            holder.specification.setText(bean.getSpecification());
        } else {
            holder.specification.setText("");
        }
        if (!TextUtils.isEmpty(bean.getPrice())) {
            holder.price.setText("￥" + bean.getPrice());
        } else {
            holder.price.setText("");
        }
        // 数量
        if (!TextUtils.isEmpty(bean.getNum())) {
            holder.num.setText("x" + bean.getNum());
        } else {
            holder.num.setText("");
        }

        // 待付款的订单可以修改价格和运费
        if (state == 1) {
            holder.one_button.setVisibility(View.VISIBLE);
        } else {
            holder.one_button.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so it refers to the current bean, not the one
        // the recycled row last showed; with no listener set, a tap does nothing.
        holder.one_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onRevisedPrice(bean);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView img;
        TextView name, specification, price, num;
        Button one_button;
    }
}
