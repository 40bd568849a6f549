/*
 * Holder for a list's filter options. It has an integer price range set through setters, and size
 * and colour-name lists that are created once and filled through their getters. toString prints
 * all four, for example price:10-99, sizes:[S, M], colorNames:[red].
 */
package com.calnotro.ec.search.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters a product list offers: its price range, sizes and colours.
 */
public class Condition {
	private int minPrice;
	private int maxPrice;
	private List<String> sizes = new ArrayList<String>();
	private List<String> colorNames = new ArrayList<String>();

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public List<String> getSizes() {
		return sizes;
	}

	public List<String> getColorNames() {
		return colorNames;
	}

	public String toString() {
		return "price:" + minPrice + "-" + maxPrice + ", sizes:" + sizes + ", colorNames:" + colorNames;
	}
}
