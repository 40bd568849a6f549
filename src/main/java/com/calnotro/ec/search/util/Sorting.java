package com.calnotro.ec.search.util;

import org.apache.lucene.search.SortField;

/**
 * Sort fields for the indexes, whose sortable values are zero-padded strings.
 */
public class Sorting {

	public static SortField getStringSortField(String field, boolean reverse) {
		// Compares as strings, so numbers order correctly only when zero-padded.
		return new SortField(field, SortField.STRING, reverse);
	}
}
