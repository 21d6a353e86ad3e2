/*
 * Describes one option group: a name, a caption, an int delivery price and a list of
 * SpecificationsTypeBean entries, each with its own selection flag.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品多样选择总bean
 */
public class SpecificationsBean implements Serializable {

	/**
	 * 场景
	 */
	private String FName;

	/**
	 * 选项
	 */
	private String FCaption;

	/**
	 * 配送费用
	 */
	private int FDistPrice;

	/**
	 * 场景内条目子类
	 */
	private List<SpecificationsTypeBean> FChildrenList;

	/**
	 * With two leading capitals, the JavaBeans property names stay FName, FCaption, FDistPrice and
	 * FChildrenList; the setters take lowercase parameters and assign the fields without this,
	 * since the names differ by case.
	 */
	public String getFName() {
		return FName;
	}

	public void setFName(String fName) {
		FName = fName;
	}

	public String getFCaption() {
		return FCaption;
	}

	public void setFCaption(String fCaption) {
		FCaption = fCaption;
	}

	public int getFDistPrice() {
		return FDistPrice;
	}

	public void setFDistPrice(int fDistPrice) {
		FDistPrice = fDistPrice;
	}

	public List<SpecificationsTypeBean> getFChildrenList() {
		return FChildrenList;
	}

	public void setFChildrenList(List<SpecificationsTypeBean> fChildrenList) {
		FChildrenList = fChildrenList;
	}

	@Override
	public String toString() {
		return "SpecificationsBean [FName=" + FName + ", FCaption=" + FCaption + ", FDistPrice=" + FDistPrice
				+ ", FChildrenList=" + FChildrenList + "]";
	}

}
