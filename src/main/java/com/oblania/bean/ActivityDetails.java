/*
 * Extends Activitys with an ids string for editing an activity, keeping the parent's id, image URL
 * and title.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 活动详情（编辑活动用）
 */
public class ActivityDetails extends Activitys implements Serializable {

	/** 参加活动的商品id，逗号分隔，如 "3,7" */
	private String ids;

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	@Override
	public String toString() {
		// Puts ids first, then the parent's text nested inside.
		return "ActivityDetails [ids=" + ids + ", " + super.toString() + "]";
	}
}
