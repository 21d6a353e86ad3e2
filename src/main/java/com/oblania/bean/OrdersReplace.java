/*
 * Payment details returned after an offline order is submitted: an id plus the platform fee and
 * balance, both kept as strings.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 线下订单提交后的待付款信息
 */
public class OrdersReplace implements Serializable {

	private int id;
	/** 平台费 */
	private String platform;
	/** 余额 */
	private String overallMoney;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Balance arrives as text; compare it with the fee only after parsing both.
	 */
	public String getOverallMoney() {
		return overallMoney;
	}

	public void setOverallMoney(String overallMoney) {
		this.overallMoney = overallMoney;
	}

	@Override
	public String toString() {
		return "OrdersReplace [id=" + id + ", platform=" + platform + ", overallMoney="
				+ overallMoney + "]";
	}
}
