/*
 * Holds a phone number as area code, number and extension strings, each defaulting to empty.
 * equals and hashCode both cover all three fields, and toString joins the non-empty parts with
 * hyphens.
 */
package com.calnotro.framework.entity;

import com.calnotro.framework.util.StringUtil;

import java.io.Serializable;
import java.util.Objects;

/**
 * 
 * 电话Bean
 * 
 */
public class PhoneNumber implements Serializable {

	private static final long serialVersionUID = 7324781407076351811L;

	/**区号 可以为空**/
	protected String area = "";
    
    /**电话号码**/
    protected String number = "";
    
    /**电话分机号**/
    protected String ext = "";
    
    
    /**
     * Only the number is set; area and extension keep their empty defaults.
     */
    public PhoneNumber(String phone){
        this.number = phone;
    }
    
    /**
     * 构造函数
     * @param areaCode
     * @param number
     */
    public PhoneNumber(String areaCode, String number) {
        this.area = areaCode;
        this.number = number;
    }
    
    /**
     * 构造函数
     * @param areaCode
     * @param number
     * @param ext
     */
    public PhoneNumber(String areaCode, String number, String ext) {
        this.area = areaCode;
        this.number = number;
        this.ext = ext;
    }
    /**
     * 构造函数
     */
    public PhoneNumber() {
    }

    public String getNumber() {
        return this.number;
    }
    
    /**
     * 都不应该为null
     * 都应该包含3项数据
     * @param obj
     * @return
     */
    public boolean equals(Object obj) {

    	// instanceof is false for null, so equals(null) returns false.
    	if(!(obj instanceof PhoneNumber)){
    		return false;
    	}
    	
        PhoneNumber p = (PhoneNumber) obj;
        
        // Null fields are equal only to null fields.
        if (Objects.equals(p.area, area) && Objects.equals(p.number, number) && Objects.equals(p.ext, ext)) {
        	return true;
        }
        
        return false;
    }

    public int hashCode() {
        int result;
        // Uses the same three fields as equals with multiplier 29, so equal numbers hash alike. A
        // null field adds 0.
        result = (area != null ? area.hashCode() : 0);
        result = 29 * result + (number != null ? number.hashCode() : 0);
        result = 29 * result + (ext != null ? ext.hashCode() : 0);
        return result;
    }

    public String toString() {
        
    	// For example, area "010", number "1234" and ext "5" give "010-1234-5". With an empty
    	// number, the same area and ext give "010--5".
    	StringBuffer result = new StringBuffer();
    	if (!StringUtil.isEmpty(area)) {
    		result.append(area).append("-");
    	}
    	if (!StringUtil.isEmpty(number)) {
    		result.append(number);
    	}
    	if (!StringUtil.isEmpty(ext)) {
    		result.append("-").append(ext);
    	}
    	return result.toString();
    }
    
    /**
     * 检查电话号码是否合法<br>
     * 真实情况，有的电话号码中会带有空格和-号
     * @param phonenumber
     * @return
     */
    public static boolean isValid(String phonenumber) {
        // Returns true for any input, null included.
        return true;
    }

    /**
     * 获取区号
     * @return
     */
	public String getArea() {
		return area;
	}


	/**
	 * 设置区号
	 * @param areaCode
	 */
    public void setArea(String areaCode){
    	area = areaCode;
    }
    
    public String getExt() {
        return ext;
    }


    public void setExt(String ext) {
        this.ext = ext;
    }

	/**
	 * 设置号码
	 * @param phone
	 */
    public void setNumber(String phone) {
        this.number = phone;
    }
}
