/*
 * Holds the details of one after-sale order: its status, order number, dates, refund amount and
 * points, reason and explanation, plus a list of proof pictures. Every value is a string kept as
 * given, and the pictures are wrapped one URL per Imgs entry. The class does no parsing,
 * formatting or checks; it only stores and returns what it is given.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 售后订单详情
 */
public class CustomerServiceOrderDetails implements Serializable {

	/** afterSale 售后中, refundSucess 退款成功 */
	private String status;
	/** 订单号 */
	private String orderNum;
	/** 申请时间 */
	private String applyDate;
	/** 退款金额 */
	private String returnMoney;
	/** 退还积分 */
	private String returnScore;
	/** 退款时间 */
	private String returnDate;
	/** 退款原因 */
	private String returnReason;
	/** 退款说明 */
	private String returnDetails;
	/** 凭证图片 */
	private List<Imgs> pictures;

	/**
	 * A static nested type, so each picture holds no reference to an outer instance; it must be
	 * Serializable too, because it travels inside the pictures list.
	 */
	public static class Imgs implements Serializable {

		private String imgUrl;

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		@Override
		public String toString() {
			// The outer toString prints each picture through this.
			return "Imgs [imgUrl=" + imgUrl + "]";
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getReturnMoney() {
		return returnMoney;
	}

	public void setReturnMoney(String returnMoney) {
		this.returnMoney = returnMoney;
	}

	public String getReturnScore() {
		return returnScore;
	}

	public void setReturnScore(String returnScore) {
		this.returnScore = returnScore;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public String getReturnDetails() {
		return returnDetails;
	}

	public void setReturnDetails(String returnDetails) {
		this.returnDetails = returnDetails;
	}

	/**
	 * Null until setPictures is called, so callers iterating it must handle that.
	 */
	public List<Imgs> getPictures() {
		return pictures;
	}

	public void setPictures(List<Imgs> pictures) {
		this.pictures = pictures;
	}

	@Override
	public String toString() {
		// Lists every field and expands the pictures list through Imgs.toString.
		return "CustomerServiceOrderDetails [status=" + status + ", orderNum=" + orderNum
				+ ", applyDate=" + applyDate + ", returnMoney=" + returnMoney + ", returnScore="
				+ returnScore + ", returnDate=" + returnDate + ", returnReason=" + returnReason
				+ ", returnDetails=" + returnDetails + ", pictures=" + pictures + "]";
	}
}
