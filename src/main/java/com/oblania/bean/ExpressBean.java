/*
 * Holds a courier's id and name as plain Serializable data.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 快递公司
 */
public class ExpressBean implements Serializable {

	/**
	 * Zero when never set.
	 */
	private int id;
	private String name;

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

	@Override
	public String toString() {
		// Lists id and name.
		return "ExpressBean [id=" + id + ", name=" + name + "]";
	}
}
