/*
 * Counts requests in memory per object that a subclass picks, and hands the counts to the subclass
 * in batches. Each request goes through doCount, which asks logRequest for its counter and, when
 * that counter or the number of entries held reaches its limit, queues run on the background pool.
 * run then flushes the entries that hit the count or age limit. destroy waits for that pool and
 * then flushes every remaining entry. The limits come from init parameters.
 */
package com.calnotro.framework.web.filter;

import com.calnotro.framework.util.ObjectCountManager;
import com.calnotro.framework.util.ObjectCountManager.ObjectCount;
import com.calnotro.framework.util.SimpleThreadPool;
import com.calnotro.framework.web.HttpRequestInfo;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 请求统计日志Filter:在内存中计数,按条件批量刷新
 */
public abstract class BaseStatisticLogFilter implements Filter, Runnable {
	/** Log实例 */
	protected Logger log = Logger.getLogger(getClass());

	/**
	 * Shared between request threads and the refresh thread: addCount puts counters into it, and
	 * doRefresh reads and removes them.
	 */
	private ObjectCountManager manager = new ObjectCountManager();
	/**
	 * Runs run() away from the request thread.
	 */
	private SimpleThreadPool refreshThread = SimpleThreadPool
			.createSingleThread();
	// 刷新时间:五分钟
	private int refreshSecond = 1000 * 60 * 5;
	// 需要刷新的条数
	private int refreshSize = 5000;
	// 需要刷新的计数
	private int refreshCount = 10;
	// 是否需要点击统计
	private boolean needClickSum = false;

	public BaseStatisticLogFilter() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// Each parameter is optional, and an absent, blank or unparseable value keeps the default
		// set above.
		String temp = filterConfig.getInitParameter("refreshSize");
		if (temp != null && temp.trim().length() > 0) {
			try {
				refreshSize = Integer.parseInt(temp);
			} catch (NumberFormatException e) {
			}
		}
		temp = filterConfig.getInitParameter("refreshSecond");
		if (temp != null && temp.trim().length() > 0) {
			try {
				// The parameter is given in seconds but stored in milliseconds, so 60 becomes
				// 60000. getRefreshSecond converts it back.
				refreshSecond = Integer.parseInt(temp) * 1000;
			} catch (NumberFormatException e) {
			}
		}
		temp = filterConfig.getInitParameter("refreshCount");
		if (temp != null && temp.trim().length() > 0) {
			try {
				refreshCount = Integer.parseInt(temp);
			} catch (NumberFormatException e) {
			}
		}
		temp = filterConfig.getInitParameter("needClickSum");
		if (temp != null && temp.trim().length() > 0) {
			try {
				// parseBoolean does not throw, and any value other than true, in any case, leaves
				// the flag off.
				this.needClickSum = Boolean.parseBoolean(temp);
			} catch (Exception e) {
			}
		}
		log.debug("inited, refreshSecond:" + getRefreshSecond()
				+ ",refreshCount:" + refreshCount + ",refreshSize:"
				+ refreshSize + ",needClickSum:" + needClickSum);
	}

	/**
	 * 统计本次请求,然后继续过滤链
	 * 
	 * @param servletRequest
	 * @param servletResponse
	 * @param filterChain
	 */
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		doCount((HttpServletRequest) servletRequest);
		filterChain.doFilter(servletRequest, servletResponse);
	}

	private void doCount(HttpServletRequest request) {
		HttpRequestInfo requestInfo = new HttpRequestInfo(request);
		ObjectCount oc = logRequest(requestInfo);
		log.debug("item number in memory:" + manager.size());
		// A flush is queued when this object's count reaches refreshCount or when refreshSize
		// entries are held. With the default of 10, that happens on the object's tenth hit. The
		// flush checks every entry again.
		if (oc.getCount() >= refreshCount || manager.size() >= refreshSize) {
			refreshThread.execute(this);
		}
		if (needClickSum) {
			// A negative base count marks one not loaded yet, so getBaseCount is called once per
			// entry and its result is kept.
			if (oc.getBaseCount() < 0) {
				oc.setBaseCount(getBaseCount(
						oc.getObject(), requestInfo));
			}
			// Exposes the running sum to later filters and the target under the name clickSum.
			request.setAttribute("clickSum", new Integer(oc.getSum()));
			log.debug(oc);
		}
	}

	public void destroy() {
		if (refreshThread != null) {
			// Pending refreshes finish and the pool stops before the forced flush below, so that
			// flush is the last one.
			refreshThread.waitCompleted();
			refreshThread.shutdown();
		}
		doRefresh(true);
		log.debug(" destroied.");
	}

	@Override
	public void run() {
		// 执行刷新
		doRefresh(false);
	}

	private void doRefresh(boolean forceRefresh) {
		Object[] items = manager.values();
		int refreshed = 0;
		long start = System.currentTimeMillis();
		for (int i = 0; i < items.length; i++) {
			ObjectCount oc = (ObjectCount) items[i];
			// A forced flush takes every entry. Otherwise an entry goes out when its count reached
			// refreshCount or its timestamp is at least refreshSecond ms old, which is 300000 ms
			// with the defaults.
			if (forceRefresh
					|| oc.getCount() >= refreshCount
					|| System.currentTimeMillis() - oc.getTimestamp() >= refreshSecond) {
				log.debug(oc);
				// The entry is removed from the manager before its count is passed to the
				// subclass.
				manager.destroyObjectCount(oc.getObject());
				doRefresh(oc.getObject(), oc.getCount());
				refreshed++;
			}
		}
		log.debug("refreshed:" + refreshed + ",cost time:"
				+ (System.currentTimeMillis() - start) + " ms.");
	}

	/**
	 * 取得统计对象的基础计数,默认为0
	 * 
	 * @param object
	 * @param requestInfo
	 * @return 基础计数
	 */
	protected int getBaseCount(Object object,
			HttpRequestInfo requestInfo) {
		return 0;
	}

	protected final ObjectCount addCount(Object logInfo) {
		// Gives subclasses access to the shared store and returns the manager's counter for
		// logInfo.
		return manager.addObjectCount(logInfo);
	}

	protected abstract ObjectCount logRequest(
			HttpRequestInfo requestInfo);

	/**
	 * Receives each flushed object with its count, on the refresh thread or, when called from
	 * destroy, on the calling thread.
	 */
	protected abstract void doRefresh(Object logInfo, int count);

	/**
	 * @return Returns the needClickSum.
	 */
	public boolean isNeedClickSum() {
		return needClickSum;
	}

	/**
	 * @return the refreshCount
	 */
	public int getRefreshCount() {
		return refreshCount;
	}

	/**
	 * @return the refreshSize
	 */
	public int getRefreshSize() {
		return refreshSize;
	}

	/**
	 * @return the refreshSecond
	 */
	public int getRefreshSecond() {
		// Stored in milliseconds, returned in seconds.
		return refreshSecond / 1000;
	}

}
