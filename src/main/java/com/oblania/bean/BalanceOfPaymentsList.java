/*
 * Adds a list of BalanceOfPayments entries, kept in data, to what pageBean holds; toString prints
 * only that list.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家余额列表收支
 */
public class BalanceOfPaymentsList extends pageBean implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setData runs.
	 */
	private List<BalanceOfPayments> data;

	public List<BalanceOfPayments> getData() {
		return data;
	}

	public void setData(List<BalanceOfPayments> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "BalanceOfPaymentsList [data=" + data + "]";
	}
	
	
	

}
