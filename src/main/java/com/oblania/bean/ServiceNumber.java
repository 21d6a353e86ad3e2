/*
 * Carries one String, extendNum, with plain accessors and a toString that prints it; the value
 * stays null until set.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 新增扩展码前需要判断是否认证相关号码的对象
 */
public class ServiceNumber implements Serializable{
	private static final long serialVersionUID = 1L;

	private String extendNum;

	public String getExtendNum() {
		return extendNum;
	}

	public void setExtendNum(String extendNum) {
		this.extendNum = extendNum;
	}

	@Override
	public String toString() {
		return "ServiceNumber [extendNum=" + extendNum + "]";
	}


}
