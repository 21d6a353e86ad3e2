/*
 * Holds an int id plus a technology type, a price and an overall amount, the last two kept as
 * Strings.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 分期业务收费
 */
public class ServicePay implements Serializable{
	
	
	private int id;
	private String technologyType;//技术维护类型
	private String price;//	业务维护费用
	/**
	 * Stored as given and never computed from price here, so a caller who changes price sets this
	 * too to keep the sum its comment describes.
	 */
	private String overallMoney;//技术与业务保费用总和
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTechnologyType() {
		return technologyType;
	}
	public void setTechnologyType(String technologyType) {
		this.technologyType = technologyType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOverallMoney() {
		return overallMoney;
	}
	public void setOverallMoney(String overallMoney) {
		this.overallMoney = overallMoney;
	}
	@Override
	public String toString() {
		return "ServicePay [id=" + id + ", technologyType=" + technologyType
				+ ", price=" + price + ", overallMoney=" + overallMoney + "]";
	}
	
	
	
	

}
