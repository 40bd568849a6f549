package com.calnotro.ec.search.util;

import com.calnotro.framework.util.PropertyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Asks the CDN to refresh its cache. The refresh address is the setting cdn_refresh_url of
 * system.properties unless one is given.
 */
public class CDNUtil {
	protected static final Logger logger = Logger.getLogger(CDNUtil.class);

	private String refreshUrl;

	public CDNUtil(String refreshUrl) {
		// A null refreshUrl falls back to the property, read once here.
		this.refreshUrl = refreshUrl != null ? refreshUrl : PropertyUtil.getProperty("system", "cdn_refresh_url");
	}

	/**
	 * Posts the form-encoded parameters (e.g. dirs=http://www.fashion-store.example/) and returns
	 * the reply text.
	 */
	public String startRefresh(String params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(refreshUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// 10 s to connect and 30 s to read bound how long a stalled CDN can hold the caller.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(params.getBytes("UTF-8"));
		}
		// For status 400 and above the error stream is read, so an error reply comes back as text
		// instead of an IOException.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		if (in != null) {
			try {
				in.transferTo(reply);
			} finally {
				in.close();
			}
		}
		logger.debug("cdn refresh " + params + ": " + conn.getResponseCode());
		return reply.toString("UTF-8");
	}
}
