/*
 * Extends Clickable with the type of the latest access, coded 0 for page views and 1 for IP count.
 */
package com.calnotro.framework.entity;

public interface Accessable extends Clickable {

	/**最近一次访问类型  0 pv  1 ip数 **/
	public Integer getAccessType();

	public void setAccessType(Integer accessType);

}
