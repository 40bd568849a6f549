package com.calnotro.framework.base.util;

import com.calnotro.framework.util.SimpleThreadPool;

/**
 * Runs the loop from start (inclusive) to end (exclusive) on numThreads workers; each worker takes
 * ranges from loopGetRange until it gives null and hands them to loopDoRange.
 */
public abstract class LoopHandler {
	public static class LoopRange {
		/**
		 * start is inclusive and end exclusive, as loopDoRange receives them.
		 */
		public int start, end;
	}

	protected int startLoop;
	/**
	 * curLoop is never advanced here; loopGetRange is called from every worker at once, so an
	 * implementation must guard it.
	 */
	protected int curLoop;
	protected int endLoop;
	protected int numThreads;
	protected boolean useThreadPool;

	public LoopHandler(int start, int end, int threads, boolean useThreadPool) {
		this.startLoop = start;
		this.curLoop = start;
		this.endLoop = end;
		this.numThreads = threads;
		this.useThreadPool = useThreadPool;
	}

	/**
	 * The next range to process, or null when all of the loop has been handed out.
	 */
	protected abstract LoopRange loopGetRange();

	public abstract void loopDoRange(int start, int end);

	/**
	 * Returns when every range has been processed.
	 */
	public void loopProcess() {
		// All workers share this one Runnable and compete for ranges until loopGetRange gives
		// null.
		Runnable worker = new Runnable() {
			public void run() {
				LoopRange range;
				while ((range = loopGetRange()) != null) {
					loopDoRange(range.start, range.end);
				}
			}
		};
		// numThreads sets both pool sizes, so every worker runs at once.
		if (useThreadPool) {
			SimpleThreadPool pool = new SimpleThreadPool();
			pool.setCorePoolSize(numThreads);
			pool.setMaximumPoolSize(numThreads);
			for (int i = 0; i < numThreads; i++) {
				pool.execute(worker);
			}
			pool.waitCompleted();
			pool.shutdown();
			return;
		}
		// With numThreads of zero nothing runs and the call returns at once.
		Thread[] threads = new Thread[numThreads];
		for (int i = 0; i < numThreads; i++) {
			threads[i] = new Thread(worker);
			threads[i].start();
		}
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the flag and stops waiting; workers still running are left to finish.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
