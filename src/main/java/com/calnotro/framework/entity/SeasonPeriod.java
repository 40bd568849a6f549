/*
 * Represents a quarter whose end is three months after its start; addPeriod moves the start by
 * delta quarters, applied as whole years plus leftover months.
 */
package com.calnotro.framework.entity;

import com.calnotro.framework.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class SeasonPeriod extends Period implements Serializable {
	private static final long serialVersionUID = -6505731697021574086L;
	
	SeasonPeriod(Date start) {
		super();
		init(start, DateUtil.getDateAfterMonths(start, 3));
	}

	/* (non-Javadoc)
	 * @see com.calnotro.framework.entity.Period#addPeriod(long)
	 */
	public Period addPeriod(long delta) {
		// delta 5 is 15 months, so 1 year is added here and 3 months below.
		int year = (int) (delta * 3 / 12);
		Date s = start;
		if (year != 0) {
			s = DateUtil.getDateAfterYears(s, year);
		}
		int month = (int) (delta * 3 % 12);
		if (month != 0) {
			s = DateUtil.getDateAfterMonths(s, month);
		}
		return new SeasonPeriod(s);
	}
	
}
