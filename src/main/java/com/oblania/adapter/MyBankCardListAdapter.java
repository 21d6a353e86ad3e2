/*
 * Adapter for saved bank cards over its public data list. Each recycled row shows the bank name, a
 * masked card number and the bank icon. Taps pass the whole BankCard to the optional listener, and
 * long presses pass only its id.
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
import com.oblania.bean.BankCard;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡列表. A tap reports the card (picked for a withdrawal), a long press its id (delete).
 */
public class MyBankCardListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<BankCard> data = new ArrayList<BankCard>();

    public MyBankCardListAdapter(Context context) {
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
        final BankCard bean = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mybank_card_list_item, parent, false);
            holder = new ViewHolder();
            holder.bank_icon = (ImageView) convertView.findViewById(R.id.bank_icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.cardNumber = (TextView) convertView.findViewById(R.id.cardNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 银行名称
        if (!TextUtils.isEmpty(bean.getBankName())) {
            holder.name.setText(bean.getBankName());
        } else {
            holder.name.setText("");
        }
        // 卡号只显示后四位
        if (!TextUtils.isEmpty(bean.getCardNumber())) {
            String s = bean.getCardNumber().substring(bean.getCardNumber().length() - 4,
                    bean.getCardNumber().length());
            holder.cardNumber.setText("**** **** **** " + s);
        } else {
            holder.cardNumber.setText("");
        }
        // An empty icon URL gets the default picture, so a recycled row does not show another
        // bank's icon.
        if (TextUtils.isEmpty(bean.getBankUrl())) {
            holder.bank_icon.setImageResource(R.drawable.default_img);
        } else {
            ImageLoader.getInstance().displayImage(bean.getBankUrl(), holder.bank_icon, ImageLoderUtil.getInstance().getoptions());
        }

        // Set again on every bind so a recycled row reports its current card.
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
                    onItemActionListener.onLongClick(bean.getId());
                }
                // Consumes the long press so the click listener does not also fire.
                return true;
            }
        });
        return convertView;
    }

    /**
     * onItemClick receives the full card, so the caller has the bank and number without looking
     * them up. onLongClick needs only the id.
     */
    public interface OnItemActionListener {
        void onItemClick(BankCard bean);

        void onLongClick(int id);
    }

    /**
     * Optional. While it is null, taps and long presses do nothing.
     */
    private OnItemActionListener onItemActionListener;

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    class ViewHolder {
        ImageView bank_icon;
        TextView name, cardNumber;
    }
}
