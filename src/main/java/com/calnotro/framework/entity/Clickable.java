/*
 * Declares an entity with a serializable key that keeps the time of its latest access and a count
 * of its accesses.
 */
package com.calnotro.framework.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 有访问信息和统计次数的业务对象
 * 	
 */
public interface Clickable {
	
	/**主键**/
	public Serializable getKey();
	
	/**点击最新时间**/
	public Date getAccessTime();

	public void setAccessTime(Date accessTime);

	/**点击次数**/
	public Integer getAccessNum();

	public void setAccessNum(Integer accessNum);
}
