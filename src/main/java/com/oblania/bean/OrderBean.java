/*
 * Holds one order as shown in an order list: its id, order number, status, item count, amounts and
 * the goods it contains. Plain fields with getters and setters and no checks; OrderDetails extends
 * it with delivery and store data, and OrderListBean carries a page of these items.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表项
 */
public class OrderBean implements Serializable {

	/**
	 * Numeric id, kept apart from the text order number; stays 0 until set.
	 */
	private int orderId;
	/** 订单号 */
	private String orderNum;
	/** paying, delivery, takeDelivery, afterSale, sevaluate, completed, refundSucess */
	private String orderStatus;
	/** 商品件数 */
	private String num;
	/** 合计 */
	private String total;
	/** 邮费 */
	private String postage;
	/**
	 * Goods in the order; null until set, so check before iterating.
	 */
	private List<CommodityBean> orderItems;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Count, total and postage are all strings, so any arithmetic on them needs parsing first; no
	 * setter checks the format.
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public List<CommodityBean> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(List<CommodityBean> orderItems) {
		this.orderItems = orderItems;
	}

	@Override
	public String toString() {
		return "OrderBean [orderId=" + orderId + ", orderNum=" + orderNum + ", orderStatus="
				+ orderStatus + ", num=" + num + ", total=" + total + ", postage=" + postage
				+ ", orderItems=" + orderItems + "]";
	}
}
