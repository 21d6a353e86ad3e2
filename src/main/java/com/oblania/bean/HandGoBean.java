/*
 * Holds the account profile: avatar URL, name, current points and signature. Every value is a
 * string kept as given; currentIntegral is not parsed as a number here. Serializable lets the
 * profile be passed between screens in a Bundle.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 我的账号
 */
public class HandGoBean implements Serializable {

	/** 头像 */
	private String headPortrait;
	/**
	 * Null until set; nothing here fills in a default.
	 */
	private String name;
	/** 当前积分 */
	private String currentIntegral;
	/** 签名 */
	private String autograph;

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrentIntegral() {
		return currentIntegral;
	}

	/**
	 * Stored as text, so any arithmetic on points must parse it first.
	 */
	public void setCurrentIntegral(String currentIntegral) {
		this.currentIntegral = currentIntegral;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	@Override
	public String toString() {
		// Lists all four fields.
		return "HandGoBean [headPortrait=" + headPortrait + ", name=" + name
				+ ", currentIntegral=" + currentIntegral + ", autograph=" + autograph + "]";
	}
}
