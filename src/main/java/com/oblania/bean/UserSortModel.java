/*
 * Wraps one friend with the letter it is grouped under in an alphabetical list.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 按首字母排序的好友
 */
public class UserSortModel implements Serializable {

	private VisitingFriends user;
	/** 首字母 A-Z 或 # */
	private String sortLetters;

	public VisitingFriends getUser() {
		return user;
	}

	public void setUser(VisitingFriends user) {
		this.user = user;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * The letter is stored as given; nothing here derives it from the friend's name.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		return "UserSortModel [user=" + user + ", sortLetters=" + sortLetters + "]";
	}
}
