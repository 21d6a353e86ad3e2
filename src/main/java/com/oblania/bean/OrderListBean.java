/*
 * One page of order list items; the row total comes from pageBean and is left out of toString.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean extends pageBean implements Serializable {

	private List<OrderBean> data;

	public List<OrderBean> getData() {
		return data;
	}

	public void setData(List<OrderBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "OrderListBean [data=" + data + "]";
	}
}
