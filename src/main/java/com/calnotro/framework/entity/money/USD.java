/*
 * Dollar amount with a shared static rate, 1.0 by default; exchange rescales any Money into
 * dollars, and toString uses US currency format.
 */
package com.calnotro.framework.entity.money;

import java.util.Locale;

public class USD extends Money {
	private static final long serialVersionUID = 3930765277867199824L;
	static float rate = 1.0f;


	public USD() {
		super(0f);
	}

	public USD(double value) {
		super(value);
	}

	public static USD exchange(Money money) {
		return new USD(convertValue(rate, money));
	}

	public String toString() {
		return "USD "+format(Locale.US, this.value);
	}

	public float getRate() {
		return rate;
	}
	
	public static void setRate(float usdRate){
		rate = usdRate;
	}

}
