/*
 * One promotion record: name, time, points earned and the related order number.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 推广记录
 */
public class Popularizes implements Serializable {

	/**
	 * Every field, points included, is a string, so summing records needs parsing first.
	 */
	private String name;
	/**
	 * Time is kept as text, so records sort only as strings unless parsed.
	 */
	private String time;
	/** 积分 */
	private String score;
	/** 订单号 */
	private String orderNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public String toString() {
		return "Popularizes [name=" + name + ", time=" + time + ", score=" + score
				+ ", orderNumber=" + orderNumber + "]";
	}
}
