/*
 * Describes one product attribute that is filled in when a product is added. types chooses which
 * of the two value fields applies: value holds typed text, and values holds the chosen options as
 * IndustryTypeBean items. isChoice and isMutiply are independent flags; the class does not check
 * them against types or against each other.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品属性（添加商品时动态生成的属性项）
 */
public class CommodityAttribute implements Serializable {

	/**
	 * Zero when never set.
	 */
	private int id;
	private String name;
	/** 类型: one 输入, down 下拉单选, checkbox 多选 */
	private String types;
	/** 是否必填 */
	private boolean isChoice;
	/** 是否多选 */
	private boolean isMutiply;
	/** 输入的值(types 为 one) */
	private String value;
	/** 选中的属性值 */
	private List<IndustryTypeBean> values;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public boolean isChoice() {
		return isChoice;
	}

	/**
	 * The setter drops the "is" prefix while the getter keeps it.
	 */
	public void setChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}

	public boolean isMutiply() {
		return isMutiply;
	}

	public void setMutiply(boolean isMutiply) {
		this.isMutiply = isMutiply;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<IndustryTypeBean> getValues() {
		return values;
	}

	public void setValues(List<IndustryTypeBean> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		// values is printed through each IndustryTypeBean's own toString.
		return "CommodityAttribute [id=" + id + ", name=" + name + ", types=" + types
				+ ", isChoice=" + isChoice + ", isMutiply=" + isMutiply + ", value=" + value
				+ ", values=" + values + "]";
	}
}
