/*
 * Plain holder for a bundle: its entry id, name, priority, picture count and component products.
 * The component list is created with the object and returned live, and toString prints the
 * components by entry id.
 */
package com.calnotro.ec.search.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundle a product belongs to, with the products it is made of.
 */
public class Bundle {
	private String entryId;
	private String name;
	private double priority;
	private int picNum;
	private List<Product> components = new ArrayList<Product>();

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public List<Product> getComponents() {
		return components;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{bundle ").append(entryId).append(' ').append(name).append(" picNum:").append(picNum)
				.append(" components:");
		// Each component adds a space and its entry id, for example {bundle 7 Set picNum:2
		// components: 11 12}.
		for (Product p : components)
			sb.append(' ').append(p.getEntryId());
		return sb.append('}').toString();
	}
}
