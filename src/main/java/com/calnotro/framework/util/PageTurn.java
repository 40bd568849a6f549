package com.calnotro.framework.util;

import java.io.Serializable;

/**
 * The paging figures of a PageList: page number (from 1), page size and total row count.
 */
public class PageTurn implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageNo = 1;
	private int pageSize = 1;
	private int totalCount = 0;

	public void initWithPage(int pageNo, int pageSize, int totalCount) {
		// Clamped so getStart is never negative and getPageCount never divides by zero.
		this.pageNo = Math.max(pageNo, 1);
		this.pageSize = Math.max(pageSize, 1);
		this.totalCount = Math.max(totalCount, 0);
	}

	/**
	 * The 0-based first row of the page.
	 */
	public int getStart() {
		return (pageNo - 1) * pageSize;
	}

	/**
	 * The exclusive end row of the page; not above the total, so a page past the end is empty.
	 */
	public int getEnd() {
		// Page 3, size 10, total 25 gives start 20, end 25; page 4 gives start 30, end 30.
		return Math.max(getStart(), Math.min(pageNo * pageSize, totalCount));
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageCount() {
		// Rounds up: 25 rows at 10 per page give 3 pages; 0 rows give 0 pages.
		return (totalCount + pageSize - 1) / pageSize;
	}

	public String toString() {
		return "page " + pageNo + "/" + getPageCount() + ", pageSize:" + pageSize + ", totalCount:" + totalCount;
	}
}
