/*
 * Renders each StoreScreenClassification as a two-column GridTagView. The grid is titled with the
 * classification's name and holds one tag per entry of its getScvo() list. Each tag is built from
 * that entry's name and the entry itself. Tag selections from every row go to one listener set on
 * the adapter, and that field is read at the time of selection.
 */
package com.oblania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblania.bean.StoreScreenClassification;
import com.oblania.businesshandgo.R;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import java.util.ArrayList;
import java.util.List;

public class ClassIficationListAdapter extends BaseAdapter {
    private int resultMax = 1;
    private Context context;
    private LayoutInflater inflater;
    public List<StoreScreenClassification> data = new ArrayList<StoreScreenClassification>();

    public ClassIficationListAdapter(Context context) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StoreScreenClassification bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.class_ification_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.gridTagView = (GridTagView) convertView.findViewById(R.id.classification_two_tagList);
            // The column count is set only when the row is first inflated; recycled rows keep it.
            holder.gridTagView.setNumColumns(2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every bind; its position parameter shadows the row position, so the listener
        // receives whatever index GridTagView reports.
        holder.gridTagView.setOnTagSelectedListener(new GridTagView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagBean tag, int position) {
                if (onTagSelectedListener != null) {
                    onTagSelectedListener.onTagSelected(tag, position);
                }
            }
        });
        holder.gridTagView.setTitle(bean.getName());
        // A new tag list is built on each bind, so an empty getScvo() list gives a titled grid
        // with no tags, and a null one throws a NullPointerException.
        List<TagBean> tags = new ArrayList<TagBean>();
        for (int j = 0; j < bean.getScvo().size(); j++) {
            TagBean tag = new TagBean(bean.getScvo().get(j).getName(), bean.getScvo().get(j));
            tags.add(tag);
        }
        holder.gridTagView.setTags(tags);
        return convertView;
    }

    private GridTagView.OnTagSelectedListener onTagSelectedListener;

    public void setOnTagSelectedListener(GridTagView.OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    class ViewHolder {
        GridTagView gridTagView;
    }
}
