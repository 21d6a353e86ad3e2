/*
 * Holds a bank choice, an id and a display name, as plain Serializable data.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 银行（添加银行卡时选择）
 */
public class BankBean implements Serializable {

	/**
	 * Zero when never set.
	 */
	private int id;
	/** 银行名称 */
	private String bankName;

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

	@Override
	public String toString() {
		// Lists id and bankName.
		return "BankBean [id=" + id + ", bankName=" + bankName + "]";
	}
}
