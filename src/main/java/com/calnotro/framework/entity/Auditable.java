/*
 * Declares audit state for an entity: a flag coded 0 pending, 1 approved and in effect, -1
 * rejected, plus the audit time and the auditor.
 */
package com.calnotro.framework.entity;

import java.util.Date;

public interface Auditable {

	/** 审核标记 0 待审核 1 已审核(生效) -1 审核不通过*/
	public Integer getAuditFlag();

	public void setAuditFlag(Integer auditFlag);

	/**审核时间**/
	public Date getAuditTime();

	public void setAuditTime(Date auditTime);

	public String getAuditor();

	public void setAuditor(String auditor);

}
