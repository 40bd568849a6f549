package com.calnotro.publish.plant.merchandise.service;

import com.calnotro.publish.plant.merchandise.entity.InventoryTag;

/**
 * Decides a product's stock tag from the condition of its product type.
 */
public interface TagCondition {

	/**
	 * Sets the tag's status from the condition, or leaves it untouched when no rule holds.
	 */
	void parseStatus(InventoryTag tag, String condition);
}
