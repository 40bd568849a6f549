package com.calnotro.framework.service;

import com.calnotro.framework.entity.Loginable;
import com.calnotro.framework.util.PageList;

import java.util.Date;
import java.util.Map;

/**
 * Account lookup, password and session operations for login users.
 */
public interface LoginSerivce {
	/**
	 * 根据id 查找用户
	 */
	public Loginable getLoginableById(int id);
	
	/**
	 * 根据loginname查找用户
	 * @param loginname
	 * @return
	 */
	public Loginable getLoginableByName(String loginname);
	
	/**
	 * 修改密码
	 * @param loginname
	 * @param newPassword
	 */
	public void changePassword(String loginname, String newPassword);
	
	/**
	 * 重置密码
	 * @param loginname
	 * @return 重置后的密码
	 */
	public String resetPassword(String loginname);
	
	/**
	 * 管理人员用户列表
	 * @param condition 过滤条件
	 * @param pageNo 当前页码
	 * @param pageSize 每页显示记录数
	 * @return
	 */
	public PageList getLoingableList(Map condition, final int pageNo, final int pageSize);
	
	/**
	 * 修改用户信息
	 * @param loginable
	 * @return
	 */
	public int updateLoginable(final Loginable loginable);

    /**
     * 更新登录用户
     * @param fields
     * @return
     */
    public int updateLoginable(final Map fields);
	
	/**
	 * 用户登录
	 * @param loginable
	 * @return 登录设置
	 */
	public Loginable login(Loginable loginable);
	
	/**
	 * 注销
	 */
	public void logoff(final int userId);
	
	/**
	 * 锁定/禁用用户
	 * @param loginable
	 * @param reason 禁用原因
	 * @param endTime 禁用时间到什么时候
	 */
	public void lockLoginable(Loginable loginable, int reason, Date endTime);
}
