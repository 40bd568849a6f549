/*
 * A Period that runs one calendar month from its start, with addPeriod stepping by whole months
 * instead of milliseconds.
 */
package com.calnotro.framework.entity;

import com.calnotro.framework.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class MonthPeriod extends Period implements Serializable {

	private static final long serialVersionUID = -6505731697021574086L;

	/**
	 * package protected 构造函数
	 * @param start
	 */
	MonthPeriod(Date start){
		super();
		init(start, DateUtil.getDateAfterMonths(start, 1)); 
	}
	
	/**
	 * 构造新的Period,主要是为了兼容不同的对象
	 * @param delta, 偏移的月数
	 * @return
	 */
	public Period addPeriod(long delta){
		// Splits delta into whole years and leftover months using Java's truncating division. For
		// example, 14 gives 1 year and 2 months, and -13 gives -1 year and -1 month. Each non-zero
		// part shifts the start, and the result is a new month-long period.
		int year = (int)(delta/ONE_YEAR_MONTH);
		Date s = start;
		if(year != 0) {
			s = DateUtil.getDateAfterYears(s, year);
		}
		int month = (int)(delta % ONE_YEAR_MONTH);
		if(month!=0) {
			s = DateUtil.getDateAfterMonths(s, month);
		}
		return new MonthPeriod(s);
	} 

}
