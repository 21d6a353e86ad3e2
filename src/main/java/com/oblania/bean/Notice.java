/*
 * Holds one message list entry: string id, title, type, latest content, time and unread count.
 * type tells which kind of message the entry is; nothing here checks it against the listed values.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 消息列表项
 */
public class Notice implements Serializable {

	/**
	 * A String here, unlike the int ids in the other beans.
	 */
	private String id;
	private String title;
	/** order 订单通知, system 系统通知, friend 好友申请 */
	private String type;
	/** 最新一条内容 */
	private String content;
	private String time;
	/** 未读条数 */
	private int num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public String toString() {
		// Lists every field, including num.
		return "Notice [id=" + id + ", title=" + title + ", type=" + type + ", content=" + content
				+ ", time=" + time + ", num=" + num + "]";
	}
}
