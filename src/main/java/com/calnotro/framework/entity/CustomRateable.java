/*
 * Extends Rateable with five numbered integer scores, each with its own getter and setter, so an
 * entity can carry custom rating items beside its total.
 */
package com.calnotro.framework.entity;

/**
 * 
 * 有自定义评分的业务对象
 */
public interface CustomRateable extends Rateable {
	
	public Integer getRateScore1();

	public void setRateScore1(Integer rateScore1);

	public Integer getRateScore2();

	public void setRateScore2(Integer rateScore2);

	public Integer getRateScore3();

	public void setRateScore3(Integer rateScore3);

	public Integer getRateScore4();

	public void setRateScore4(Integer rateScore4);

	public Integer getRateScore5();

	public void setRateScore5(Integer rateScore5);
}
