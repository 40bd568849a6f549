/*
 * Classifies intercepted calls into events and handles them on a background worker instead of on
 * the calling thread. The constructor submits one EventTask to the pool. putEventQueue uses
 * createEvent and puts any event it gets on the shared queue. The task polls that queue and passes
 * each event to fireEvent, which subclasses override to choose the handler callback. destroy ends
 * the loop and shuts the pool down.
 */
package com.calnotro.framework.service.event.aop;

import com.calnotro.framework.service.event.ServiceEvent;
import com.calnotro.framework.util.SimpleThreadPool;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AbstractServiceEventAsyncAdvice extends AbstractServiceEventAdvice {
	/**
	 * The field is volatile so the worker thread sees the value that destroy sets from another
	 * thread.
	 */
	private volatile boolean keepAliveRun = true;
	private SimpleThreadPool threadPool = new SimpleThreadPool();

	// the default is an unbounded buffer
	private BlockingQueue<ServiceEvent> eventQueue = new LinkedBlockingQueue<ServiceEvent>();

	protected AbstractServiceEventAsyncAdvice() {
		threadPool.execute(new EventTask());
	}

	protected void putEventQueue(Method method, Object[] args, Object target) throws InterruptedException {
		putEventQueue(method, args, target, null);
	}

	protected void putEventQueue(Method method, Object[] args, Object target, Object returnValue) throws InterruptedException {

		ServiceEvent event = createEvent(method, args, target, returnValue);
		// Calls whose names match no pattern are dropped here and never reach the queue.
		if (event != null) {
			eventQueue.put(event);
		}
	}

	/**
	 * Empty here; each subclass decides which handler callback receives a dequeued event.
	 */
	protected void fireEvent(ServiceEvent event) {

	}

	private class EventTask implements Runnable {
		@Override
		public void run() {
			while (keepAliveRun) {
				try {
					// A timed poll, instead of a blocking wait, lets the loop recheck keepAliveRun
					// at least every 10 seconds. Once the flag is false the loop exits, and any
					// events still queued are not fired.
					ServiceEvent event = eventQueue.poll(10, TimeUnit.SECONDS);
					if (event != null) {
						fireEvent(event);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void destroy() {
		// This guard turns a second call to destroy into a no-op.
		if (keepAliveRun) {
			keepAliveRun = false;
			threadPool.waitCompleted();
			threadPool.shutdown();
		}
	}

	/**
	 * @param size
	 *            the queueCapacity to set
	 */
	public void setQueueCapacity(short size) {
		threadPool.setQueueCapacity(size);
	}

	/**
	 * @param size
	 *            the maxPoolSize to set
	 */
	public void setMaxPoolSize(int size) {
		threadPool.setMaximumPoolSize(size);
	}

	/**
	 * @param size
	 *            the corePoolSize to set
	 */
	public void setCorePoolSize(int size) {
		threadPool.setCorePoolSize(size);
	}

	/**
	 * @param time
	 *            the keepAliveSecond to set
	 */
	public void setKeepAliveSecond(int time) {
		threadPool.setKeepAliveSecond(time);
	}

}
