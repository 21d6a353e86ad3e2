/*
 * Store review status held in a single string; setType accepts any value, not just the three
 * listed.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 开店审核状态
 */
public class SetUpShopType implements Serializable {

	/** audit 审核中, notadopt 未通过, adopt 通过 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "SetUpShopType [type=" + type + "]";
	}
}
