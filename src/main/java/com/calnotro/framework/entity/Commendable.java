/*
 * Declares a recommendation flag, 0 for not recommended and 1 for recommended, and the time the
 * entity was recommended.
 */
package com.calnotro.framework.entity;

import java.util.Date;

/**
 * 
 * 推荐-可推荐接口
 * 
 */
public interface Commendable {
	
	/**推荐标记 0，不推荐 1-推荐**/
	public Integer getCommendFlag();
	
	public void setCommendFlag(Integer commendFlag);

	/**推荐时间**/
	public Date getCommendTime();

	public void setCommendTime(Date commendTimeIn);

}
