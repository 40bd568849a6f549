/*
 * Comparator that sorts bundles by descending priority by swapping the arguments to
 * Double.compare. Equal priorities compare as 0.
 */
package com.calnotro.ec.search.indexing;

import com.calnotro.ec.search.model.Bundle;

import java.util.Comparator;

/**
 * Orders bundles by priority, highest first.
 */
public class ComparatorPriority implements Comparator<Bundle> {

	public int compare(Bundle b1, Bundle b2) {
		return Double.compare(b2.getPriority(), b1.getPriority());
	}
}
