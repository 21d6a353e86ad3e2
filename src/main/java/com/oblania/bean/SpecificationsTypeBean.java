/*
 * Holds one entry's name and its int selection flag.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 商品多样选择具体条目
 */
public class SpecificationsTypeBean implements Serializable {

	/**
	 * 场景中条目名称
	 */
	private String FChildrenName;

	/**
	 * 是否选中(1选中、2没选中)
	 */
	private int FChoose;

	/**
	 * FChoose starts at 0 on a new instance, which is neither 1 nor 2, so it reads as unset until
	 * setFChoose runs.
	 */
	public int getFChoose() {
		return FChoose;
	}

	public void setFChoose(int fChoose) {
		FChoose = fChoose;
	}

	public String getFChildrenName() {
		return FChildrenName;
	}

	public void setFChildrenName(String fChildrenName) {
		FChildrenName = fChildrenName;
	}

	@Override
	public String toString() {
		return "SpecificationsTypeBean [FChoose=" + FChoose + ", FChildrenName=" + FChildrenName + "]";
	}

}
