/*
 * Declares one method that renders the implementing object as a JSON string.
 */
package com.calnotro.framework.entity;

public interface JsonObject {
	
	public String toJsonString();

}
