/*
 * Contract to add num to an entity's review count by key, and to read it back as Reviewable.
 */
package com.calnotro.framework.service;

import com.calnotro.framework.entity.Reviewable;

import java.io.Serializable;

public interface ReviewCountService {
	/**
	 * 增加指定实体的点击数
	 * @param key
	 * @param num
	 */
	public void addReviewCount(Serializable key, int num);
	
	public Reviewable getReviewCount(Serializable key);

}
