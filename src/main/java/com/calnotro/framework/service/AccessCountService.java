/*
 * Contract to add num to the access count of the entity with this key, and to read counts back as
 * Accessable.
 */
package com.calnotro.framework.service;

import com.calnotro.framework.entity.Accessable;

import java.io.Serializable;

public interface AccessCountService {
	/**
	 * 增加指定实体的点击数
	 * @param key
	 * @param num
	 */
	public void addAccessCount(Serializable key, int num);
	
	public Accessable getAccessCount(Serializable key);

}
