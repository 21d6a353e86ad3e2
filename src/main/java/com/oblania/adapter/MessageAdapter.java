/*
 * Adapter for the notice centre over its public data list. Each row picks an icon by type, shows
 * an unread badge when the count is positive, and fills title, content and time. A tap builds an
 * Intent for that type's screen, passing the id, and also the title for order and system. Unknown
 * types get the default icon and do not navigate.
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

import com.oblania.bean.Notice;
import com.oblania.businesshandgo.NewHandGoFriendsActivity;
import com.oblania.businesshandgo.OrderNoticeActivity;
import com.oblania.businesshandgo.R;
import com.oblania.businesshandgo.SystemNotificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知中心: one row per notice type. Tapping a row opens that type's list screen
 * (order 订单通知, system 系统通知, friend 好友申请).
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<Notice> data = new ArrayList<Notice>();

    public MessageAdapter(Context context) {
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
        final Notice bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.is_view = (TextView) convertView.findViewById(R.id.is_view);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 图标按通知类型
        if ("order".equals(bean.getType())) {
            holder.img.setImageResource(R.drawable.notification);
        } else if ("system".equals(bean.getType())) {
            holder.img.setImageResource(R.drawable.xitongxiaoxi);
        } else if ("friend".equals(bean.getType())) {
            holder.img.setImageResource(R.drawable.message_user);
        } else {
            holder.img.setImageResource(R.drawable.default_img);
        }

        // 未读标记
        if (bean.getNum() > 0) {
            holder.is_view.setVisibility(View.VISIBLE);
            holder.is_view.setText(bean.getNum() + "");
        } else {
            holder.is_view.setVisibility(View.GONE);
        }

        // Empty text is set to "" so a recycled row does not show the previous notice's text.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            holder.title.setText(bean.getTitle());
        } else {
            holder.title.setText("");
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

        // 进入对应的通知列表; 列表页会广播刷新本列表
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if ("order".equals(bean.getType())) {//订单通知
                    intent = new Intent(context, OrderNoticeActivity.class);
                    intent.putExtra("title", bean.getTitle());
                    intent.putExtra("id", bean.getId());
                } else if ("system".equals(bean.getType())) {//系统通知
                    intent = new Intent(context, SystemNotificationActivity.class);
                    intent.putExtra("title", bean.getTitle());
                    intent.putExtra("id", bean.getId());
                } else if ("friend".equals(bean.getType())) {//好友申请
                    // The friend screen receives only the id, with no title.
                    intent = new Intent(context, NewHandGoFriendsActivity.class);
                    intent.putExtra("id", bean.getId());
                }
                // intent stays null for any other type, so such a tap does nothing.
                if (intent != null) {
                    // Started with the Context passed to the constructor.
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView is_view;
        TextView title, content, time;
    }
}
