/*
 * Holds seven independent int counts, one for each order state named by its field, with plain
 * accessors and a toString that lists all seven.
 */
package com.oblania.bean;

import java.io.Serializable;

public class OrderNumber implements Serializable {

	/**
	 * Every count is a primitive int, so an unset count reads 0 and cannot be told apart from a
	 * real zero; nothing here rejects negatives or keeps a total.
	 */
	private int paying;
	
	private int delivery;
	
	private int takeDelivery;
	
	/**
	 * The getter and setter use the name sevaluate as well, so a mapper that reads accessors sees
	 * the key sevaluate.
	 */
	private int sevaluate;
	
	private int completed;
	
	private int afterSale;
	
	private int cancel;

	public int getPaying() {
		return paying;
	}

	public void setPaying(int paying) {
		this.paying = paying;
	}

	public int getDelivery() {
		return delivery;
	}

	public void setDelivery(int delivery) {
		this.delivery = delivery;
	}

	public int getTakeDelivery() {
		return takeDelivery;
	}

	public void setTakeDelivery(int takeDelivery) {
		this.takeDelivery = takeDelivery;
	}

	public int getSevaluate() {
		return sevaluate;
	}

	public void setSevaluate(int sevaluate) {
		this.sevaluate = sevaluate;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public int getAfterSale() {
		return afterSale;
	}

	public void setAfterSale(int afterSale) {
		this.afterSale = afterSale;
	}

	public int getCancel() {
		return cancel;
	}

	public void setCancel(int cancel) {
		this.cancel = cancel;
	}

	@Override
	public String toString() {
		return "OrderNumber [paying=" + paying + ", delivery=" + delivery
				+ ", takeDelivery=" + takeDelivery + ", sevaluate=" + sevaluate
				+ ", completed=" + completed + ", afterSale=" + afterSale
				+ ", cancel=" + cancel + "]";
	}
	
	
	
	
}
