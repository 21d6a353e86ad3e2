/*
 * Holds one entry's fields as public Strings, numeric ones included.
 */
package com.oblania.bean;

import java.io.Serializable;

public class PSResultListItem implements Serializable {
	
	
	public String id;
	public String msId;
	public String name;
	public String price;
	public String score;
	public String inventory;
	public String ids;
	public String datilsIds;
	
	
	/**
	 * Prints only name, price, score, inventory and ids; id, msId and datilsIds are left out.
	 */
	@Override
	public String toString() {
		return "PSResultListItem [name=" + name + ", price=" + price + ", score="
				+ score + ", inventory=" + inventory + ", ids=" + ids + "]";
	}
	
	

}
