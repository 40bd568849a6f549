/*
 * Declares rating data for an entity with a serializable key: the number of ratings, the total
 * score, the latest rating time, and a can-rate flag coded 1 restricted and 0 unrestricted.
 */
package com.calnotro.framework.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 有评分信息的业务对象
 */
public interface Rateable {
	
	/**主键**/
	public Serializable getKey();
	
	/**评分次数**/
	public Integer getRateNum();

	public void setRateNum(Integer rateNum);

	/**总分**/
	public Integer getRateScore();

	public void setRateScore(Integer rateScore);

	/**评分时间**/
	public Date getRateTime();

	public void setRateTime(Date rateTime);

	/**评分限制 1-限制 0-不限制**/
	public Integer getCanRate();

	public void setCanRate(Integer canRate);
}
