/*
 * One row of a selection list: display name, selected flag and an arbitrary payload.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 选择列表的一行：显示的名称、是否选中、对应的数据
 */
public class SelectItem implements Serializable {

	private String name;
	private boolean selected;
	/** 对应的数据，如 IndustryTypeBean */
	private Object data;

	/**
	 * All three values are set at once; the selection can later be toggled through setSelected.
	 */
	public SelectItem(String name, boolean selected, Object data) {
		this.name = name;
		this.selected = selected;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returned as Object, so callers cast it back to the type they stored.
	 */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "SelectItem [name=" + name + ", selected=" + selected + ", data=" + data + "]";
	}
}
