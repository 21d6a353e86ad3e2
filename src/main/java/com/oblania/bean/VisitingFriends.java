/*
 * One friend or contact entry: ids, name, number, avatar, signature, level and type, plus integer
 * flags for friendship and registration.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 好友
 */
public class VisitingFriends implements Serializable {

	/**
	 * uid and rid are distinct integer ids, both 0 until set.
	 */
	private int uid;
	/** 融云id */
	private int rid;
	private String name;
	/**
	 * Number is a string, so leading zeros and plus signs are kept.
	 */
	private String number;
	/** 头像 */
	private String head;
	/** 签名 */
	private String autograph;
	/** ordinary, silver, gold, platinum, masonry */
	private String level;
	/**
	 * Type has no listed values here and is stored as any string.
	 */
	private String type;
	/** 0 不是好友, 1 是好友 */
	private int isFriends;
	/** 0 未注册（邀请） */
	private int make;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getAutograph() {
		return autograph;
	}

	public void setAutograph(String autograph) {
		this.autograph = autograph;
	}

	/**
	 * Level is a string, so it must match one of the listed names exactly, including case.
	 */
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * isFriends and make are ints, not booleans, so checks compare against 0 or 1.
	 */
	public int getIsFriends() {
		return isFriends;
	}

	public void setIsFriends(int isFriends) {
		this.isFriends = isFriends;
	}

	public int getMake() {
		return make;
	}

	public void setMake(int make) {
		this.make = make;
	}

	@Override
	public String toString() {
		// Prints every field, number and avatar included.
		return "VisitingFriends [uid=" + uid + ", rid=" + rid + ", name=" + name + ", number="
				+ number + ", head=" + head + ", autograph=" + autograph + ", level=" + level
				+ ", type=" + type + ", isFriends=" + isFriends + ", make=" + make + "]";
	}
}
