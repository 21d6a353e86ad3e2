/*
 * Binds a list of VisitingFriends to rows that show a name and one action button. The button's
 * colours, background and click callback depend on the mode tag fixed at construction and on each
 * bean's make and isFriends values. Callers fill the public data list and set a listener. The
 * listener field is read when a button is clicked, so a listener set after the rows are shown
 * still receives events. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.oblania.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravel.interfaces.OnVisitingFriendsItemActionListener;
import com.oblania.bean.VisitingFriends;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {
    /**
     * Public and changed directly by callers; as with any BaseAdapter, changes appear only after
     * the adapter is told its data changed.
     */
    public List<VisitingFriends> data = new ArrayList<VisitingFriends>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Mode selector: 2 and 3 each have their own button rules in getView, and any other value
     * falls back to the isFriends rule.
     */
    private int tag;

    public AddFriendsAdapter(Context context, int tag) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tag = tag;
    }

    /**
     * A null listener leaves the buttons styled but makes their clicks do nothing.
     */
    private OnVisitingFriendsItemActionListener onItemActionListener;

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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VisitingFriends bean = data.get(position);
        ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item, parent, false);
            holder = new ViewHolder();
            holder.line = convertView.findViewById(R.id.line);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.add_layout = (RelativeLayout) convertView.findViewById(R.id.add_layout);
            holder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            holder.btn = (TextView) convertView.findViewById(R.id.btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Empty or null names are cleared explicitly, because a recycled view may still show the
        // previous row's title.
        if (!TextUtils.isEmpty(bean.getName())) {
            holder.title.setText(bean.getName());
        } else {
            holder.title.setText("");
        }

        System.out.println("tag==" + tag);
        // For tag 2, make 0 offers an invitation whatever isFriends is; otherwise isFriends 0
        // offers adding and 1 shows the grey, non-clickable style.
        if (tag == 2) {
            if (bean.getMake() == 0) {
                holder.btn.setTextColor(context.getResources().getColor(R.color.white));
                holder.btn.setBackgroundResource(R.drawable.btn_shape_bg);
                holder.btn.setText("");
                // bean is final, so each anonymous listener captures the item of this row, and
                // every bind replaces the button's previous listener.
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemActionListener != null) {
                            onItemActionListener.onInvitationFriendsClick(bean);
                        }
                    }
                });
            } else {
                switch (bean.getIsFriends()) {
                    case 0:// 添加朋友
                        holder.btn.setTextColor(context.getResources().getColor(R.color.white));
                        holder.btn.setBackgroundResource(R.drawable.btn_shape_bg);
                        holder.btn.setText("");
                        holder.btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemActionListener != null) {
                                    onItemActionListener.onAddFriendsClick(bean);
                                }
                            }
                        });
                        break;
                    case 1:// 已添加朋友
                        holder.btn.setTextColor(context.getResources().getColor(R.color.grey_black_text));
                        holder.btn.setBackgroundResource(R.color.transparent);
                        // The listener is cleared because the button may come from a recycled row
                        // that had an active one.
                        holder.btn.setOnClickListener(null);
                        holder.btn.setText("");
                        break;
                }
            }
        } else if (tag == 3) {
            // For tag 3, make 0 offers agreeing to the friend request and make 1 shows the grey,
            // non-clickable style.
            switch (bean.getMake()) {
                case 0:
                    holder.btn.setTextColor(context.getResources().getColor(R.color.white));
                    holder.btn.setBackgroundResource(R.drawable.btn_shape_bg);
                    holder.btn.setText("");
                    holder.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemActionListener != null) {
                                onItemActionListener.onAgreeAddFriendsClick(bean);
                            }
                        }
                    });
                    break;
                case 1:// 已添加朋友
                    holder.btn.setTextColor(context.getResources().getColor(R.color.grey_black_text));
                    holder.btn.setBackgroundResource(R.color.transparent);
                    holder.btn.setOnClickListener(null);
                    holder.btn.setText("");
                    break;
            }
        } else {
            // Any other tag uses isFriends alone: 0 offers adding and 1 shows the grey,
            // non-clickable style.
            switch (bean.getIsFriends()) {
                case 0:// 添加朋友
                    holder.btn.setTextColor(context.getResources().getColor(R.color.white));
                    holder.btn.setBackgroundResource(R.drawable.btn_shape_bg);
                    holder.btn.setText("");
                    holder.btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemActionListener != null) {
                                onItemActionListener.onAddFriendsClick(bean);
                            }
                        }
                    });
                    break;
                case 1:// 已添加朋友
                    holder.btn.setTextColor(context.getResources().getColor(R.color.grey_black_text));
                    holder.btn.setBackgroundResource(R.color.transparent);
                    holder.btn.setOnClickListener(null);
                    holder.btn.setText("");
                    break;
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView numText;
        TextView title;
        RelativeLayout add_layout;
        LinearLayout content_layout;
        TextView btn;
        View line;
    }

    public void setOnItemActionListener(OnVisitingFriendsItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }
}
