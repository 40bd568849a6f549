/*
 * Implements Cache over memcached with an xmemcached client that init builds from the server list.
 * init must run first, because every other method uses the client it creates. Checked exceptions
 * from get, set, delete and flushAll are wrapped in RuntimeExceptions that name the key, while
 * exceptions from shutdown in destroy are only logged.
 */
package com.calnotro.framework.cache;

import com.calnotro.framework.util.PropertyUtil;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.log4j.Logger;

/**
 * Cache over memcached through the xmemcached client. The server list ("host:port host:port")
 * comes from the setting "servers" of memcached.properties, or from setServers.
 */
public class XMemcached implements Cache {
	protected static final Logger log = Logger.getLogger(XMemcached.class);

	/**
	 * Read when the instance is built; setServers changes the servers used only if it comes before
	 * init.
	 */
	private String servers = PropertyUtil.getProperty("memcached", "servers");
	private MemcachedClient client;

	public void setServers(String servers) {
		this.servers = servers;
	}

	public Object get(String key) {
		try {
			return client.get(key);
		} catch (Exception e) {
			throw new RuntimeException("memcached get failed: " + key, e);
		}
	}

	public boolean contains(String key) {
		// This costs a full fetch of the value, and a missing key reads as null and gives false.
		return get(key) != null;
	}

	public void put(String key, Object value) {
		// Expiry 0 leaves the entry with no time limit.
		put(key, value, 0);
	}

	public void put(String key, Object value, int expireSeconds) {
		try {
			client.set(key, expireSeconds, value);
		} catch (Exception e) {
			throw new RuntimeException("memcached set failed: " + key, e);
		}
	}

	public void remove(String key) {
		try {
			client.delete(key);
		} catch (Exception e) {
			throw new RuntimeException("memcached delete failed: " + key, e);
		}
	}

	public void clear() {
		try {
			client.flushAll();
		} catch (Exception e) {
			throw new RuntimeException("memcached flush failed", e);
		}
	}

	public Cache init() {
		try {
			// Any failure while building the client, not just an I/O one, is reported as a
			// connection failure.
			client = new XMemcachedClientBuilder(AddrUtil.getAddresses(servers)).build();
		} catch (Exception e) {
			throw new RuntimeException("can not connect memcached: " + servers, e);
		}
		log.info("connected to memcached " + servers);
		return this;
	}

	public void destroy() {
		try {
			if (client != null)
				client.shutdown();
		} catch (Exception e) {
			// Logged, not rethrown, so an exception from shutdown does not escape destroy.
			log.warn("memcached shutdown: " + e);
		}
	}
}
