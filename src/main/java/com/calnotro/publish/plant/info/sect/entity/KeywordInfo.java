/*
 * A plain bean holding a sect's keyword string for each of two brands, one property per brand,
 * with no checks on the values.
 */
package com.calnotro.publish.plant.info.sect.entity;

/**
 * A sect's keywords for each brand.
 */
public class KeywordInfo {
	private String ochirly;
	private String fiveplus;

	public String getOchirly() {
		return ochirly;
	}

	public void setOchirly(String ochirly) {
		this.ochirly = ochirly;
	}

	public String getFiveplus() {
		return fiveplus;
	}

	public void setFiveplus(String fiveplus) {
		this.fiveplus = fiveplus;
	}
}
