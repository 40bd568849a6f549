/*
 * Stripes exception handler that stores the thrown exception and a message on the request, then
 * forwards to a shared error JSP.
 */
package com.calnotro.ec.common.exception;

import com.calnotro.framework.base.exception.BaseAppException;
import com.calnotro.framework.base.exception.BaseAppRuntimeException;
import com.calnotro.framework.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.exception.ExceptionHandler;

import org.apache.log4j.Logger;
import org.springframework.context.NoSuchMessageException;

public class StripesBaseExceptionHandler implements ExceptionHandler{
	
	protected final Logger log = Logger.getLogger(this.getClass());

	@Override
	public void init(Configuration configuration) throws Exception {
	}

	@Override
	public void handle(Throwable throwable, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String msg = null;
		// For the framework's two application exception types, a NoSuchMessageException raised
		// while reading the error code is caught and logged as a warning.
		if(throwable instanceof BaseAppException){
			BaseAppException baseAppException = (BaseAppException)throwable;
			try {
				msg = baseAppException.getErrorCode();
			} catch(NoSuchMessageException nsme) {
				log.warn("in message file no key: "+baseAppException.getErrorCode());
			}
		} else if(throwable instanceof BaseAppRuntimeException){
			BaseAppRuntimeException baseAppRuntimeException = (BaseAppRuntimeException)throwable;
			try {
				msg = baseAppRuntimeException.getErrorCode();
			} catch(NoSuchMessageException nsme){
				log.warn("in message file no key: "+baseAppRuntimeException.getErrorCode());
			}
		}
		// The forwarded message comes from getLocalizedMessage, falling back to getMessage when
		// that is empty; both can still be null.
		msg = throwable.getLocalizedMessage();
		if(StringUtil.isEmpty(msg)) msg = throwable.getMessage();
		
		request.setAttribute("exception", throwable);
		request.setAttribute("errorMessage", msg);
		
		// Forwarding rather than redirecting keeps the request attributes set above available to
		// the error page.
		request.getRequestDispatcher("/common/baseAppExceptionPage.jsp").forward(request, response);
		
	}

}
