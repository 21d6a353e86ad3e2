/*
 * Binds BalanceOfPayments entries to rows that show an avatar, a name, a date and a signed amount.
 * The sign and the click behaviour come from the tag passed at construction, not from the amount
 * itself. Tags 0 and 3 put '+' before the amount and tags 1 and 2 put '-'. Only tag 2 rows open
 * PresentParticularsActivity with the entry's id when clicked. Avatars load through the shared
 * ImageLoader, using display options from ImageLoderUtil.
 */
package com.oblania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.bean.BalanceOfPayments;
import com.oblania.businesshandgo.PresentParticularsActivity;
import com.oblania.businesshandgo.R;
import com.oblania.utils.DateUtils;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BalanceOfPaymentsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and filled directly by callers, who must notify the adapter after changing it.
     */
    public List<BalanceOfPayments> data = new ArrayList<BalanceOfPayments>();
    /**
     * Mode that picks the amount sign and whether a row click opens the details screen.
     */
    private int tag;

    public BalanceOfPaymentsAdapter(Context context, int tag) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tag = tag;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final BalanceOfPayments bean = data.get(position);
        ViewHolder holder;
        // The first bind inflates the row and caches its views in a holder; later binds read that
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.balance_of_payments_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.user_avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.data = (TextView) convertView.findViewById(R.id.data);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing URL falls back to a bundled image, which also replaces any avatar left on a
        // recycled view.
        if (TextUtils.isEmpty(bean.getImgUrl())) {
            holder.user_avatar.setImageResource(R.drawable.default_img);
        } else {
            ImageLoader.getInstance().displayImage(bean.getImgUrl(), holder.user_avatar, ImageLoderUtil.getInstance().getoptions());
        }

        if (!TextUtils.isEmpty(bean.getName())) {
            holder.content.setText(bean.getName());
        } else {
            holder.content.setText("");
        }
        if (!TextUtils.isEmpty(bean.getDateTime())) {
            // The date text is parsed and re-formatted with the same yyyy-MM-dd pattern through
            // DateUtils before it is shown.
            String time = DateUtils.parseDate2String(DateUtils.parseString2Date(bean.getDateTime(), "yyyy-MM-dd"), "yyyy-MM-dd");
            holder.time.setText(time);
        } else {
            holder.time.setText("");
        }
        // The sign is fixed per mode: money "12.50" shows as "+12.50" under tag 0 and as "-12.50"
        // under tag 1.
        switch (tag) {
            case 0:
                if (!TextUtils.isEmpty(bean.getMoney())) {
                    holder.data.setText("+" + bean.getMoney());
                } else {
                    holder.data.setText("");
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(bean.getMoney())) {
                    holder.data.setText("-" + bean.getMoney());
                } else {
                    holder.data.setText("");
                }
                break;

            case 2:
                if (!TextUtils.isEmpty(bean.getMoney())) {
                    holder.data.setText("-" + bean.getMoney());
                } else {
                    holder.data.setText("");
                }

                break;
            case 3:
                if (!TextUtils.isEmpty(bean.getMoney())) {
                    holder.data.setText("+" + bean.getMoney());
                } else {
                    holder.data.setText("");
                }
                break;
        }

        // A fresh listener is set on each bind so that the captured bean matches the row; rows
        // with other tags still become clickable but do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (tag) {
                    case 2:
                        // Starting an activity from a non-Activity context without
                        // FLAG_ACTIVITY_NEW_TASK fails on Android, so this relies on the adapter
                        // being built with an Activity.
                        Intent intent = new Intent(context, PresentParticularsActivity.class);
                        intent.putExtra("id", bean.getId());
                        context.startActivity(intent);

                        break;

                    default:
                        break;
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        CircleImageView user_avatar;
        TextView content;
        TextView data;
        TextView time;
    }

}
