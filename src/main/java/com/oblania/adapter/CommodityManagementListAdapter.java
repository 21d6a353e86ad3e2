/*
 * Adapter for the merchant's products over its public data list. Each recycled row shows image,
 * name, price, and a status label derived from the review field and the sale field.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblania.bean.CommodityBean;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理列表. Row clicks and long presses are handled by the activity through the ListView, so
 * the rows set no listeners.
 */
public class CommodityManagementListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<CommodityBean> data = new ArrayList<CommodityBean>();

    public CommodityManagementListAdapter(Context context) {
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
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommodityBean bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.commodity_management_list_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty URL gets the default picture, so a recycled row does not keep an older image.
        if (TextUtils.isEmpty(bean.getImgUrl())) {
            holder.img.setImageResource(R.drawable.default_img);
        } else {
            ImageLoader.getInstance().displayImage(bean.getImgUrl(), holder.img, ImageLoderUtil.getInstance().getoptions());
        }
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.name.setText(bean.getName());
        } else {
            holder.name.setText("");
        }
        if (!TextUtils.isEmpty(bean.getPrice())) {
            // A price of 9.9 shows as ￥9.9. The string is used as given, not formatted.
            holder.price.setText("￥" + bean.getPrice());
        } else {
            holder.price.setText("");
        }

        // 状态: 未审核的商品显示审核中, 已审核的显示上架/下架
        if (!"isexamine".equals(bean.getMerchandiseexamine())) {
            holder.state.setText("审核中");
        } else if ("putaway".equals(bean.getMerStatus())) {
            holder.state.setText("已上架");
        } else if ("soldout".equals(bean.getMerStatus())) {
            holder.state.setText("已下架");
        } else {
            // Any other status leaves the label blank, which also clears text from a recycled row.
            holder.state.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name, price, state;
    }
}
