/*
 * Top-up order reduced to its numeric id, which stays 0 until set.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 充值订单
 */
public class PayOrderBean implements Serializable {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "PayOrderBean [id=" + id + "]";
	}
}
