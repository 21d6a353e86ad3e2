/*
 * Holds a code and its display text as two strings, so logic can test the code while the screen
 * shows the text.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 键值对：key 给程序判断用，value 是显示的文字。
 * 线下订单的状态、付款方式，店铺的开店步骤都用它。
 */
public class KeyValue implements Serializable {

	/**
	 * The code tested in logic, for example "paying" in an order status.
	 */
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// OffLineOrderBean embeds this text for its status and payer fields.
		return "KeyValue [key=" + key + ", value=" + value + "]";
	}
}
