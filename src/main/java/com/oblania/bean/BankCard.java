/*
 * Holds one saved bank card: id, bank name, card number and the URL of the bank's icon. All values
 * are strings stored exactly as given, with no formatting or validation of the card number.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 我的银行卡
 */
public class BankCard implements Serializable {

	/**
	 * Zero when never set.
	 */
	private int id;
	/** 银行名称 */
	private String bankName;
	/** 卡号 */
	private String cardNumber;
	/** 银行图标 */
	private String bankUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getBankUrl() {
		return bankUrl;
	}

	/**
	 * Stores the icon URL as given; nothing here checks or loads it.
	 */
	public void setBankUrl(String bankUrl) {
		this.bankUrl = bankUrl;
	}

	@Override
	public String toString() {
		// Lists all four fields.
		return "BankCard [id=" + id + ", bankName=" + bankName + ", cardNumber=" + cardNumber
				+ ", bankUrl=" + bankUrl + "]";
	}
}
