/*
 * Spring MVC exception resolver that renders a handler exception into one configured view,
 * exposing the exception as "exception" and a readable text as "errorMessage". For the
 * application's base exceptions, the text is looked up in the web application context's messages
 * by error code, arguments and request locale. Otherwise, or when the lookup yields nothing, it
 * falls back to the exception's localized message and then to its toString. The order value ranks
 * it among other resolvers.
 */
package com.calnotro.framework.exception.handler;

import com.calnotro.framework.base.exception.BaseAppException;
import com.calnotro.framework.base.exception.BaseAppRuntimeException;
import com.calnotro.framework.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.NoSuchMessageException;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class BaseAppExceptionHandler implements HandlerExceptionResolver, Ordered {
	private int order;
	private String exceptionView = null;

    private Logger log = Logger.getLogger(getClass());

	public ModelAndView resolveException(HttpServletRequest request,HttpServletResponse response, Object handler, Exception e) {

		// With no view configured it returns null, so Spring moves on to the next resolver.
		if (StringUtil.isEmpty(exceptionView))
			return null;

		ApplicationContext acx = (ApplicationContext)request.getAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		String message = null;
		ModelAndView mv = new ModelAndView(exceptionView, "exception", e);

		if (e instanceof BaseAppException){
			BaseAppException ex = (BaseAppException) e;
			try{
				message = acx.getMessage(ex.getErrorCode(), ex.getArgs(), request.getLocale());
			}catch(NoSuchMessageException e1){
                log.warn("in message file no key: " + ex.getErrorCode());
            }
		}else if (e instanceof BaseAppRuntimeException){
			BaseAppRuntimeException ex = (BaseAppRuntimeException)e;
			try{
				message = acx.getMessage(ex.getErrorCode(), ex.getArgs(), request.getLocale());
			}catch(NoSuchMessageException e1){
			    log.warn("in message file no key: " + ex.getErrorCode());
            }
		}

		// Covers a failed lookup as well as non-application exceptions. Throwable's toString
		// always includes at least the class name.
		if (StringUtil.isEmpty(message)){
			message = e.getLocalizedMessage();
			if (StringUtil.isEmpty(message))
				message = e.toString();
		}

		mv.addObject("errorMessage", message);
		return mv;
	}

	/**
	 * getter method
	 *
	 * @see order
	 * @return Returns the order.
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * setter method
	 *
	 * @see order
	 * @param order The order to set.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * @return the exceptionView
	 */
	public String getExceptionView() {
		return exceptionView;
	}

	/**
	 * @param exceptionView the exceptionView to set
	 */
	public void setExceptionView(String exceptionView) {
		this.exceptionView = exceptionView;
	}

}
