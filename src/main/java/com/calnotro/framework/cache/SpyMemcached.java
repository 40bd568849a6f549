/*
 * Implements Cache over a memcached cluster through a spymemcached MemcachedClient that init
 * builds from the server list. init must run before any other call, because every method reads the
 * client field it sets. Writes, deletes and flushes block on the returned future, so a failure or
 * timeout comes back as a RuntimeException naming the key.
 */
package com.calnotro.framework.cache;

import com.calnotro.framework.util.PropertyUtil;

import java.io.IOException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

/**
 * Cache over memcached through the spymemcached client. The server list ("host:port host:port")
 * comes from the setting "servers" of memcached.properties, or from setServers.
 */
public class SpyMemcached implements Cache {
	protected static final Logger log = Logger.getLogger(SpyMemcached.class);

	/**
	 * Read once when the instance is constructed; setServers changes the servers used only if it
	 * is called before init.
	 */
	private String servers = PropertyUtil.getProperty("memcached", "servers");
	private MemcachedClient client;

	public void setServers(String servers) {
		this.servers = servers;
	}

	public Object get(String key) {
		return client.get(key);
	}

	public boolean contains(String key) {
		// This fetches the whole value just to test it, and a missing key reads as null and gives
		// false.
		return get(key) != null;
	}

	public void put(String key, Object value) {
		// Expiry 0 keeps the entry until it is evicted or removed.
		put(key, value, 0);
	}

	public void put(String key, Object value, int expireSeconds) {
		try {
			// get() waits on the future, so on return the write is done or an exception has been
			// thrown.
			client.set(key, expireSeconds, value).get();
		} catch (Exception e) {
			throw new RuntimeException("memcached set failed: " + key, e);
		}
	}

	public void remove(String key) {
		try {
			client.delete(key).get();
		} catch (Exception e) {
			throw new RuntimeException("memcached delete failed: " + key, e);
		}
	}

	public void clear() {
		try {
			client.flush().get();
		} catch (Exception e) {
			throw new RuntimeException("memcached flush failed", e);
		}
	}

	public Cache init() {
		try {
			client = new MemcachedClient(AddrUtil.getAddresses(servers));
		} catch (IOException e) {
			throw new RuntimeException("can not connect memcached: " + servers, e);
		}
		log.info("connected to memcached " + servers);
		return this;
	}

	public void destroy() {
		// Null when init never ran or failed, in which case destroy does nothing.
		if (client != null)
			client.shutdown();
	}
}
