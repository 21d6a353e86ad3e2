/*
 * Holds one setting, pushNotice, which is set to true when the object is constructed.
 */
package com.oblania.bean;

import java.io.Serializable;

public class SysConfigBean implements Serializable {
	
	/**
	 * Boxed, so setPushNotice(null) stores null, and unboxing that result throws
	 * NullPointerException.
	 */
	private Boolean pushNotice = true;

	public Boolean getPushNotice() {
		return pushNotice;
	}

	public void setPushNotice(Boolean pushNotice) {
		this.pushNotice = pushNotice;
	}

	@Override
	public String toString() {
		return "SysConfigBean [pushNotice=" + pushNotice + "]";
	}
	
	

}
