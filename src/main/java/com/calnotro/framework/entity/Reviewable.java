/*
 * Exposes an entity's key together with its review count, last review time and a can-review flag,
 * each as a getter and setter pair.
 */
package com.calnotro.framework.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 点击率： 
 */
public interface Reviewable{
	public Serializable getKey();
	public Integer getReviewNum();
	public void setReviewNum(Integer reviewNum);
	public Date getReviewTime();
	public void setReviewTime(Date reviewTime);
	public Integer getCanReview();
	public void setCanReview(Integer canReview);
}
