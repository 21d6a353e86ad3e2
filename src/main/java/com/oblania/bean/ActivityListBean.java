/*
 * Adds a list of Activitys, kept in data, to what pageBean holds; toString prints only that list
 * and leaves out any inherited fields.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class ActivityListBean extends pageBean implements Serializable {
	private List<Activitys> data;

	public List<Activitys> getData() {
		return data;
	}

	public void setData(List<Activitys> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ActivityListBean [data=" + data + "]";
	}
	
	
}
