/*
 * One product-description segment whose value is text or an image address depending on type.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 商品描述的一段：type 1 文字，type 2 图片（value 为图片地址）
 */
public class ProductDesListItem implements Serializable {

	/** 1 文字, 2 图片 */
	public int type;
	/** 文字内容或图片地址 */
	public String value;

	/**
	 * No check that type is 1 or 2; any int is kept.
	 */
	public ProductDesListItem(int type, String value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public String toString() {
		return "ProductDesListItem [type=" + type + ", value=" + value + "]";
	}
}
