package com.calnotro.publish.plant.merchandise.entity;

/**
 * What a product's stock tag is decided from: its quantity, the number of sizes in stock, its sale
 * date (yyyy-MM-dd) and product type; status is the tag decided.
 */
public class InventoryTag {
	private String sku;
	/**
	 * Longs so a value can be missing; a null quantity or sizeCount makes every test on it fail.
	 */
	private Long quantity;
	private Long sizeCount;
	/**
	 * Must be yyyy-MM-dd; any other text, or null, makes days tests fail instead of throwing.
	 */
	private String saleDate;
	private String productType;
	private String status;

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public Long getQuantity() {
		return quantity;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}

	public Long getSizeCount() {
		return sizeCount;
	}

	public void setSizeCount(Long sizeCount) {
		this.sizeCount = sizeCount;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
