/*
 * Holds one activity's id, image URL and title, with accessors and a toString listing all three.
 * Being Serializable, it can travel in a Bundle, and ActivityDetails extends it.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 活动列表项
 */
public class Activitys implements Serializable {

	/**
	 * Zero until set, since an int field has no null.
	 */
	private int id;
	/** 活动图片 */
	private String imgUrl;
	/** 活动标题 */
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		// ActivityDetails embeds this text in its own toString.
		return "Activitys [id=" + id + ", imgUrl=" + imgUrl + ", title=" + title + "]";
	}
}
