/*
 * Runs one shared sequence of put, get, expiry, remove and clear over each cache that CacheHelper
 * hands out by name, covering in-process caches and two memcached clients. It also checks that the
 * helper returns the same instance when asked again. The sequence starts and ends with clear, so
 * leftovers on the shared memcached from an earlier test or run do not affect it.
 */
package com.calnotro.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The caches through CacheHelper, as a program asks for them; the memcached ones against the
 * memcached that test.sh starts on 127.0.0.1:11211.
 */
public class CacheTest {

	private void putGetExpireRemoveClear(Cache cache) throws Exception {
		cache.clear();
		Thread.sleep(20); // OSCache takes what is put in the millisecond of a flush as flushed
		cache.put("k1", "v1");
		// The third argument is a lifetime in seconds. The sleep below waits past it with a
		// margin, since memcached expiry has one-second granularity.
		cache.put("k2", Integer.valueOf(2), 1);
		assertEquals("v1", cache.get("k1"));
		assertEquals(2, cache.get("k2"));
		assertTrue(cache.contains("k1"));
		assertNull(cache.get("none"));
		assertFalse(cache.contains("none"));
		Thread.sleep(2100);
		assertNull("expired", cache.get("k2"));
		// A put without a lifetime stays.
		assertEquals("never expires", "v1", cache.get("k1"));
		cache.remove("k1");
		assertNull(cache.get("k1"));
		cache.put("k3", "v3");
		cache.clear();
		assertNull(cache.get("k3"));
	}

	@Test
	public void helperReturnsOneOsCachePerName() throws Exception {
		Cache cache = CacheHelper.getCache("OsCache");
		assertTrue(cache instanceof OsCache);
		assertSame(cache, CacheHelper.getCache("OsCache"));
		putGetExpireRemoveClear(cache);
	}

	@Test
	public void defaultCacheIsASimpleCacheOutsideSpring() throws Exception {
		Cache cache = CacheHelper.getDefaultCache();
		assertTrue(cache instanceof SimpleCache);
		assertSame(cache, CacheHelper.getDefaultCache());
		// An unknown name gives null rather than an exception.
		assertNull(CacheHelper.getCache("no.such.Cache"));
		putGetExpireRemoveClear(cache);
		SimpleCache simple = new SimpleCache();
		// Cleaner interval of 1 second. init starts the cleaner and destroy stops it.
		simple.setCleanIntervalSeconds(1);
		simple.init();
		simple.put("a", "b", 1);
		Thread.sleep(2500);
		// Only getKeys is read, with no get in between, so the key's removal is the cleaner's
		// doing.
		assertFalse("the cleaner drops expired items", simple.getKeys().contains("a"));
		simple.destroy();
	}

	@Test
	public void osCacheUtilPutsAndFlushes() throws Exception {
		OsCacheUtil.putInCache("u1", "x");
		OsCacheUtil.putInCache("u2", "y", 1);
		assertTrue(OsCacheUtil.isInCache("u1"));
		assertEquals("x", OsCacheUtil.getFromCache("u1"));
		Thread.sleep(2100);
		assertNull(OsCacheUtil.getFromCache("u2"));
		// flush removes one key at once, with no wait.
		OsCacheUtil.flush("u1");
		assertNull(OsCacheUtil.getFromCache("u1"));
	}

	@Test
	public void spyMemcachedWorksAgainstMemcached() throws Exception {
		Cache cache = CacheHelper.getCache("SpyMemcached");
		assertTrue(cache instanceof SpyMemcached);
		assertSame(cache, CacheHelper.getCache("SpyMemcached"));
		putGetExpireRemoveClear(cache);
	}

	@Test
	public void xMemcachedWorksAgainstMemcached() throws Exception {
		Cache cache = CacheHelper.getCache("XMemcached");
		assertTrue(cache instanceof XMemcached);
		putGetExpireRemoveClear(cache);
		// Unlike the SpyMemcached test, this one destroys its client when done.
		cache.destroy();
	}
}
