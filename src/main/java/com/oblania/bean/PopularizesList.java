/*
 * Adds a list of Popularizes entries, kept in data, to what pageBean holds; toString prints only
 * that list and leaves out any inherited fields.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class PopularizesList extends pageBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<Popularizes> data;

	public List<Popularizes> getData() {
		return data;
	}

	public void setData(List<Popularizes> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "PopularizesList [data=" + data + "]";
	}
	
	
}
