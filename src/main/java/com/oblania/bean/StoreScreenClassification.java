/*
 * A named group of store categories, holding a name and its list of StoreClassification entries.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 店铺分类分组
 */
public class StoreScreenClassification implements Serializable {

	private String name;
	private List<StoreClassification> scvo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<StoreClassification> getScvo() {
		return scvo;
	}

	public void setScvo(List<StoreClassification> scvo) {
		this.scvo = scvo;
	}

	@Override
	public String toString() {
		// Printing the group also prints each category through its own toString.
		return "StoreScreenClassification [name=" + name + ", scvo=" + scvo + "]";
	}
}
