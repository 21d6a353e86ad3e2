/*
 * Holds a String id and a String technologyCheck code with plain accessors.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 请选择新增扩展码是要维护业务还是技术
 */
public class Services implements Serializable{
	private String id;
	/**
	 * Because the code is a String, compare it with equals, such as
	 * "1".equals(getTechnologyCheck()), not with ==.
	 */
	private String technologyCheck; //  维护类型 1：维护技术、2：维护US、3：2者主自有平台技术与业务维护

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTechnologyCheck() {
		return technologyCheck;
	}

	public void setTechnologyCheck(String technologyCheck) {
		this.technologyCheck = technologyCheck;
	}

	@Override
	public String toString() {
		return "Services [id=" + id + ", technologyCheck=" + technologyCheck
				+ "]";
	}
	

}
