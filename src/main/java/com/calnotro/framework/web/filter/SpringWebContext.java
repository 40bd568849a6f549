package com.calnotro.framework.web.filter;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;

/**
 * Holds the root Spring context of the web application, which SpringContextFilter hands in.
 */
public class SpringWebContext {
	protected static final Logger log = Logger.getLogger(SpringWebContext.class);

	private static WebApplicationContext springContext = null;

	/**
	 * Package-private, so only code in this package sets the context; each call replaces it for
	 * every later caller.
	 */
	static void setSpringContext(WebApplicationContext context) {
		springContext = context;
	}

	/**
	 * The root context, or null outside a web application.
	 */
	public static WebApplicationContext getSpringContext() {
		return springContext;
	}

	/**
	 * The bean, or null when there is no context or no such bean.
	 */
	public static Object getSpringBean(String name) {
		// Checking containsBean first turns a missing name into null without going through
		// getBean's exception.
		if (springContext == null || name == null || !springContext.containsBean(name))
			return null;
		try {
			return springContext.getBean(name);
		} catch (Exception e) {
			log.warn("can not get bean " + name + ": " + e);
			return null;
		}
	}
}
