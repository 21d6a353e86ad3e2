/*
 * Pairs a contact's name with a phone number, both strings kept as entered.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 通讯录联系人（上传给服务器查好友）
 */
public class SearchBean implements Serializable {

	private String name;
	/**
	 * Phone is not normalised here; spaces or prefixes stay as given.
	 */
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		return "SearchBean [name=" + name + ", phone=" + phone + "]";
	}
}
