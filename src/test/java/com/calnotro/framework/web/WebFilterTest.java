/*
 * Checks two filters with Spring's mock filter objects. CacheHeaderFilter is expected to set cache
 * headers from its init parameters. BaseStatisticLogFilter, through a subclass counting by URL,
 * must pass the request on unchanged. It must hand a key's count to doRefresh once refreshCount
 * hits arrive, and flush what is left on destroy.
 */
package com.calnotro.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnotro.framework.util.ObjectCountManager.ObjectCount;
import com.calnotro.framework.web.filter.BaseStatisticLogFilter;
import com.calnotro.framework.web.filter.CacheHeaderFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebFilterTest {

	/**
	 * A null name leaves the config empty; each call inits the filter afresh and runs it once.
	 */
	private MockHttpServletResponse filter(CacheHeaderFilter filter, String name, String value) throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		if (name != null)
			config.addInitParameter(name, value);
		filter.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(new MockHttpServletRequest(), response, new MockFilterChain());
		return response;
	}

	@Test
	public void cacheHeaderFilterSetsTheSecondsOrNoCache() throws Exception {
		MockHttpServletResponse response = filter(new CacheHeaderFilter(), "expireSeconds", "3600");
		assertEquals("max-age=3600", response.getHeader("Cache-Control"));
		// Expires should be about an hour ahead; the ten-second window allows for time spent
		// between the filter call and this check.
		long expires = response.getDateHeader("Expires") - System.currentTimeMillis();
		assertTrue(expires > 3590000 && expires <= 3600000);
		// expires works as an alternative parameter name. No parameter, or a non-numeric value,
		// gives no-cache.
		assertEquals("max-age=50", filter(new CacheHeaderFilter(), "expires", "50").getHeader("Cache-Control"));
		assertTrue(filter(new CacheHeaderFilter(), null, null).getHeader("Cache-Control").contains("no-cache"));
		assertTrue(filter(new CacheHeaderFilter(), "expireSeconds", "soon").getHeader("Cache-Control").contains("no-cache"));
	}

	/** Counts requests per path, as a program's subclass does. */
	static class PathCountFilter extends BaseStatisticLogFilter {
		final List<String> refreshed = Collections.synchronizedList(new ArrayList<String>());

		protected ObjectCount logRequest(HttpRequestInfo requestInfo) {
			return addCount(requestInfo.getUrl());
		}

		protected void doRefresh(Object logInfo, int count) {
			refreshed.add(logInfo + "=" + count);
		}

		/**
		 * Every key starts from 100, so the click sum is 100 plus the key's hits so far.
		 */
		protected int getBaseCount(Object object, HttpRequestInfo requestInfo) {
			return 100;
		}
	}

	private MockHttpServletRequest hit(PathCountFilter filter, String path) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertTrue(chain.getRequest() == request);
		return request;
	}

	@Test
	public void statisticFilterRefreshesOnCountAndFlushesOnDestroy() throws Exception {
		PathCountFilter filter = new PathCountFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("refreshCount", "3");
		config.addInitParameter("needClickSum", "true");
		filter.init(config);
		hit(filter, "/a");
		hit(filter, "/b");
		// The second hit on /a gives 100 + 2 = 102, exposed as clickSum because needClickSum is
		// true.
		assertEquals(102, hit(filter, "/a").getAttribute("clickSum"));
		hit(filter, "/a");
		// The refresh triggered by the third /a hit is polled for up to five seconds.
		long until = System.currentTimeMillis() + 5000;
		while (filter.refreshed.isEmpty() && System.currentTimeMillis() < until)
			Thread.sleep(10);
		assertEquals(Collections.singletonList("/a=3"), filter.refreshed);
		// destroy is expected to flush only /b's single pending hit.
		filter.destroy();
		assertEquals("/b=1", filter.refreshed.get(1));
		assertEquals(2, filter.refreshed.size());

		PathCountFilter plain = new PathCountFilter();
		plain.init(new MockFilterConfig());
		// Without needClickSum no clickSum attribute is set.
		assertNull(hit(plain, "/c").getAttribute("clickSum"));
		plain.destroy();
	}
}
