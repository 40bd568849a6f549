/*
 * Compares evaluations through DateUtil.after on their creation times, ranking o1 above o2 when it
 * is reported later, below when o2 is, and 0 otherwise.
 */
package com.calnotro.ec.common.util;

import com.calnotro.ec.catalog.entity.CatentEvalVO;
import com.calnotro.framework.util.DateUtil;

import java.util.Comparator;

/**
 * Orders evaluations by creation time, newest first.
 */
public class CatentEvalComparator implements Comparator<CatentEvalVO>{

	public int compare(CatentEvalVO o1, CatentEvalVO o2) {
		if(DateUtil.after(o1.getCreatetime(),o2.getCreatetime())){
			return 1;
	    }
		if(DateUtil.after(o2.getCreatetime(),o1.getCreatetime())){
			return -1;
	    }
	    return 0;
	}

}
