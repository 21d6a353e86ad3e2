/*
 * A ProvincialCity holds RegionList entries, each of which holds plain Region entries, and both
 * levels also extend Region.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class ProvincialCity extends Region implements Serializable{
	
	private List<RegionList> list;
	
	

	/**
	 * RegionList is an inner class rather than a static one, so each instance keeps a reference to
	 * a ProvincialCity and is built as outer.new RegionList().
	 */
	public class RegionList extends Region implements Serializable {
		private List<Region> list;

		public List<Region> getList() {
			return list;
		}

		public void setList(List<Region> list) {
			this.list = list;
		}

		@Override
		public String toString() {
			return "RegionList [list=" + list + "]";
		}
		
		
	}

	public List<RegionList> getList() {
		return list;
	}

	public void setList(List<RegionList> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "ProvincialCity [list=" + list + "]";
	}
	
}
