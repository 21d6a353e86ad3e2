/*
 * Shows groups of industry labels, with one two-column GridTagView per group, and lets the user
 * check labels across every group into one shared selection list of at most eight. The constructor
 * keeps the caller's list by reference and getSelectData returns it, so the caller sees the
 * toggles directly. A tag tap edits that list and calls notifyDataSetChanged. Each bind rebuilds
 * the tags and marks the ones whose id is in the list.
 */
package com.oblania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bryant.utils.UIUtils;
import com.oblania.bean.IndustryLabel;
import com.oblania.bean.IndustrySelectLabel;
import com.oblania.businesshandgo.R;
import com.view.GridTagView.GridTagView;
import com.view.GridTagView.TagBean;

import java.util.ArrayList;
import java.util.List;

public class IndustryLabelListAdapter extends BaseAdapter {
	public List<IndustrySelectLabel> data = new ArrayList<>();
	private GridTagView.OnTagSelectedListener onTagSelectedListener;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Upper bound on the size of selectData, enforced only when adding.
	 */
	private  int resultMax=8;

	public List<IndustryLabel> getSelectData() {
		return selectData;
	}

	private List<IndustryLabel> selectData = new ArrayList<>();

	public IndustryLabelListAdapter(Context context, List<IndustryLabel> selectData) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selectData = selectData;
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
		final IndustrySelectLabel bean = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_ification_list_item, parent, false);
			vh = new ViewHolder();
			vh.gridTagView = (GridTagView) convertView.findViewById(R.id.classification_two_tagList);
			vh.gridTagView.setNumColumns(2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.gridTagView.setOnTagSelectedListener(new GridTagView.OnTagSelectedListener() {

			@Override
			public void onTagSelected(TagBean tag, int position) {
				// Unchecking removes the first selected label with the same id. Checking is
				// refused at the limit: with eight selected, tapping a ninth only shows a toast;
				// with seven, the label is added and the count becomes eight.
				if (tag.isChecked()) {
					tag.setChecked(false);
					for (int j = 0; j < selectData.size(); j++) {
						if (((IndustryLabel)(tag.getData())).getId() == selectData.get(j).getId()) {
							selectData.remove(j);
							break;
						}
					}
					notifyDataSetChanged();
				} else {
					if (selectData.size() < resultMax) {
						tag.setChecked(true);
						selectData.add((IndustryLabel)tag.getData());
						notifyDataSetChanged();
					}else {
						UIUtils.toast(context, "最多选择"+resultMax+"个行业标签", 2000);
					}

				}
			}
		});
		vh.gridTagView.setTitle(bean.getName());
		// New TagBean objects are made on every bind, so checked state lives only in selectData
		// and is reapplied by the loop below.
		List<TagBean> tag1 = new ArrayList<>();
		for (int j = 0; j < bean.getClassify().size(); j++) {
			TagBean tag = new TagBean(bean.getClassify().get(j).getName(), bean.getClassify().get(j));
			tag1.add(tag);
		}
		vh.gridTagView.setTags(tag1);
		for (int i = 0; i < selectData.size(); i++) {// 标签页的嵌套循环
			for (int j = 0; j < tag1.size(); j++) {
				IndustryLabel pc =(IndustryLabel) tag1.get(j).getData();
				if (pc.getId()==selectData.get(i).getId()) {
					tag1.get(j).setChecked(true);
				}
			}
		}

		return convertView;
	}

	public void setOnTagSelectedListener(GridTagView.OnTagSelectedListener onTagSelectedListener) {
		this.onTagSelectedListener = onTagSelectedListener;
	}

	class ViewHolder {
		private GridTagView gridTagView;
	}
}
