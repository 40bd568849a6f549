/*
 * Carries the rows of one page as the list itself, with a PageTurn that holds the page number,
 * page size and total row count.
 */
package com.calnotro.framework.util;

import java.util.ArrayList;

/**
 * The rows of one page, with its paging figures.
 */
public class PageList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	private PageTurn pageTurn = new PageTurn();

	public PageList() {
	}

	public PageList(int pageNo, int pageSize, int totalCount) {
		// PageTurn clamps the figures, e.g. page 0 becomes page 1.
		pageTurn.initWithPage(pageNo, pageSize, totalCount);
	}

	public PageTurn getPageTurn() {
		return pageTurn;
	}

	public String toString() {
		return super.toString() + " " + pageTurn;
	}
}
