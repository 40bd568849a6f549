/*
 * Holds a bank account as three strings (bank name, account number, holder name) plus an Address.
 * All four start non-null, so equals and toString can use them directly. equals compares the three
 * strings, hashCode mixes only the bank and holder names, and toString joins the non-empty parts
 * into one line.
 */
package com.calnotro.framework.entity;

import com.calnotro.framework.util.StringUtil;

import java.io.Serializable;

/**
 * 
 * 银行账号的bean
 */
public class BankAccount implements Serializable{

	private static final long serialVersionUID = 7973608818583761646L;

	/**地址**/
    protected Address address = new Address();  // composition of Address

    /**银行名称**/
    protected String bankName = "";

    /**银行帐号**/
    protected String accountNumber = "";
    
    /**开户名**/
    protected String accountName = "";

    /**
     * 获取帐号
     * @return
     */
    public String getAccountNumber() {
        return this.accountNumber;
    }
    
    /**
     * 获取开户行
     * @return
     */
    public String getBankName() {
        return this.bankName;
    }

    /**
     * 获取开户名
     * @return
     */
    public String getAccountName(){
    	return this.accountName;
    }
    
    /**
     * 构造函数
     */
    public BankAccount(String bankName, String accountNumber, String accountName) {
    	// The account number is set through the one-argument constructor, then the other two
    	// fields are set.
    	this(accountNumber);
        this.bankName = bankName;
        this.accountName = accountName;
    }

    /**
     * 构造函数
     */
    public BankAccount(String accountNumber){
        this.accountNumber = accountNumber;
    }
    
    /**
     * 构造函数
     */
    public BankAccount() {
    }
    

    /**
     * 判断两个BankAccount是否相等
     * 都不应该为null
     * bankName和accountNumber和accountName都相同,则为相等
     * @param obj
     * @return
     */
    public boolean equals(Object obj) {
    	
    	if(!(obj instanceof BankAccount)){
    		return false;
    	}
    	
    	BankAccount p = (BankAccount) obj;
    	
    	// equals is called on obj's fields, so a null field in obj throws NullPointerException. A
    	// null field only in this object just yields false.
    	if (p.accountName.equals(this.accountName) && p.accountNumber.equals(this.accountNumber) ) {
    		if(p.bankName.equals(this.bankName)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        int result;
        // Mixes bankName and accountName with multiplier 29, counting accountName twice, giving
        // 29*(29*b+a)+a for hashes b and a. The account number is left out, so equal accounts
        // still get equal hashes.
        result = (bankName != null ? bankName.hashCode() : 0);
        result = 29 * result + (accountName != null ? accountName.hashCode() : 0);
        result = 29 * result + (accountName != null ? accountName.hashCode() : 0);
        return result;
    }
    
    public String toString() {
        // For example, bank "X", holder "Y" and number "123" give "X:Y/123". Empty parts are
        // skipped along with their separators.
        StringBuffer result = new StringBuffer();
        if (!StringUtil.isEmpty(bankName)) {
            result.append(bankName).append(":");
        }
        if (!StringUtil.isEmpty(accountName)) {
            result.append(accountName).append("/");
        }
        if (!StringUtil.isEmpty(accountNumber)) {
            result.append(accountNumber);
        }
        // address.toString() is called here with no null check, so after setAddress(null) toString
        // throws NullPointerException.
        if (!StringUtil.isEmpty(address.toString())) {
            result.append(" :").append(address.toString());
        }
        return result.toString();
    }
    
    /**
     * 获取地址
     * @return
     */
    public Address getAddress() {
    	return this.address;
    }
    
    /**
     * 设置地址
     * @param address
     */
    public void setAddress(Address address) {
    	this.address = address;
    }

	/**
	 * 设置帐号
	 * @param accountNumberIn
	 */
	public void setAccountNumber(String accountNumberIn){
		this.accountNumber = accountNumberIn;
	}
	
	/**
	 * 设置银行
	 * @param bankNameIn
	 */
	public void setBankName(String bankNameIn) {
		this.bankName = bankNameIn;
	}
	
	/**
	 * 设置开户名
	 */
	public void setAccountName(String accountNameIn) {
		this.accountName = accountNameIn;
	}
 
}
