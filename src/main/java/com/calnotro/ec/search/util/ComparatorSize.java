package com.calnotro.ec.search.util;

import com.calnotro.ec.search.model.Product;

import java.util.Comparator;

/**
 * Orders a product's size entries smallest first by their size codes ("1" to "5" for XS to XL,
 * "9" for one size, shoe sizes such as "35" to "40"); codes that are not numbers come last.
 */
public class ComparatorSize implements Comparator<Product> {

	public int compare(Product p1, Product p2) {
		return Double.compare(number(p1.getSizeStr()), number(p2.getSizeStr()));
	}

	private static double number(String size) {
		try {
			// A null or unparseable size maps to Double.MAX_VALUE, so such entries sort after all
			// numeric ones.
			return Double.parseDouble(size.trim());
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}
}
