/*
 * Hands out fixed-size index ranges from startLoop to endLoop one at a time under the instance
 * lock, so concurrent callers get disjoint ranges; null means nothing is left.
 */
package com.calnotro.framework.base.util;

public abstract class ChunkLoopHandler extends LoopHandler{
	protected int chunkSize;

	public ChunkLoopHandler(int start, int end, int th) {
		this(start, end, th, false);
	}

	public ChunkLoopHandler(int start, int end, int th, boolean isThPool) {
		super(start, end, th, isThPool);
		// For 0..10 over 3 threads, chunkSize is 10/3+1 = 4, giving ranges 0-4, 4-8 and 8-10, the
		// last clamped to endLoop.
		chunkSize = ((endLoop-startLoop)/numThreads)+1;
	}

	public ChunkLoopHandler(int start, int end, int th, boolean isThPool, int chunkSize) {
		super(start, end, th, isThPool);
		this.chunkSize = chunkSize;
	}

	protected synchronized LoopRange loopGetRange() {
		if(curLoop>=endLoop)
			return null;

		LoopRange ret = new LoopRange();

		ret.start=curLoop;
		curLoop+=chunkSize;

		ret.end=(curLoop<endLoop?curLoop:endLoop);

		return ret;
	}


}
