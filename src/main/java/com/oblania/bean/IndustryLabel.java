/*
 * Holds one industry label's id and name as plain Serializable data.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 行业标签
 */
public class IndustryLabel implements Serializable {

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
		// IndustrySelectLabel prints each label through this.
		return "IndustryLabel [id=" + id + ", name=" + name + "]";
	}
}
