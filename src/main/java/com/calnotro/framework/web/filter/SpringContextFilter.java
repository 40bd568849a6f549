/*
 * A servlet filter that stores the root Spring WebApplicationContext in SpringWebContext's static
 * holder at init and clears it at destroy. Requests pass straight through the filter unchanged.
 */
package com.calnotro.framework.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Hands the root Spring context to SpringWebContext when the filter starts.
 */
public class SpringContextFilter implements Filter {
	private static Logger log = Logger.getLogger(SpringContextFilter.class);

	public void init(FilterConfig config) throws ServletException {
		// The lookup gives null when no root context has been started, and SpringWebContext then
		// answers null for the context and for every bean.
		SpringWebContext.setSpringContext(WebApplicationContextUtils.getWebApplicationContext(config.getServletContext()));
		log.debug("SpringContextFilter inited");
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		chain.doFilter(request, response);
	}

	public void destroy() {
		// Cleared so that code running after shutdown sees no context rather than a closed one.
		SpringWebContext.setSpringContext(null);
	}
}
