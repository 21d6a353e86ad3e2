/*
 * Holds one income or expense record: id, name, image URL, amount and time. The amount and time
 * are kept as the strings given and are never parsed or checked, so any formatting is left to
 * whoever displays them. Serializable lets a record be passed in a Bundle.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 收支明细
 */
public class BalanceOfPayments implements Serializable {

	/**
	 * Zero when never set.
	 */
	private int id;
	private String name;
	private String imgUrl;
	/** 金额 */
	private String money;
	/** 时间 */
	private String dateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public String toString() {
		// Prints every field, including nulls as "null".
		return "BalanceOfPayments [id=" + id + ", name=" + name + ", imgUrl=" + imgUrl
				+ ", money=" + money + ", dateTime=" + dateTime + "]";
	}
}
