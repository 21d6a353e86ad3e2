/*
 * A numeric id and display name for one region entry; toString shows both.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 地区：省、市、区共用。
 */
public class Region implements Serializable {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Name is free text with no length or format check.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Region [id=" + id + ", name=" + name + "]";
	}
}
