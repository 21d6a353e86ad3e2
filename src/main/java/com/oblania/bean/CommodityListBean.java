/*
 * Carries one page of CommodityBean items on top of the paging data inherited from pageBean.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class CommodityListBean extends pageBean implements Serializable {

	private List<CommodityBean> data;

	public List<CommodityBean> getData() {
		return data;
	}

	public void setData(List<CommodityBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints only data; the fields inherited from pageBean are left out.
		return "CommodityListBean [data=" + data + "]";
	}
}
