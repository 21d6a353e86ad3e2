/*
 * Pairs a list of PSSelectTags in selctedSpecInfo with a list of PSResultListItem in specInfo;
 * both are public and null until assigned.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PSResultBean implements Serializable {
	public ArrayList<PSSelectTags> selctedSpecInfo;
	public ArrayList<PSResultListItem> specInfo;
	
	@Override
	public String toString() {
		return "PSResultBean [selctedSpecInfo=" + selctedSpecInfo
				+ ", specInfo=" + specInfo + "]";
	}
	
	

}
