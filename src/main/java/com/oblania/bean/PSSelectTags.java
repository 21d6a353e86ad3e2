/*
 * Holds two public String fields, spId and selctedIds, and a toString that prints both.
 */
package com.oblania.bean;

import java.io.Serializable;

public class PSSelectTags implements Serializable {

	public String spId;
	public String selctedIds;
	
	@Override
	public String toString() {
		return "PSSelectTags [spId=" + spId + ", selctedIds=" + selctedIds + "]";
	}
	


}
