/*
 * Base for paged lists, holding only the total row count that subclasses inherit.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 分页列表的公共部分：总条数。
 */
public class pageBean implements Serializable {

	/**
	 * Stays 0 until set.
	 */
	private int totalRows;

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	@Override
	public String toString() {
		return "pageBean [totalRows=" + totalRows + "]";
	}
}
