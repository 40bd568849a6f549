/*
 * Resolves Cache instances by name and keeps them in a static map. getCache checks the map first,
 * then asks Spring for a bean of that name, and finally loads a class by reflection. The names
 * OsCache, SpyMemcached and XMemcached, in any letter case, map to classes in this package, and
 * any other name is used as a class name. getDefaultCache builds on getCache and falls back to the
 * first Spring bean of type Cache, then to a new SimpleCache. Both methods are static
 * synchronized, so they share one lock and the HashMap is only touched under it.
 */
package com.calnotro.framework.cache;

import com.calnotro.framework.web.filter.SpringWebContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CacheHelper {
	protected static final Logger log = Logger.getLogger(CacheHelper.class);

	/**
	 * Once set, getDefaultCache returns this field directly and skips every lookup.
	 */
	private static Cache defaultCache; 
	public static final String  DEFAULT_CACHE = "defaultCache";
	public static final String  OS_CACHE = "OsCache";
	public static final String  SPY_MEMCACHED = "SpyMemcached";
	public static final String  XMEMCACHED = "XMemcached";
	
	private static Map<String, Cache> map = new HashMap<String, Cache>();
	
	/**
	 * 获取默认的cache
	 * 如果在spring中找不到 defaultCache 会创建一个SimpleCache
	 * @return
	 */
	public static synchronized Cache getDefaultCache(){
		
		if(defaultCache != null) {
			return defaultCache;
		}
		
		defaultCache = getCache(DEFAULT_CACHE);
		
		if(defaultCache != null) {
			return defaultCache;
		}
		
		try {
			if(defaultCache == null) {
				String []ss = SpringWebContext.getSpringContext().getBeanNamesForType(Cache.class);
				if(ss != null && ss.length >0) {
					defaultCache = (Cache)SpringWebContext.getSpringBean(ss[0]);
				}
			}
		} catch(Exception e){
			log.warn(DEFAULT_CACHE+" no found in applicationContext, will create a simpleCache instance ");
		}
		
		if(defaultCache == null) {
			defaultCache = new SimpleCache().init();
		}
		map.put(DEFAULT_CACHE, defaultCache);
		return defaultCache;
	}
	
	/**
	 * 根据cacheName获取cache,可以根据名字从spring中获取已经配置好的cache
	 * 或者根据名字构造
	 * 如果找不到返回空
	 * 
	 * @param cacheName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static synchronized Cache getCache(String cacheName){
		
		if(map.containsKey(cacheName)) {
			return map.get(cacheName);
		}
		
		// A bean found in Spring is returned without going into the map, so the next call for that
		// name asks Spring again.
		Cache instance = (Cache)SpringWebContext.getSpringBean(cacheName);
		if(instance != null) {
			return instance;
		}
		
		try {
			String className = cacheName;
			if(OS_CACHE.equalsIgnoreCase(cacheName)) {
				className = "com.calnotro.framework.cache.OsCache";
			} else if(SPY_MEMCACHED.equalsIgnoreCase(cacheName)) {
				className = "com.calnotro.framework.cache.SpyMemcached";
			} else if(XMEMCACHED.equalsIgnoreCase(cacheName)) {
				className = "com.calnotro.framework.cache.XMemcached";
			}
			Class cls = Class.forName(className);
			instance = (Cache)cls.newInstance();
			if(instance != null) {
				// An instance made by reflection is initialised before it is stored. Any failure
				// while loading, constructing or initialising it is only logged, and the method
				// returns null.
				instance = instance.init();
			}
		} catch(Exception e){
			log.warn(cacheName+" no found in applicationContext ");
		}
		
		if(instance != null) {
			map.put(cacheName, instance);
		}
		
		return instance;
		
	}

}
