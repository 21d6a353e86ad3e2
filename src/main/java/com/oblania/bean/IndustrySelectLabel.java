/*
 * Groups IndustryLabel entries under a group name. The list is stored as passed, with no copying
 * or ordering.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 行业分组
 */
public class IndustrySelectLabel implements Serializable {

	/** 分组名称 */
	private String name;
	/**
	 * Null until setClassify is called.
	 */
	private List<IndustryLabel> classify;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IndustryLabel> getClassify() {
		return classify;
	}

	public void setClassify(List<IndustryLabel> classify) {
		this.classify = classify;
	}

	@Override
	public String toString() {
		// Prints the name and each label's own toString.
		return "IndustrySelectLabel [name=" + name + ", classify=" + classify + "]";
	}
}
