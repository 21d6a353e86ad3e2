/*
 * Details of one withdrawal: amount, status, application time, order number and arrival time, each
 * held as a string.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 提现详情
 */
public class PresentParticulars implements Serializable {

	/** 金额 */
	private String balance;
	/** 状态 */
	private String type;
	/** 申请时间 */
	private String date;
	/** 单号 */
	private String orderNumber;
	/** 到账时间 */
	private String endDate;

	/**
	 * Amount is text and is printed exactly as received.
	 */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * Status is free text; the class does not restrict it to a fixed set.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * Stays null until a setter call provides it; readers should handle that case.
	 */
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	@Override
	public String toString() {
		return "PresentParticulars [balance=" + balance + ", type=" + type + ", date=" + date
				+ ", orderNumber=" + orderNumber + ", endDate=" + endDate + "]";
	}
}
