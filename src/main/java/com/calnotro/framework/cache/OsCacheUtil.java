/*
 * Offers the same OSCache operations as static methods over one administrator held in a static
 * public field, so every caller of this class shares the same entries. Reads follow one pattern: a
 * NeedsRefreshException marks a missing or stale entry, and cancelUpdate releases the key before
 * null or false is returned. destroy is an instance method, yet it shuts down the shared static
 * administrator for all callers.
 */
package com.calnotro.framework.cache;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;
import com.opensymphony.oscache.web.filter.ExpiresRefreshPolicy;

import org.apache.log4j.Logger;

public class OsCacheUtil {
	
	protected static final Logger log = Logger.getLogger(OsCacheUtil.class);
	
	public static GeneralCacheAdministrator cacheAdmin = new GeneralCacheAdministrator();

	public static void flush(String key) {// 单个
		cacheAdmin.flushEntry(key);
	}

	public static void flushGroup(String group) {// 组
		cacheAdmin.flushGroup(group);
	}

	/**
	 * @param cacheName
	 * @return true,false
	 */
	public static boolean isInCache(String cacheName) {
		boolean result = false;
		try {
			cacheAdmin.getFromCache(cacheName);
			// This line is reached whenever getFromCache does not throw, so a key stored with a
			// null value still reports true.
			result = true;
		} catch (NeedsRefreshException nre) {
			log.debug(cacheName + " not in cache.");
			cacheAdmin.cancelUpdate(cacheName);
			result = false;
		} catch(Exception e) {
			e.printStackTrace();
			log.error(e);
			result = false;
		}
		return result;
	}

	/**
	 * 缓存数据
	 * @param key
	 */
	@SuppressWarnings("unchecked")
	public static void putInCache(String key, Object obj) {
		cacheAdmin.putInCache(key, obj);
	}

	/**
	 * 缓存数据
	 * @param key
	 * @param value
	 * @param refreshPeriod ,seconds
	 */
	@SuppressWarnings("unchecked")
	public static void putInCache(String key, Object value, int refreshPeriod) {
		cacheAdmin.putInCache(key, value, new ExpiresRefreshPolicy(refreshPeriod));
	}

	/**
	 * 从缓存中取数据
	 * @param key
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Object getFromCache(String key) {
		Object result = null;
		try {
			result = cacheAdmin.getFromCache(key);
		} catch (NeedsRefreshException e) {
			cacheAdmin.cancelUpdate(key);
			result = null;
		}
		return result;
	}

	/**
	 * 从缓存中取数据
	 * @param key
	 * @param refreshPeriod,seconds
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Object getFromCache(String key, int refreshPeriod) {
		Object result = null;
		try {
			// refreshPeriod is in seconds. An entry older than that is treated as stale and read
			// as null.
			result = cacheAdmin.getFromCache(key, refreshPeriod);
		} catch (NeedsRefreshException e) {
			cacheAdmin.cancelUpdate(key);
			result = null;
		}
		return result;
	}

	/**
	 * 删除数据
	 * @param key
	 */
	public static void remove(Object key) {
		// String.valueOf turns the key into its text. So 42 and "42" remove the same entry, and a
		// null key removes the entry named "null".
		cacheAdmin.removeEntry(String.valueOf(key));
	}
	
	/**
	 * 清空所有缓存数据
	 */
	public static void clear() {
		cacheAdmin.flushAll();
	}
	
	
	@SuppressWarnings("unchecked")
	public void destroy() {
		cacheAdmin.destroy();
	}
}
