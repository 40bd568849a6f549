/*
 * Contract to record a rating's totals and counts, and to fetch them back by entity key.
 */
package com.calnotro.framework.service;

import com.calnotro.framework.entity.Rateable;

import java.io.Serializable;

public interface RateCountService {
	/**
	 * 评分总分数，次数等
	 * @param rateable
	 */
	public void addRateCount(Rateable rateable);
	
	public Rateable getRateCount(Serializable key);

}
