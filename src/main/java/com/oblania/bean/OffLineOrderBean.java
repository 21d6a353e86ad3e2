/*
 * Holds one offline order: buyer name and avatar, order number, start date, amounts, points,
 * platform fee and industries, plus a status and a payer, each stored as a KeyValue. Every amount
 * is a string kept as given, so nothing here computes or checks totals. The industries come in
 * three forms that the class does not keep in step: comma-separated ids, a list of names and a
 * pipe-separated text.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 线下订单
 */
public class OffLineOrderBean implements Serializable {

	/**
	 * Zero when never set.
	 */
	private int id;
	/** 积分类型id */
	private int sourceId;
	private String name;
	private String headPortrait;
	/** 订单号 */
	private String orderNum;
	private String startDate;
	/** 消费金额 */
	private String price;
	/** 积分 */
	private String totalScore;
	/** 平台费 */
	private String platform;
	/** 行业id，逗号分隔 */
	private String ids;
	/** 行业名称，与 ids 一一对应 */
	private List<String> indString;
	/** 行业，用 | 分隔 */
	private String industry;
	/** 订单状态: paying 待付款 */
	private KeyValue ordersReplaceStatus;
	/** 付款方: buyerPay, sellerPay */
	private KeyValue payReplaceType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public List<String> getIndString() {
		return indString;
	}

	public void setIndString(List<String> indString) {
		this.indString = indString;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public KeyValue getOrdersReplaceStatus() {
		return ordersReplaceStatus;
	}

	public void setOrdersReplaceStatus(KeyValue ordersReplaceStatus) {
		this.ordersReplaceStatus = ordersReplaceStatus;
	}

	public KeyValue getPayReplaceType() {
		return payReplaceType;
	}

	public void setPayReplaceType(KeyValue payReplaceType) {
		this.payReplaceType = payReplaceType;
	}

	@Override
	public String toString() {
		// Lists every field, printing the two KeyValue fields through their own toString.
		return "OffLineOrderBean [id=" + id + ", sourceId=" + sourceId + ", name=" + name
				+ ", headPortrait=" + headPortrait + ", orderNum=" + orderNum + ", startDate="
				+ startDate + ", price=" + price + ", totalScore=" + totalScore + ", platform="
				+ platform + ", ids=" + ids + ", indString=" + indString + ", industry=" + industry
				+ ", ordersReplaceStatus=" + ordersReplaceStatus + ", payReplaceType=" + payReplaceType
				+ "]";
	}
}
