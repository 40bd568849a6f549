/*
 * Keeps values in memory in a ConcurrentHashMap of Item records, each holding the value and an
 * absolute expiry time in milliseconds, where 0 means never. get and getStamp check expiry
 * themselves and drop an expired entry when they read it. init starts a background Task that
 * sweeps out expired entries every cleanIntervalTime, and sweeping only happens after init has
 * run. destroy clears the map, clears keepClean, interrupts the thread and waits for it to end.
 */
package com.calnotro.framework.cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SimpleCache  implements Cache {
	protected static final Logger log = Logger.getLogger(SimpleCache.class);

	protected Map<String, Item> cacheManger = null;
	
	private volatile boolean inited = false;
	
	private volatile boolean keepClean = true;
	
	private Thread cleanThread = null;
	
	private long cleanIntervalTime = 10 * 1000;
	
	public void setCleanIntervalSeconds(int checkIntervalSeconds){
		this.cleanIntervalTime = checkIntervalSeconds*1000;
	}
	
	private class Item {
		Object v;
		long stamp;
		
		Item(Object v, long stamp) {
			this.v = v;
			this.stamp = stamp;
		}
		
		boolean isExpired() {
			// A stamp of 0 means the item never expires; otherwise it counts as expired once the
			// clock passes stamp.
			return (stamp > 0) && (stamp < System.currentTimeMillis());
		}
	}
	
	//清理线程
	private class Task extends Thread{
		public void run(){
			while(keepClean){
				try{
					// Removing from a ConcurrentHashMap while iterating over it does not throw, so
					// the sweep can delete entries as it goes.
					for(Map.Entry<String, Item> entry: cacheManger.entrySet()) {
						Item item=entry.getValue();
						if(item.isExpired()){
							cacheManger.remove(entry.getKey());
						}
					}
				}catch(Exception e){}
				
				try {
					Thread.sleep(cleanIntervalTime);
				} catch (InterruptedException ie) {
					// An interrupt only ends the loop once destroy has cleared keepClean;
					// otherwise the thread keeps sweeping.
					if(!keepClean) {
						break;
					}
				}
			}
		}
	}

	private synchronized void stopAliveThread(){
		this.keepClean=false;
	}
	
	public SimpleCache(){
		this.cacheManger = new ConcurrentHashMap<String, Item>();
	}
	
	public void clear() {
		cacheManger.clear();
	}

	public boolean contains(String key) {
		// Expiry is not checked here, so an expired entry still counts until a read or the sweep
		// removes it.
		return cacheManger.containsKey(key);
	}

	public Object get(String key) {
		Item item=cacheManger.get(key);
		if(item==null) return null;
		if(!item.isExpired()) return item.v;
		remove(key);
		return null;
	}
	
	public long getStamp(String key) {
		Item item=cacheManger.get(key);
		// Returns -1 for a missing or expired key, and 0 for an entry that never expires.
		if(item==null) return -1;
		if(!item.isExpired()) return item.stamp;
		remove(key);
		return -1;
	}
	
	public Collection<String> getKeys(){
		return cacheManger.keySet();
	}

	public void put(String key, Object value, int expireSeconds) {
		if(expireSeconds<=0) {
			cacheManger.put(key, new Item(value, 0));
		} else {
			// For example, expireSeconds 60 stores now + 60000 ms. The long literal keeps the
			// product from overflowing int.
			cacheManger.put(key, new Item(value, System.currentTimeMillis()+expireSeconds*1000L));
		}
	}

	public void put(String key, Object value) {
		put(key,value, 0);
	}

	public void remove(String key) {
		cacheManger.remove(key);
	}

	public Cache init() {
		// A repeated call returns early instead of starting another cleaner thread.
		if(inited){ 
			return this;
		}
		
		cleanThread = new Task();
		cleanThread.start();
		inited = true;
		log.info(" cacheclean Thread inited.");
		return this;
	}

	public void destroy() {
		cacheManger.clear();
		stopAliveThread();
		if(null!=cleanThread){
			cleanThread.interrupt();
			try {
				cleanThread.join();
			} catch (InterruptedException e) {}
			log.info(" cacheclean Thread destroied.");
		}
	}
}
