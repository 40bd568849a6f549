/*
 * Adapts an OSCache GeneralCacheAdministrator to the Cache interface, forwarding each call to the
 * administrator held in cacheAdmin. A read that meets a missing or stale entry catches
 * NeedsRefreshException and calls cancelUpdate before it answers null or false. OSCache expects a
 * caller who gets that exception to either store a value or cancel; otherwise later readers of the
 * key can block waiting for the update. init does no setup, and destroy shuts the administrator
 * down.
 */
package com.calnotro.framework.cache;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;
import com.opensymphony.oscache.web.filter.ExpiresRefreshPolicy;

import org.apache.log4j.Logger;

public class OsCache implements Cache{

	protected final Logger log = Logger.getLogger(getClass());
	
	public GeneralCacheAdministrator cacheAdmin = new GeneralCacheAdministrator();

	public GeneralCacheAdministrator getCacheAdmin() {
		return cacheAdmin;
	}

	public void setCacheAdmin(GeneralCacheAdministrator cacheAdmin) {
		this.cacheAdmin = cacheAdmin;
	}

	/**
	 * 删除缓存
	 * @param key
	 */
	public void flush(String key) {
		cacheAdmin.flushEntry(key);
	}

	/**
	 * 删除Group缓存
	 * @param group
	 */
	public void flushGroup(String group) {
		cacheAdmin.flushGroup(group);
	}


	/**
	 * 判断缓存信息是否在cache中
	 * @param key
	 * @return
	 */
	public boolean contains(String key) {
		boolean result = false;
		
		try {
			Object oj = cacheAdmin.getFromCache(key);
			// A key whose stored value is null still counts as absent here.
			result = null == oj ? false:true;
		} catch (NeedsRefreshException nre) {
			log.debug(key + " not in cache.");
			cacheAdmin.cancelUpdate(key);
			result = false;
		} catch(Exception e) {
			log.error(e);
			result = false;
		}
		return result;
	}

	@Override
	public void put(String key, Object obj) {
		cacheAdmin.putInCache(key, obj);
	}

	/**
	 * 缓存数据
	 * @param key
	 * @param value
	 * @param expireSeconds ,seconds
	 */
	@Override
	public void put(String key, Object value, int expireSeconds) {
		// The lifetime in seconds is wrapped as an ExpiresRefreshPolicy, so the entry goes stale
		// after expireSeconds.
		cacheAdmin.putInCache(key, value, new ExpiresRefreshPolicy(expireSeconds));
	}

	/**
	 * 从缓存中取数据
	 * @param key
	 * @return
	 */
	@Override
	public Object get(String key) {
		try {
			return cacheAdmin.getFromCache(key);
		} catch (NeedsRefreshException e) {
			cacheAdmin.cancelUpdate(key);
			return null;
		}
	}
	
	public Object get(String key, int expireSeconds){
		try {
			// OSCache also treats an entry older than expireSeconds as stale when it is read, and
			// this method then returns null.
			return cacheAdmin.getFromCache(key, expireSeconds);
		} catch (NeedsRefreshException e) {
			cacheAdmin.cancelUpdate(key);
			return null;
		}
	}

	/**
	 * 删除缓存
	 * @param key
	 */
	@Override
	public void remove (String key) {
		cacheAdmin.removeEntry(key);
	}
	
	/**
	 * 清空所有缓存
	 */
	@Override
	public void clear() {
		cacheAdmin.flushAll();
	}
	
	@Override
	public Cache init(){
		return this;
	}

	@Override
	public void destroy() {
		cacheAdmin.destroy();
	}

}
