/*
 * Carries a price, inventory, score and description as public fields with no accessors, so callers
 * read and write them directly.
 */
package com.oblania.bean;

import java.io.Serializable;

public class EditCommodityDesAndPriceBean implements Serializable{
	public double price;
	public int inventory;
	public int score;
	public String description;
	
	@Override
	public String toString() {
		return "EditCommodityDesAndPriceBean [price=" + price + ", inventory="
				+ inventory + ", score=" + score + ", description="
				+ description + "]";
	}
	
}
