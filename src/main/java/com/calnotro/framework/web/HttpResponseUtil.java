/*
 * Writes HTTP caching headers onto a servlet response, either forbidding caching or allowing it
 * for a given number of seconds.
 */
package com.calnotro.framework.web;

import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * Sets the caching headers of a response.
 */
public class HttpResponseUtil {

	public static void setNoCacheHeader(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		// An Expires of 0 is a date in the past, so HTTP/1.0 caches treat the response as already
		// expired.
		response.setDateHeader("Expires", 0);
	}

	/**
	 * Lets the response be cached for expireSeconds.
	 */
	public static void setCacheHeader(HttpServletResponse response, int expireSeconds, Date lastModified) {
		response.setHeader("Cache-Control", "max-age=" + expireSeconds);
		// The long factor keeps expireSeconds * 1000 from overflowing int for long lifetimes.
		response.setDateHeader("Expires", System.currentTimeMillis() + expireSeconds * 1000L);
		response.setDateHeader("Last-Modified", lastModified.getTime());
	}
}
