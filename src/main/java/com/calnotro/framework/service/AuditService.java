package com.calnotro.framework.service;

import com.calnotro.framework.util.PageList;

import java.io.Serializable;
import java.util.Map;

public interface AuditService {
	/**
	 * Audit status codes: 0 not audited, 1 trusted, 2 passed, 3 rejected.
	 */
	public static final int AUDITED_NOT = 0; //未审核
	public static final int AUDITED_TRUST = 1; //信任审核
	public static final int AUDITED_PASS = 2; //通过
	public static final int AUDITED_NOPASS = 3; //不通过

	/**
	 * 得到所有某一状态的列表
	 * @param auditStatus
	 * @return
	 */
	public PageList getAudited(int auditStatus, final int pageNo, final int pageSize);
	
	public PageList getAudited(final int auditStatus, Map condition, final int pageNo, final int pageSize);
	
	/**
	 * 更改状态
	 * @param refKeys 需要更改状态的entity
	 * @param status 状态码
	 * @return
	 */
	public int audit(final Serializable[] refKeys, final int status);
	
	public int audit(String entityName, final int status);
}
