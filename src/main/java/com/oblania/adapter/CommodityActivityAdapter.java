/*
 * Shows a list of commodity beans with a selection toggle, image, name and price per row, and
 * keeps a caller-supplied list of selected ids in step with the toggles. The constructor stores
 * that list by reference, so the caller sees every add and remove, and getSelectIds returns the
 * same list. On each bind a row takes its selected state from the ids. A tap on the toggle flips
 * the bean flag, edits the id list and calls notifyDataSetChanged so the visible rows rebind.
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

import com.bryant.utils.UIUtils;
import com.oblania.bean.CommodityBean;
import com.oblania.businesshandgo.R;
import com.oblania.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommodityActivityAdapter extends BaseAdapter {
	public List<CommodityBean> data = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	private String ids = "";
	private List<Integer> selectIds = new ArrayList<>();
	public CommodityActivityAdapter(Context context,List<Integer> selectIds) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selectIds = selectIds;
	}
	public List<Integer> getSelectIds() {
		return selectIds;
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
		final CommodityBean bean = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commodity_activity_list_item, parent, false);
			vh = new ViewHolder();
			vh.state = (ImageView) convertView.findViewById(R.id.state);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		//遍历判断该条是否以及选择
		for (int i = 0; i < selectIds.size(); i++) {
			if (bean.getmId() == selectIds.get(i)) {
				bean.setSelected(true);
			}
		}
		
		vh.state.setSelected(bean.isSelected());
		vh.state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected count comes from the bean flags in data, not from selectIds.
				// Example: with three rows selected, tapping one deselects it because the count is
				// 3. With one row selected, the tap only shows a toast asking for at least one
				// item, and nothing changes.
				if (v.isSelected()) {
					int i=0;
					
					for (CommodityBean b : data) {
						if (b.isSelected() == true) {
							i++;
						}
					}
					if (i <= 1) {
						UIUtils.toast(context, "至少选择一个商品!",3000);
					} else {
						bean.setSelected(false);
						System.out.println("取消前"+String.valueOf(selectIds));
						// Removes only the first entry with this id, then stops.
						for (int j = 0; j < selectIds.size(); j++) {
							if (bean.getmId() == selectIds.get(j)) {
								selectIds.remove(j);
								break;
							}
						}
						notifyDataSetChanged();
					}
				} else {
					System.out.println("添加前"+String.valueOf(selectIds));
					bean.setSelected(true);
					selectIds.add(bean.getmId());
					notifyDataSetChanged();
				}
			}
		});
		// Every branch below writes the view, so a recycled row never keeps the previous bean's
		// image or text.
		if (TextUtils.isEmpty(bean.getImgUrl())) {
			vh.img.setImageResource(R.drawable.default_img);
		} else {
			ImageLoader.getInstance().displayImage(bean.getImgUrl(), vh.img, ImageLoderUtil.getInstance().getoptions());
		}
		if (!TextUtils.isEmpty(bean.getName())) {
			vh.name.setText(bean.getName());
		} else {
			vh.name.setText("");
		}
		if (!TextUtils.isEmpty(bean.getPrice())) {
			vh.price.setText("￥" + bean.getPrice());
		} else {
			vh.price.setText("");
		}
		
		return convertView;
	}
	
	class ViewHolder {
		private ImageView state;
		private ImageView img;
		private TextView name;
		private TextView price;
	}
	
}
