/*
 * Wraps a lazily built ThreadPoolExecutor and keeps its own pending count. execute raises the
 * count before handing a task over, and done lowers it when the task ends or is refused.
 * waitCompleted waits on this object's monitor until the count reaches zero, and done's notifyAll
 * wakes it. The size setters keep core no larger than maximum on a live executor; before the
 * executor exists, getExecutor uses the larger of the two as the maximum.
 */
package com.calnotro.framework.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A small pool over ThreadPoolExecutor that can wait until every task handed in has finished.
 * The executor is made at the first execute, so the setters may be called in any order before it.
 */
public class SimpleThreadPool {
	protected static final Logger log = Logger.getLogger(SimpleThreadPool.class);

	private int corePoolSize = 1;
	private int maximumPoolSize = 10;
	private int keepAliveSecond = 60;
	private int queueCapacity = Integer.MAX_VALUE;
	private ThreadPoolExecutor executor = null;
	/**
	 * Tasks handed in but not yet finished; guarded by this object's monitor.
	 */
	private int pending = 0;

	public static SimpleThreadPool createSingleThread() {
		SimpleThreadPool pool = new SimpleThreadPool();
		pool.setMaximumPoolSize(1);
		return pool;
	}

	private synchronized ThreadPoolExecutor getExecutor() {
		if (executor == null) {
			// Taking the larger value stops ThreadPoolExecutor from rejecting a maximum below the
			// core size, e.g. core 4 with maximum 1 gives a maximum of 4.
			executor = new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maximumPoolSize),
					keepAliveSecond, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(queueCapacity));
		}
		return executor;
	}

	public void execute(final Runnable task) {
		synchronized (this) {
			// Counted before submission, so a waiter cannot see zero while the task is still
			// queued.
			pending++;
		}
		try {
			getExecutor().execute(new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						// In finally, so a task that throws still lowers the count.
						done();
					}
				}
			});
		} catch (RuntimeException e) {
			// A task the executor refuses never runs, so its count is lowered here before the
			// exception is rethrown.
			done();
			throw e;
		}
	}

	private synchronized void done() {
		pending--;
		notifyAll();
	}

	/**
	 * Blocks until every task handed in so far has finished; the pool keeps running.
	 */
	public synchronized void waitCompleted() {
		while (pending > 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait gives up, so tasks may still be
				// running when this returns.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void shutdown() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	public synchronized void setQueueCapacity(int queueCapacity) {
		this.queueCapacity = queueCapacity;
	}

	public synchronized void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
		if (executor != null) {
			// Core is lowered first, because ThreadPoolExecutor rejects a maximum below the
			// current core size.
			if (maximumPoolSize < executor.getCorePoolSize())
				executor.setCorePoolSize(maximumPoolSize);
			executor.setMaximumPoolSize(maximumPoolSize);
		}
	}

	public synchronized void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
		if (executor != null) {
			// Maximum is raised first, because a core size above the maximum is rejected.
			if (corePoolSize > executor.getMaximumPoolSize())
				executor.setMaximumPoolSize(corePoolSize);
			executor.setCorePoolSize(corePoolSize);
		}
	}

	public synchronized void setKeepAliveSecond(int keepAliveSecond) {
		this.keepAliveSecond = keepAliveSecond;
		if (executor != null) {
			executor.setKeepAliveTime(keepAliveSecond, TimeUnit.SECONDS);
		}
	}
}
