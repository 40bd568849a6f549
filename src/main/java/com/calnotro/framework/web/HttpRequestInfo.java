package com.calnotro.framework.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads what a request asks for: its path, its parameters with defaults and the client address.
 */
public class HttpRequestInfo {
	private HttpServletRequest request;

	public HttpRequestInfo(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * The request path as getRequestURI gives it.
	 */
	public String getUrl() {
		// The path without the query string, not URL-decoded.
		return request.getRequestURI();
	}

	/**
	 * The parameter, or the default when it is absent or blank.
	 */
	public String getParameter(String name, String defaultValue) {
		String value = request.getParameter(name);
		// Whitespace-only counts as absent; a non-blank value is returned untrimmed.
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		return value;
	}

	public int getIntParameter(String name, int defaultValue) {
		try {
			// Trimmed before parsing; "12a" or a value beyond int range gives the default.
			return Integer.parseInt(getParameter(name, String.valueOf(defaultValue)).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getUserIp() {
		return request.getRemoteAddr();
	}
}
