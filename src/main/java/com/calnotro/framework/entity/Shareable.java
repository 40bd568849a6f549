package com.calnotro.framework.entity;

import java.io.Serializable;

/**
 * 可公开分享内容
 */
public class Shareable implements Serializable{
	private static final long serialVersionUID = 3481855498712851668L;
	
	public static final int SHARE_PRIVATE = 0;	//私有，不公开
	public static final int SHARE_PUBLIC = 1;	//公开
	public static final int SHARE_FRIEND = 2;	//公开给朋友
    public static final int SHARE_LOGIN = 3;	//登录（登录用户即可访问）
    public static final int SHARE_PASSWORD = 4;	//输密码后才能访问
    public static final int SHARE_GRADE = 5;	//指定组/等级：属于指定用户组或用户等级才能访问
    /**
     * Modes 0 to 6 are the only values named here; shareMode is an Integer and can also be set to
     * null or any other number.
     */
    public static final int SHARE_PAYSCORE = 6; //有购买或者积分可爱才能访问

	/**
	 * Every new instance starts private until a mode is set.
	 */
	protected Integer shareMode = new Integer(SHARE_PRIVATE);	//共享设置
	/**
	 * Only read under the password mode; the empty default is not a usable key.
	 */
	protected String shareKey = ""; //需要的共享密匙

    /**
	 * @return the shareKey
	 */
	public String getShareKey() {
		return shareKey;
	}
	/**
	 * @param shareKey the shareKey to set
	 */
	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}
	/**
	 * @return the shareMode
	 */
	public Integer getShareMode() {
		return shareMode;
	}
	/**
	 * @param shareMode the shareMode to set
	 */
	public void setShareMode(Integer shareMode) {
		this.shareMode = shareMode;
	}
	
    
}
