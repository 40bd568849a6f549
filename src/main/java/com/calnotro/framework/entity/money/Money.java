/*
 * Base for currency amounts, where each subclass supplies a rate; convertValue rescales an amount
 * from its own rate to a target rate, and format renders an amount in a locale's currency style.
 */
package com.calnotro.framework.entity.money;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 货币
 */
public abstract class Money implements Serializable{
	private static final long serialVersionUID = 5468026725848315597L;
	protected double value;
	
	protected Money(double value){
		this.value = value;
	}
	
	/**
	 * 
	 * @param targetRate 目标货币
	 * @param money 当前货币
	 * @return 转换后当前货币金额
	 */
	protected static double convertValue(double targetRate, Money money){
		// With the default rates, 78 RMB becomes 1.0 / 7.8 × 78 = 10 USD.
		return targetRate / money.getRate() * money.value;
	}
	
	protected static String format(Locale locale, double money){
		NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
		return nf.format(money);
	}
	
	abstract public float getRate();

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}
	public static void main(String[] args){
		System.out.println(new USD(45.667f));
		System.out.println(new RMB(78.78f));
		System.out.println(USD.exchange(new RMB(78.78f)));
	}
}
