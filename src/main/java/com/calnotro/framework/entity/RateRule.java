/*
 * Declares per-key rating rules: a limit for a single rating, the interval between ratings, and a
 * can-rate flag coded 1 restricted and 0 unrestricted.
 */
package com.calnotro.framework.entity;

import java.io.Serializable;

/**
 * 
 * 评分-评分规则接口
 * 每次允许评分的时间限制,单次允许评分的最大值
 */
public interface RateRule {
	
	public Serializable getKey();

	/**评分规则**/
	public Integer getRateLimit();
	
	public void setRateLimit(Integer rateLimit);

	/**间隔时间**/
	public Long getRateInterval();

	public void setRateInterval(Long rateInterval);

	/**评分限制 1-限制 0-不限制**/
	public Integer getCanRate();

	public void setCanRate(Integer canRate);
}
