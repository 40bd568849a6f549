/*
 * Keeps a reference count per key object: addObjectCount creates an entry at count 1 or increments
 * it, decObjectCount decrements and drops the entry once it reaches zero, and destroyObjectCount
 * removes it outright. Each ObjectCount also carries a baseCount added into getSum and the time of
 * its latest add or reset.
 */
package com.calnotro.framework.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ObjectCountManager {
	private final Map<Object, ObjectCount> infoMap = Collections.synchronizedMap(new HashMap<Object, ObjectCount>());
	
	public ObjectCount addObjectCount(Object obj){
		// The read-then-write steps lock the map itself, the same lock synchronizedMap uses for
		// single calls, so add and dec on one key cannot interleave.
		synchronized (infoMap) {
			ObjectCount item = infoMap.get(obj);
			if (item != null) {
				item.addCount();
				return item;
			}
			item = new ObjectCount(obj);
			infoMap.put(obj, item);
			return item;
		}
	}

	public ObjectCount getObjectCount(Object obj){
		return infoMap.get(obj);
	}
	
	public ObjectCount decObjectCount(Object obj){
		synchronized (infoMap) {
			ObjectCount item = infoMap.get(obj);
			if (item == null) {
				// Unknown keys return null.
				return item;
			}
			item.decCount();
			if (item.getCount() == 0) {
				infoMap.remove(obj);
			}
			return item;
		}
	}
	
	public ObjectCount destroyObjectCount(Object obj){
		return infoMap.remove(obj);
	}
	
	public int size() {
		return infoMap.size();
	}
	
	public Object[] values(){
		return infoMap.values().toArray();
	}
	
	public static class ObjectCount implements Serializable{
		private static final long serialVersionUID = 5991737422100586516L;
		private int count = 1;
		/**
		 * With the default base of -1, a new entry's sum is 0: -1 + 1.
		 */
		private int baseCount = -1;
		private Object obj;
		private volatile long timestamp;
		
		private ObjectCount(Object obj) {
			this.timestamp = System.currentTimeMillis();
			this.obj = obj;
		}
		
		@Override
		public String toString(){
			return  obj + ",base:" + baseCount + ",count:" + count + ",sum:" + getSum() + ",timestamp:" + timestamp;
		}
		
		public synchronized int getCount(){
			return count;
		}
		
		public Object getObject() {
			return obj;
		}

		public synchronized long getTimestamp() {
			return timestamp;
		}

		public synchronized void addCount(){
			count++;
			timestamp = System.currentTimeMillis();
		} 
		
		public synchronized void decCount(){
			count--;
			if (count < 0) {
				count = 0;
			}
		}
		
		public synchronized void resetCount(){
			count = 0;
			timestamp = System.currentTimeMillis();
		}
		
		public synchronized int getSum() {
			return baseCount + count;
		}

		public synchronized int getBaseCount() {
			return baseCount;
		}

		public synchronized void setBaseCount(int baseCount) {
			this.baseCount = baseCount;
		}
		
	}
	
}
