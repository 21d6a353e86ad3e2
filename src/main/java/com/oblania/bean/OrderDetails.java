/*
 * Extends the order list item with what a detail view needs: receiver, phone, address, buyer
 * message, points used, creation and delivery times, store name and logistics. Every added field
 * is a plain string except the logistics object, and toString appends the inherited order fields
 * at the end.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 订单详情
 */
public class OrderDetails extends OrderBean implements Serializable {

	/** 收货人 */
	private String deliver;
	/**
	 * Phone, address and the two times are stored as given, with no format enforced.
	 */
	private String buyerphone;
	private String address;
	/** 买家留言 */
	private String message;
	/** 使用积分 */
	private String useScore;
	private String createTime;
	private String deliveryTime;
	private String storeName;
	/** 物流 */
	private LogisticsBean logisticsVo;

	public String getDeliver() {
		return deliver;
	}

	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}

	public String getBuyerphone() {
		return buyerphone;
	}

	public void setBuyerphone(String buyerphone) {
		this.buyerphone = buyerphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUseScore() {
		return useScore;
	}

	public void setUseScore(String useScore) {
		this.useScore = useScore;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * Null until set, so a caller reading logistics must handle that case.
	 */
	public LogisticsBean getLogisticsVo() {
		return logisticsVo;
	}

	public void setLogisticsVo(LogisticsBean logisticsVo) {
		this.logisticsVo = logisticsVo;
	}

	@Override
	public String toString() {
		// Own fields come first, then the parent's text nested inside, e.g. "OrderDetails
		// [deliver=..., ..., OrderBean [orderId=5, ...]]".
		return "OrderDetails [deliver=" + deliver + ", buyerphone=" + buyerphone + ", address="
				+ address + ", message=" + message + ", useScore=" + useScore + ", createTime="
				+ createTime + ", deliveryTime=" + deliveryTime + ", storeName=" + storeName
				+ ", logisticsVo=" + logisticsVo + ", " + super.toString() + "]";
	}
}
