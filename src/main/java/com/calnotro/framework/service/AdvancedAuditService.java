/*
 * Extends the audit contract with blacklisting by reference key and removing not-passed entries
 * among the given keys.
 */
package com.calnotro.framework.service;

import java.io.Serializable;

public interface AdvancedAuditService extends AuditService {
	/**
	 * 加入黑名单
	 * @param refKeys 加入黑名单的引用对象keys
	 */
	public void addBlackList(final Serializable[] refKeys);
	
	/**
	 * 移除所有未通过的
	 */
	public void removeNotPassed(final Serializable[] refKeys);
}
