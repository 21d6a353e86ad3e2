/*
 * Parameters for starting a payment: amount, payment serial number and asynchronous notification
 * address, all strings set through setters.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 支付参数
 */
public class PayBean implements Serializable {

	/**
	 * The amount is a string, so its decimal format is whatever the caller supplies; nothing here
	 * rounds or checks it.
	 */
	private String money;
	/** 支付流水号 */
	private String paySerialNumber;
	/** 异步通知地址 */
	private String asyncUrl;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPaySerialNumber() {
		return paySerialNumber;
	}

	public void setPaySerialNumber(String paySerialNumber) {
		this.paySerialNumber = paySerialNumber;
	}

	public String getAsyncUrl() {
		return asyncUrl;
	}

	public void setAsyncUrl(String asyncUrl) {
		this.asyncUrl = asyncUrl;
	}

	@Override
	public String toString() {
		return "PayBean [money=" + money + ", paySerialNumber=" + paySerialNumber + ", asyncUrl="
				+ asyncUrl + "]";
	}
}
