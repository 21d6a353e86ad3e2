/*
 * Shows editable rows for product specification results, each with a name plus price, score and
 * inventory fields, and writes the user's edits back into the matching PSResultListItem. Each
 * inflated row gets one TextWatcher per EditText, and every bind retargets all three to the
 * current position. The watchers find their item through getItem, so edits land in the public data
 * list.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.oblania.bean.PSResultListItem;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

public class PSResultDataAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    public List<PSResultListItem> data = new ArrayList<PSResultListItem>();

    public PSResultDataAdapter(Context context) {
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
        final PSResultListItem rb = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_specifications_resultlist_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (EditText) convertView.findViewById(R.id.price_edit);
            holder.score = (EditText) convertView.findViewById(R.id.score_edit);
            holder.inventory = (EditText) convertView.findViewById(R.id.inventory_edit);
            // Watchers are created only when a view is inflated; types 1, 2 and 3 select the
            // price, score or inventory field in afterTextChanged.
            holder.priceWatcher = new EtTextChanged(1, position);
            holder.scoreWatcher = new EtTextChanged(2, position);
            holder.inventoryWatcher = new EtTextChanged(3, position);
            holder.price.addTextChangedListener(holder.priceWatcher);
            holder.score.addTextChangedListener(holder.scoreWatcher);
            holder.inventory.addTextChangedListener(holder.inventoryWatcher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Retargeting must come before the setText calls below. setText fires afterTextChanged, so
        // a stale position would write this row's values into the item the view showed before.
        holder.priceWatcher.setPosition(position);
        holder.scoreWatcher.setPosition(position);
        holder.inventoryWatcher.setPosition(position);
        holder.name.setText(rb.name);
        // Each setText feeds back through the watcher, which stores the trimmed text: a price of "
        // 12 " is shown and then saved as "12".
        holder.price.setText(rb.price);
        holder.score.setText(rb.score);
        holder.inventory.setText(rb.inventory);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        EditText price;
        EditText score;
        EditText inventory;
        EtTextChanged priceWatcher;
        EtTextChanged scoreWatcher;
        EtTextChanged inventoryWatcher;
    }

    class EtTextChanged implements TextWatcher {

        private int type;
        /**
         * Updated by setPosition on every bind, so it always names the row the view currently
         * shows.
         */
        private int position;

        public EtTextChanged(int type, int position) {
            this.type = type;
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Casts data.get(position), so position must still be in range of data whenever the
            // text changes.
            PSResultListItem rb = (PSResultListItem) getItem(position);
            switch (type) {
                case 1:
                    // Stores the trimmed text only when it differs; a null field counts as
                    // different, so a null price becomes "" once its row is shown.
                    if (rb.price == null || !rb.price.equals(s.toString().trim())) {
                        rb.price = s.toString().trim();
                    }
                    break;
                case 2:
                    if (rb.score == null || !rb.score.equals(s.toString().trim())) {
                        rb.score = s.toString().trim();
                    }
                    break;
                case 3:
                    if (rb.inventory == null || !rb.inventory.equals(s.toString().trim())) {
                        rb.inventory = s.toString().trim();
                    }

                    break;
            }
        }
    }
}
