/*
 * One store category: numeric id and name.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 店铺分类
 */
public class StoreClassification implements Serializable {

	/**
	 * Defaults to 0 until set.
	 */
	private int sId;
	private String name;

	/**
	 * Accessors are named getsId and setsId after the field sId.
	 */
	public int getsId() {
		return sId;
	}

	public void setsId(int sId) {
		this.sId = sId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "StoreClassification [sId=" + sId + ", name=" + name + "]";
	}
}
