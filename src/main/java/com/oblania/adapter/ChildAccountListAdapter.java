/*
 * Lists ChildAccount entries as numbered rows showing the username and the numeric id. Long
 * presses are reported to a listener, which receives the account's id. Callers fill the public
 * data list and set the listener, and the listener field is read at the moment of the press.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblania.bean.ChildAccount;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

public class ChildAccountListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<ChildAccount> data = new ArrayList<ChildAccount>();

    public ChildAccountListAdapter(Context context) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChildAccount bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_account_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.number_text = (TextView) convertView.findViewById(R.id.number_text);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Evaluation runs left to right, so the addition happens before the string join: position
        // 0 gives "1", not "01".
        holder.number_text.setText(position + 1 + "");

        if (!TextUtils.isEmpty(bean.getUsername())) {
            holder.name.setText("" + bean.getUsername());
        } else {
            holder.name.setText("");
        }

        if (!TextUtils.isEmpty(bean.getUsername())) {
            holder.name.setText("" + bean.getUsername());
        } else {
            holder.name.setText("");
        }
        // An id of 0 is treated as absent and shows as blank text.
        if (bean.getId() != 0) {
            holder.content.setText("" + bean.getId());
        } else {
            holder.content.setText("");
        }

        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onLongClick(bean.getId());
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Row callbacks; the value passed to onLongClick is the account id, not the row position.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onLongClick(int id);
    }

    private OnItemActionListener onItemActionListener;

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    class ViewHolder {
        TextView name, content;
        TextView number_text;
    }
}
