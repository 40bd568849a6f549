/*
 * Mutable record of one product as indexing gathers it: identity, prices, stock counts, text for
 * the index, size lists and bundles. Every String setter except setSize, setRelatedProduct and
 * setMainKeywords replaces null with the field's starting value, so those other fields never hold
 * null. The three exceptions store whatever they are given. Numeric fields start at zero, and the
 * bundle list is created once and handed out live by getBundles, which has no setter.
 */
package com.calnotro.ec.search.indexing;

import com.calnotro.ec.search.model.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the index builders collect it. The text fields that go into the index are "" until
 * set (picNum and funs "0", as they are read as numbers); size, relatedProduct and mainKeywords stay
 * null until set, as the builders start their "#a#b#" lists on null.
 */
public class Catentry {
	private String entryId = "";
	private String partNumber = "";
	private String name = "";
	private String category = "";
	private String date = "";
	private String firstDate = "";
	/**
	 * The prices and priority are doubles that stay 0.0 unless set.
	 */
	private double price;
	private double listPrice;
	private double pointPrice;
	private String point = "";
	private double priority;
	/**
	 * The counts stay 0 unless set, and the setters accept any int, including negatives.
	 */
	private int saleNum;
	private int inventory;
	private int buyable;
	/**
	 * picNum and funs hold numbers as text. Their setters fall back to "0" instead of "", so a
	 * reader parsing them never meets an empty string.
	 */
	private String picNum = "0";
	private String funs = "0";
	private String tags = "";
	private String shortdescription = "";
	private String longdescription = "";
	private String auxdescription1 = "";
	private String auxdescription2 = "";
	private String colorName = "";
	/**
	 * size is null until set, and setSize keeps a null as given.
	 */
	private String size;
	private String sizeAndEntryId = "";
	private String sizeWithInventory = "";
	/**
	 * relatedProduct is null until set, and its setter keeps a null as given.
	 */
	private String relatedProduct;
	private String saleCate = "";
	private String promotion = "";
	private String keywords = "";
	private String keywordsCms = "";
	/**
	 * mainKeywords is null until set, and its setter keeps a null as given.
	 */
	private String mainKeywords;
	private String brand = "";
	private String sex = "";
	private String type = "";
	private String discount = "";
	private String supplied = "";
	private String label = "";
	/**
	 * The list is created with the object and never replaced, so callers add bundles through
	 * getBundles.
	 */
	private List<Bundle> bundles = new ArrayList<Bundle>();

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		// A null becomes "", so setEntryId(null) also clears an earlier id back to the starting
		// value.
		this.entryId = entryId != null ? entryId : "";
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		// The same null-to-"" rule as setEntryId, so partNumber is never null.
		this.partNumber = partNumber != null ? partNumber : "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name != null ? name : "";
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category != null ? category : "";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date != null ? date : "";
	}

	public String getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate != null ? firstDate : "";
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getListPrice() {
		return listPrice;
	}

	public void setListPrice(double listPrice) {
		this.listPrice = listPrice;
	}

	public double getPointPrice() {
		return pointPrice;
	}

	public void setPointPrice(double pointPrice) {
		this.pointPrice = pointPrice;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point != null ? point : "";
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public int getBuyable() {
		return buyable;
	}

	public void setBuyable(int buyable) {
		this.buyable = buyable;
	}

	public String getPicNum() {
		return picNum;
	}

	public void setPicNum(String picNum) {
		// A null becomes "0", so setPicNum(null) restores the same value a new object starts with.
		this.picNum = picNum != null ? picNum : "0";
	}

	public String getFuns() {
		return funs;
	}

	public void setFuns(String funs) {
		// Like setPicNum, a null funs falls back to "0".
		this.funs = funs != null ? funs : "0";
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags != null ? tags : "";
	}

	public String getShortdescription() {
		return shortdescription;
	}

	public void setShortdescription(String shortdescription) {
		this.shortdescription = shortdescription != null ? shortdescription : "";
	}

	public String getLongdescription() {
		return longdescription;
	}

	public void setLongdescription(String longdescription) {
		this.longdescription = longdescription != null ? longdescription : "";
	}

	public String getAuxdescription1() {
		return auxdescription1;
	}

	public void setAuxdescription1(String auxdescription1) {
		this.auxdescription1 = auxdescription1 != null ? auxdescription1 : "";
	}

	public String getAuxdescription2() {
		return auxdescription2;
	}

	public void setAuxdescription2(String auxdescription2) {
		this.auxdescription2 = auxdescription2 != null ? auxdescription2 : "";
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName != null ? colorName : "";
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		// Unlike most setters here, a null is stored as is, so getSize may return null and callers
		// appending to it must check first.
		this.size = size;
	}

	public String getSizeAndEntryId() {
		return sizeAndEntryId;
	}

	public void setSizeAndEntryId(String sizeAndEntryId) {
		this.sizeAndEntryId = sizeAndEntryId != null ? sizeAndEntryId : "";
	}

	public String getSizeWithInventory() {
		return sizeWithInventory;
	}

	public void setSizeWithInventory(String sizeWithInventory) {
		this.sizeWithInventory = sizeWithInventory != null ? sizeWithInventory : "";
	}

	public String getRelatedProduct() {
		return relatedProduct;
	}

	public void setRelatedProduct(String relatedProduct) {
		// A null is stored as is, so getRelatedProduct may return null.
		this.relatedProduct = relatedProduct;
	}

	public String getSaleCate() {
		return saleCate;
	}

	public void setSaleCate(String saleCate) {
		this.saleCate = saleCate != null ? saleCate : "";
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion != null ? promotion : "";
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords != null ? keywords : "";
	}

	public String getKeywordsCms() {
		return keywordsCms;
	}

	public void setKeywordsCms(String keywordsCms) {
		this.keywordsCms = keywordsCms != null ? keywordsCms : "";
	}

	public String getMainKeywords() {
		return mainKeywords;
	}

	public void setMainKeywords(String mainKeywords) {
		// A null is stored as is, so getMainKeywords may return null.
		this.mainKeywords = mainKeywords;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand != null ? brand : "";
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex != null ? sex : "";
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type != null ? type : "";
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount != null ? discount : "";
	}

	public String getSupplied() {
		return supplied;
	}

	public void setSupplied(String supplied) {
		this.supplied = supplied != null ? supplied : "";
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label != null ? label : "";
	}

	public List<Bundle> getBundles() {
		// Returns the live list rather than a copy, so whatever the caller adds is what this entry
		// holds.
		return bundles;
	}
}
