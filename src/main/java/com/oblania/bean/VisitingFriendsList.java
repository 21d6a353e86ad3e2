package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class VisitingFriendsList extends pageBean implements Serializable{

	/**
	 * One page of entries; stays null until set, with paging fields from pageBean.
	 */
	private List<VisitingFriends> data;

	public List<VisitingFriends> getData() {
		return data;
	}

	public void setData(List<VisitingFriends> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "VisitingFriendsList [data=" + data + "]";
	}
	
	
}
