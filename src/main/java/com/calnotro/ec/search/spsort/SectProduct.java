package com.calnotro.ec.search.spsort;

/**
 * A product's place in a sect (a page of the shop): its sort priority under that type.
 */
public class SectProduct {
	private String sku;
	/**
	 * These are Integer, so each is null until set, and unboxing an unset one throws
	 * NullPointerException.
	 */
	private Integer typeId;
	private Integer priority;
	private Integer status;

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String toString() {
		return "sku:" + sku + ", typeId:" + typeId + ", priority:" + priority + ", status:" + status;
	}
}
