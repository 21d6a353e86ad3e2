/*
 * Holds a sub-account's id and username as plain Serializable data.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 子账号
 */
public class ChildAccount implements Serializable {

	/**
	 * Zero when never set.
	 */
	private int id;
	/** 账号 */
	private String username;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// Lists id and username.
		return "ChildAccount [id=" + id + ", username=" + username + "]";
	}
}
