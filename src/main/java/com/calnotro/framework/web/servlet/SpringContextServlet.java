/*
 * Keeps the web application's Spring context in a static field so other code can reach it through
 * getSpringContext. It answers GET requests with the class name of the dataSource bean, or with a
 * message when that bean is missing. The field is filled in init and cleared in destroy, so
 * outside that span getSpringContext returns null.
 */
package com.calnotro.framework.web.servlet;

import com.calnotro.framework.web.filter.SpringContextFilter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextServlet extends HttpServlet {
	private static final long serialVersionUID = 6143249224331707839L;
	private static Logger log = Logger.getLogger(SpringContextFilter.class);

	/**
	 * Static, so it is shared by all instances and callers, and the first init to run fills it.
	 */
	private static WebApplicationContext springContext = null;

	@Override
	public void destroy() {
		super.destroy();
		springContext = null;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		PrintWriter out = response.getWriter();
		try {
			out.print(getSpringContext().getBean("dataSource").getClass()
					.getName());
		} catch (BeansException e) {
			// Only BeansException is caught here, for example when no bean named dataSource
			// exists.
			out.print("no bean: dataSource");
			e.printStackTrace();
		}
	}

	@Override
	public void init() throws ServletException {
		if (springContext == null) {
			// Throws IllegalStateException when no root web application context is registered in
			// the servlet context, which makes init fail.
			springContext = WebApplicationContextUtils
					.getRequiredWebApplicationContext(getServletContext());
		}
		log.debug("SpringContextServlet inited");
	}

	public static WebApplicationContext getSpringContext() {
		if (springContext == null) {
			// Logs the error but still returns null, so callers must check the result.
			log.error("SpringContextServlet not inited");
		}
		return springContext;
	}
}
