/*
 * Stand-in for sun.misc.Queue, which was removed from the JDK after Java 8 and is served by no
 * package. Only the members BinarySearchTree calls. Compiled and run with
 * --patch-module jdk.unsupported=<its output folder> (see pom.xml).
 */
package sun.misc;

import java.util.LinkedList;

public class Queue {
	private final LinkedList<Object> items = new LinkedList<Object>();

	public synchronized void enqueue(Object obj) {
		items.addLast(obj);
		notifyAll();
	}

	public synchronized Object dequeue() throws InterruptedException {
		while (items.isEmpty())
			wait();
		return items.removeFirst();
	}

	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}
}
