/*
 * Sets caching headers on every response before passing it down the chain. It sends no-cache
 * headers when the configured lifetime is zero or less, and otherwise cache headers lasting that
 * many seconds from the current time.
 */
package com.calnotro.framework.web.filter;

import com.calnotro.framework.util.StringUtil;
import com.calnotro.framework.web.HttpResponseUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class CacheHeaderFilter implements Filter {
	protected int expireSeconds = 0;

	public void init(FilterConfig config) throws ServletException {
		try {
			String temp = config.getInitParameter("expireSeconds");
			// expireSeconds takes priority, and expires is read only when it is absent or empty.
			if (StringUtil.isEmpty(temp)) {
				// 兼容 expires 参数
				temp = config.getInitParameter("expires");
			}
			
			if (!StringUtil.isEmpty(temp)) {
				// A non-numeric value throws, and the catch leaves expireSeconds at 0, which means
				// no caching.
				expireSeconds = Integer.parseInt(temp);
			}
		} catch (Exception e) {
		}
	}

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if (expireSeconds <= 0) {
			HttpResponseUtil.setNoCacheHeader((HttpServletResponse) response);
		} else {
			HttpResponseUtil.setCacheHeader((HttpServletResponse) response,
					expireSeconds, new Date());
		}
		chain.doFilter(request, response);
	}

}
