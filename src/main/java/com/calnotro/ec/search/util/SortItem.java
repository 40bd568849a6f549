package com.calnotro.ec.search.util;

/**
 * One field of a sort order; reserve means descending.
 */
public class SortItem {
	private String fieldName;
	/**
	 * True sorts this field descending; false, the default, ascending.
	 */
	private boolean reserve;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isReserve() {
		return reserve;
	}

	public void setReserve(boolean reserve) {
		this.reserve = reserve;
	}
}
