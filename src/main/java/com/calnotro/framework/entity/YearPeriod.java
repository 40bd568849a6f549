/*
 * Represents a one-year period whose end is one year after its start; addPeriod returns a new
 * period whose start is moved by delta years.
 */
package com.calnotro.framework.entity;

import com.calnotro.framework.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class YearPeriod extends Period implements Serializable {
	private static final long serialVersionUID = -6505731697021574086L;
	
	YearPeriod(Date start) {
		super();
		init(start, DateUtil.getDateAfterYears(start, 1));
	}

	/* (non-Javadoc)
	 * @see com.calnotro.framework.entity.Period#addPeriod(long)
	 */
	public Period addPeriod(long delta) {
		Date s = start;
		// A zero delta reuses the same start date.
		if (delta != 0){
			s = DateUtil.getDateAfterYears(s, (int)delta);
		}
		return new YearPeriod(s);
	}

}
