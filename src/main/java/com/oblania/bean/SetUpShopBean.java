/*
 * Holds the data gathered while opening a store: its id, current step, name and logo, the owner's
 * real name and ID card number, promotion code, industry ids, location and two lists of photos.
 * Each field is set and read through plain accessors with no checks, and toString prints all of it
 * except the ID card number.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 开店资料
 */
public class SetUpShopBean implements Serializable {

	/** 店铺id */
	private int id;
	/** 开店步骤: one ... five, over */
	private KeyValue storeStep;
	/** 店铺名称 */
	private String name;
	/** 店铺logo */
	private String imgUrl;
	/**
	 * Real name is kept as text and, unlike the ID card number, does appear in toString.
	 */
	private String realName;
	/** 身份证号 */
	private String identificationCards;
	/** 推广码 */
	private String extendNum;
	/** 行业id，逗号分隔 */
	private String ids;
	/**
	 * Province, city and district are separate strings, with no link checked between them.
	 */
	private String province;
	private String city;
	private String district;
	private String address;
	/** 店铺照片 */
	private List<String> imgs;
	/** 证件照片 */
	private List<String> imgsz;

	/**
	 * Defaults to 0 until set.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public KeyValue getStoreStep() {
		return storeStep;
	}

	public void setStoreStep(KeyValue storeStep) {
		this.storeStep = storeStep;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * The getter still returns the ID card number in full; only toString leaves it out.
	 */
	public String getIdentificationCards() {
		return identificationCards;
	}

	public void setIdentificationCards(String identificationCards) {
		this.identificationCards = identificationCards;
	}

	public String getExtendNum() {
		return extendNum;
	}

	public void setExtendNum(String extendNum) {
		this.extendNum = extendNum;
	}

	/**
	 * Industry ids come as one comma-separated string, e.g. "3,7" for two industries, so callers
	 * split it themselves.
	 */
	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Store photos and certificate photos are separate lists, both null until set.
	 */
	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public List<String> getImgsz() {
		return imgsz;
	}

	public void setImgsz(List<String> imgsz) {
		this.imgsz = imgsz;
	}

	@Override
	public String toString() {
		// Logged as is, so the ID card number is left out.
		return "SetUpShopBean [id=" + id + ", storeStep=" + storeStep + ", name=" + name
				+ ", imgUrl=" + imgUrl + ", realName=" + realName + ", extendNum=" + extendNum + ", ids=" + ids + ", province="
				+ province + ", city=" + city + ", district=" + district + ", address=" + address
				+ ", imgs=" + imgs + ", imgsz=" + imgsz + "]";
	}
}
