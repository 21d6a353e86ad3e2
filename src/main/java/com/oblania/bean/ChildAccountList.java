/*
 * Adds a list of ChildAccount entries, kept in data, to what pageBean holds; toString prints only
 * that list.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 子账号全部列表
 */
public class ChildAccountList extends pageBean implements Serializable{
	
	/**
	 * Stays null until setData runs.
	 */
	private List<ChildAccount> data;

	public List<ChildAccount> getData() {
		return data;
	}

	public void setData(List<ChildAccount> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ChildAccountList [data=" + data + "]";
	}
	

}
