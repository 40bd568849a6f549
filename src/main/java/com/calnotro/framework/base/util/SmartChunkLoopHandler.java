/*
 * Hands out index ranges under the instance lock, each sized as the remaining work divided by
 * numThreads, so chunks shrink toward the end; null means nothing is left.
 */
package com.calnotro.framework.base.util;

public abstract class SmartChunkLoopHandler extends LoopHandler{
	protected int minChunkSize;

	public SmartChunkLoopHandler(int start, int end, int th) {
		this(start, end, th, false);
	}

	public SmartChunkLoopHandler(int start, int end, int th, boolean isThPool) {
		super(start, end, th, isThPool);
		minChunkSize = 1;
	}

	public SmartChunkLoopHandler(int start, int end, int th, boolean isThPool, int minChunkSize) {
		super(start, end, th, isThPool);
		this.minChunkSize = minChunkSize;
	}

	protected synchronized LoopRange loopGetRange() {
		if(curLoop>=endLoop)
			return null;



		LoopRange ret = new LoopRange();

		ret.start=curLoop;

		// chunk shrinks with the remaining work, but never below minChunkSize
		int sizeLoop = (endLoop-curLoop)/numThreads;

		// For 0..100 over 4 threads the chunks are 25, then 75/4 = 18, then 57/4 = 14; with 3
		// left, 3/4 = 0, so minChunkSize 1 is used and curLoop keeps advancing.
		curLoop+=(sizeLoop>minChunkSize?sizeLoop:minChunkSize);

		ret.end=(curLoop<endLoop?curLoop:endLoop);

		return ret;
	}


}
