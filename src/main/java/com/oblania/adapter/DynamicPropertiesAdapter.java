/*
 * Lists commodity attributes as editable rows and passes a tap on a row to an optional listener,
 * with its position and attribute. Type "one" shows a text field whose edits are written straight
 * back into the attribute; other types show a read-only summary. Each recycled row keeps a single
 * EtTextChanged watcher, which is re-pointed at the current position on every bind. When the text
 * changes, the watcher reads the item through getItem, so data is the model the edits land in.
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

import com.oblania.bean.CommodityAttribute;
import com.oblania.businesshandgo.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicPropertiesAdapter extends BaseAdapter {
	public List<CommodityAttribute> data = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	private OnItemClickListener onItemClickListener;

	public DynamicPropertiesAdapter(Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommodityAttribute ca = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_properties_list_item, parent, false);
			vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.properties_name);
			vh.selectable = convertView.findViewById(R.id.properties_selectable);
			vh.result = (TextView) convertView.findViewById(R.id.properties_edit_result);
			vh.edit = (EditText) convertView.findViewById(R.id.properties_editText);
			vh.arrow = convertView.findViewById(R.id.properties_arrow);
			vh.watcher = new EtTextChanged(position);
			vh.edit.addTextChangedListener(vh.watcher);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// This must run before setText below. setText fires the watcher, and a stale position
		// would write this row's value into the attribute of the row the view last showed.
		vh.watcher.setPosition(position);
		vh.name.setText(ca.getName());
		vh.selectable.setVisibility(ca.isChoice() ? View.GONE : View.VISIBLE);
		vh.arrow.setVisibility(ca.isMutiply() ? View.VISIBLE : View.GONE);
		if ("one".equals(ca.getTypes())) {
			vh.edit.setVisibility(View.VISIBLE);
			vh.result.setVisibility(View.GONE);
		} else {
			vh.edit.setVisibility(View.GONE);
			vh.result.setVisibility(View.VISIBLE);
		}
		// For a "one" row this also runs afterTextChanged. A null value shows as empty text, which
		// is then stored back as an empty string.
		vh.edit.setText(ca.getValue());

		String result = "";
		// "down" shows the name of the first picked value. "checkbox"
		// shows an edited marker once any value exists. Any other type shows nothing.
		if ("down".equals(ca.getTypes())) {
			if (ca.getValues() != null && ca.getValues().size() > 0) {
				result = ca.getValues().get(0).getName();
			}
		} else if ("checkbox".equals(ca.getTypes())) {
			if (ca.getValues() != null && ca.getValues().size() > 0) {
				result = "已编辑";
			}
		}
		vh.result.setText(result);
		// A new listener is set on each bind so the click reports this bind's position and
		// attribute. With no listener set, taps do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position, ca);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position, CommodityAttribute ca);

	}

	class ViewHolder {

		private TextView name, result;
		private View selectable, arrow;
		private EditText edit;
		private EtTextChanged watcher;
	}

	/**
	 * Copies typed text into the attribute at position; the position changes as its row view is
	 * reused.
	 */
	class EtTextChanged implements TextWatcher {
		private int position;

		public EtTextChanged(int position) {
			super();
			this.position = position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			final CommodityAttribute ca = (CommodityAttribute) getItem(position);
			if ("one".equals(ca.getTypes())) {
				// Stores the trimmed text only for "one" attributes and only when it differs. For
				// example, typing " 12 " over "12" leaves the value untouched.
				if (ca.getValue() == null || !ca.getValue().equals(s.toString().trim())) {
					ca.setValue(s.toString().trim());
				}
			}
		}
	}

}
