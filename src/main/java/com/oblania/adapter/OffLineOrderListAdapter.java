/*
 * Binds offline order beans into list rows and forwards taps to an optional OnItemActionListener.
 * Each row shows the order number, start date, customer avatar and name, price, industry tags and
 * a status text. The inner button reports onBtnClick, and a tap anywhere else on the row reports
 * onItemClick, each with the bean bound at that moment. The public data list is the whole content,
 * and getView reads it by position.
 */
package com.oblania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblania.bean.OffLineOrderBean;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.utils.TagSetUtil;
import com.oblania.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.tagview.TagListView;

import java.util.ArrayList;
import java.util.List;

public class OffLineOrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	public List<OffLineOrderBean> data = new ArrayList<>();
	private OnItemActionListener onItemActionListener;

	public OffLineOrderListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		final OffLineOrderBean bean = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.offline_order_list_item, parent, false);
			vh = new ViewHolder();
			vh.order_number = (TextView) convertView.findViewById(R.id.order_number);
			vh.startDate = (TextView) convertView.findViewById(R.id.startDate);
			vh.user_avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.price = (TextView) convertView.findViewById(R.id.price);

			vh.tagview = (TagListView) convertView.findViewById(R.id.tagview);
			vh.order_status = (TextView) convertView.findViewById(R.id.order_status_text);
			vh.two_button = (Button) convertView.findViewById(R.id.two_button);
			vh.one_button = (Button) convertView.findViewById(R.id.one_button);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Industry tags are filled by TagSetUtil on every bind, because the TagListView is reused
		// between rows.
		TagSetUtil.getInstance().setTag(bean.getIndustry(), vh.tagview);
	
		// With no avatar URL the default picture is set, so a reused row never shows the previous
		// customer's avatar.
		if (TextUtils.isEmpty(bean.getHeadPortrait())) {
			vh.user_avatar.setImageResource(R.drawable.default_img);
		} else {
			ImageLoader.getInstance().displayImage(bean.getHeadPortrait(), vh.user_avatar, ImageLoderUtil.getInstance().getoptions());
		}

		// Each text field is set on both branches. An empty value writes an empty string, so a
		// recycled row does not keep old text.
		if (!TextUtils.isEmpty(bean.getName())) {
			vh.name.setText(bean.getName());
		} else {
			vh.name.setText("");
		}
		
		
		if (!TextUtils.isEmpty(bean.getOrderNum())) {
			vh.order_number.setText(bean.getOrderNum());
		} else {
			vh.order_number.setText("");
		}
		
		if (!TextUtils.isEmpty(bean.getStartDate())) {
			vh.startDate.setText(bean.getStartDate());
		} else {
			vh.startDate.setText("");
		}
		
		
		if (!TextUtils.isEmpty(bean.getPrice())) {
			vh.price.setText(bean.getPrice());
		} else {
			vh.price.setText("");
		}
		// Status text is cleared, then written only when both the status object and its value are
		// present.
		vh.order_status.setText("");
		if (bean.getOrdersReplaceStatus() != null) {
			if (!TextUtils.isEmpty( bean.getOrdersReplaceStatus().getValue())) {
				vh.order_status.setText(bean.getOrdersReplaceStatus().getValue());
			}
		}
		// Listeners are replaced on every bind so they capture this row's bean. The listener field
		// is read at click time, so a listener set after binding still receives taps, and with
		// none set taps are ignored.
		vh.one_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemActionListener != null) {
					onItemActionListener.onBtnClick(bean);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemActionListener != null) {
					onItemActionListener.onItemClick(bean);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Stores a single listener; a later call replaces it, and null turns the callbacks off.
	 */
	public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
		this.onItemActionListener = onItemActionListener;
	}

	/**
	 * Callbacks for the two tap targets of a row; both receive the bean, not its position.
	 */
	public interface OnItemActionListener{
		public void onBtnClick(OffLineOrderBean bean);
		public void onItemClick(OffLineOrderBean bean);
	}
	class ViewHolder {
		private TextView order_number;
		private CircleImageView user_avatar;
		private TextView name;
		private TextView order_status;
		private TextView price;
		private TagListView tagview;
		private Button two_button;
		private Button one_button;
		private TextView startDate;
	}

}
