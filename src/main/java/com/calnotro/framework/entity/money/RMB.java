/*
 * Yuan amount whose rate is one static value shared by all RMB instances, so setRate changes
 * getRate and conversions for every one of them.
 */
package com.calnotro.framework.entity.money;

import java.util.Locale;

public class RMB extends Money {
	private static final long serialVersionUID = -8387909301508831791L;
	static float rate = 7.8f; //人民币汇率
	
	
	public RMB() {
		super(0f);
	}

	public RMB(double value) {
		super(value);
	}
	
	public static RMB exchange(Money money){
		return new RMB(convertValue(rate, money));
	}
	public String toString(){
		return "RMB " + format(Locale.CHINA, this.value);
	}
	
	public float getRate(){
		return rate;
	}
	
	public static void setRate(float rmbRate){
		rate = rmbRate;
	}
	
}
