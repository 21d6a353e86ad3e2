/*
 * Lists StoreClassification entries by name, with the level fixed at construction deciding whether
 * the arrow view shows. Each row view gets its own click and long-click handlers that pass the
 * bound bean to the adapter's OnItemActionListener; with no listener set, both do nothing. Because
 * the handlers sit on the row view, the row handles its own taps, and a list-level item click does
 * not receive them.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.bean.StoreClassification;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺分类列表. level 1: 一级分类, a tap opens its second level (arrow shown); level 2: 二级分类,
 * a tap picks the category. A long press renames it.
 */
public class ShopTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and filled by the caller; it must stay non-null for getCount and getView.
     */
    public List<StoreClassification> data = new ArrayList<StoreClassification>();
    /**
     * Only compared with 1: level 1 shows the arrow, and any other value, 2 included, hides it.
     */
    private int level; // 1-一级分类 2-二级分类

    public ShopTypeAdapter(Context context, int level) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.level = level;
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
        // Every row reports id 0, so callers get the chosen item from the bean passed to the
        // listener, not from an id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StoreClassification bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_type_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.jiantou = (TextView) convertView.findViewById(R.id.jiantou);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty or null name clears the text so a recycled row does not show the previous
        // category.
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.name.setText(bean.getName());
        } else {
            holder.name.setText("");
        }
        // 一级分类有下一级, 显示箭头
        if (level == 1) {
            holder.jiantou.setVisibility(View.VISIBLE);
        } else {
            holder.jiantou.setVisibility(View.GONE);
        }

        // Handlers are replaced on every bind so they capture this position's bean rather than the
        // bean the recycled view was last bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onItemClick(bean);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onLongClick(bean);
                }
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Receives the tapped or long-pressed category itself rather than a position.
     */
    public interface OnItemActionListener {
        void onItemClick(StoreClassification bean);

        void onLongClick(StoreClassification bean);
    }

    /**
     * Null until setOnItemActionListener is called; both handlers check for null before use.
     */
    private OnItemActionListener onItemActionListener;

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    class ViewHolder {
        TextView name;
        TextView jiantou;
    }
}
