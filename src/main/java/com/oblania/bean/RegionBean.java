/*
 * Holds province, city and area names as three lists, each nested one level deeper than the one
 * before. When read by index, mListCiry.get(1) holds the cities under province 1, and
 * mListArea.get(1).get(2) holds the areas of that province's third city. The outer sizes therefore
 * have to line up, and nothing here checks that they do.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地区
 */
public class RegionBean implements Serializable {

	/**
	 * 省
	 */
	private ArrayList<String> mListProvince;

	/**
	 * 市
	 */
	private ArrayList<ArrayList<String>> mListCiry;

	/**
	 * 区
	 */
	private ArrayList<ArrayList<ArrayList<String>>> mListArea;

	public ArrayList<String> getmListProvince() {
		return mListProvince;
	}

	public void setmListProvince(ArrayList<String> mListProvince) {
		this.mListProvince = mListProvince;
	}

	public ArrayList<ArrayList<String>> getmListCiry() {
		return mListCiry;
	}

	public void setmListCiry(ArrayList<ArrayList<String>> mListCiry) {
		this.mListCiry = mListCiry;
	}

	public ArrayList<ArrayList<ArrayList<String>>> getmListArea() {
		return mListArea;
	}

	public void setmListArea(ArrayList<ArrayList<ArrayList<String>>> mListArea) {
		this.mListArea = mListArea;
	}

	@Override
	public String toString() {
		return "RegionBean [mListProvince=" + mListProvince + ", mListCiry="
				+ mListCiry + ", mListArea=" + mListArea + "]";
	}

}
