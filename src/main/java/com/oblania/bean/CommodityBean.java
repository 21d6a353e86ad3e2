/*
 * Holds one product and serves both as a product list entry and as an item inside an order.
 * OrderDetailsInCommodityAdapter reads imgUrl, name, specification, price and num, prefixing price
 * with "￥" and num with "x". Every money and count field is a string kept as given, so nothing
 * here does arithmetic or checks the format. isSelected is local selection state that is kept
 * alongside the product data.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 商品：商品列表项，也是订单里的商品
 */
public class CommodityBean implements Serializable {

	/** 商品id */
	private int mId;
	/**
	 * Shown as is; the adapter treats null or empty as blank.
	 */
	private String name;
	/**
	 * A string like "12.5"; the order adapter shows it as "￥12.5".
	 */
	private String price;
	/**
	 * An empty or null value makes the order adapter show its default image.
	 */
	private String imgUrl;
	/** 审核状态: isexamine 已审核 */
	private String merchandiseexamine;
	/** 上架状态: putaway 上架, soldout 下架 */
	private String merStatus;
	/** 本地选中状态 */
	private boolean isSelected;
	/** 订单商品id */
	private int orderItemId;
	/** 规格 */
	private String specification;
	/** 数量 */
	private String num;
	/** 小计 */
	private String total;
	/** 邮费 */
	private String postage;

	/**
	 * The accessor names follow the mId field directly, giving getmId and setmId.
	 */
	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMerchandiseexamine() {
		return merchandiseexamine;
	}

	public void setMerchandiseexamine(String merchandiseexamine) {
		this.merchandiseexamine = merchandiseexamine;
	}

	public String getMerStatus() {
		return merStatus;
	}

	public void setMerStatus(String merStatus) {
		this.merStatus = merStatus;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Zero when never set, for example for list entries that are not part of an order.
	 */
	public int getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(int orderItemId) {
		this.orderItemId = orderItemId;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	/**
	 * A string like "3", which the order adapter shows as "x3".
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	/**
	 * Stored as given; it is not derived from price and num.
	 */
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

	@Override
	public String toString() {
		// Prints every field, including the local isSelected flag.
		return "CommodityBean [mId=" + mId + ", name=" + name + ", price=" + price + ", imgUrl="
				+ imgUrl + ", merchandiseexamine=" + merchandiseexamine + ", merStatus=" + merStatus
				+ ", isSelected=" + isSelected + ", orderItemId=" + orderItemId + ", specification="
				+ specification + ", num=" + num + ", total=" + total + ", postage=" + postage + "]";
	}
}
