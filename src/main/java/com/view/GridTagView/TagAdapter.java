/*
 * Renders each TagBean in tags as a TextView cell. GridTagView fills the tags list and sets the
 * cell height, text size and listener. getView reads those values on every bind, so a change
 * appears after the next notifyDataSetChanged. Tag state is only read here, so any checked change
 * made in the listener shows only after a refresh.
 */
package com.view.GridTagView;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * GridTagView 的标签适配器：每个标签一格（布局 grid_tag_item），按 TagBean 的选中状态
 * 用它的背景和文字颜色。点击只通知 OnTagSelectedListener，选中状态由调用方修改后再刷新。
 */
public class TagAdapter extends BaseAdapter {

    List<TagBean> tags = new ArrayList<TagBean>();// 由 GridTagView 直接赋值
    private Context context;
    private LayoutInflater inflater;
    private int itemHeight;// px
    private int itemTextSize;// sp
    private GridTagView.OnTagSelectedListener onTagSelectedListener;

    public TagAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Expects pixels. The field starts at 0, so cells have zero height until this is set.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * Applied as sp in getView. It starts at 0 until this is set.
     */
    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public void setOnTagSelectedListener(
            GridTagView.OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = (TextView) inflater.inflate(R.layout.grid_tag_item, parent, false);
        } else {
            textView = (TextView) convertView;
        }
        // Height and text size are applied again on every bind, so recycled cells pick up the
        // current values.
        textView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);

        final TagBean tag = tags.get(position);
        textView.setText(tag.getTitle());
        if (tag.isChecked()) {
            textView.setBackgroundResource(tag.getSelectBackgroundResId());
            // The tag supplies resource ids, not colour values, so the colour is resolved through
            // resources.
            textView.setTextColor(context.getResources().getColor(tag.getSelectTextColorResId()));
        } else {
            textView.setBackgroundResource(tag.getNormalBackgroundResId());
            textView.setTextColor(context.getResources().getColor(tag.getNormalTextColorResId()));
        }
        // Each bind makes a new listener that captures this tag and position, so a reused cell
        // never reports the item it showed before.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagSelectedListener != null) {
                    onTagSelectedListener.onTagSelected(tag, position);
                }
            }
        });
        return textView;
    }
}
