/*
 * Adds a list of OffLineOrderBean entries to what pageBean holds.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class OffLineOrderList extends pageBean implements Serializable{

	/**
	 * Package-private, so code in com.oblania.bean can read it without the getter.
	 */
	List<OffLineOrderBean> data;

	public List<OffLineOrderBean> getData() {
		return data;
	}

	public void setData(List<OffLineOrderBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "OffLineOrderList [data=" + data + "]";
	}
	
	
	
}
