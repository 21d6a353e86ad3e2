/*
 * Wraps a list of IndustrySelectLabel items in data; unlike the list classes beside it, it does
 * not extend pageBean.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 行业选择实体类
 */
public class IndustrySelect implements Serializable {

	private List<IndustrySelectLabel> data;

	public List<IndustrySelectLabel> getData() {
		return data;
	}

	public void setData(List<IndustrySelectLabel> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "IndustrySelect [data=" + data + "]";
	}
	
	

}
