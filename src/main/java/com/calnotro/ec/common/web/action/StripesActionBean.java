/*
 * Base class for Stripes action beans. Stripes passes the request context in through setContext,
 * which casts it to AppActionBeanContext and stores it in the public context field. Each subclass
 * supplies view as its default handler. The two gen methods wrap an already-built string in a
 * Resolution that writes it to the response as UTF-8; the second also marks the content as
 * JavaScript.
 */
package com.calnotro.ec.common.web.action;

import com.calnotro.ec.common.context.AppActionBeanContext;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;

import org.apache.log4j.Logger;

public abstract class StripesActionBean implements ActionBean {
	protected final Logger log = Logger.getLogger(getClass());
	public AppActionBeanContext context;

	public ActionBeanContext getContext() {
		return context;
	}

	public void setContext(ActionBeanContext context) {
		// Throws ClassCastException if Stripes is configured with any other context class.
		this.context = (AppActionBeanContext) context;
	}

	@DefaultHandler
	public abstract Resolution view() throws Exception;

	public Resolution genResolution(final String pageContent) {
		return new Resolution() {
			public void execute(HttpServletRequest req, HttpServletResponse res) throws Exception {
				// The encoding is set before getWriter because the servlet API ignores it once the
				// writer has been obtained.
				res.setCharacterEncoding("UTF-8");
				Writer out = res.getWriter();
				out.write(pageContent);
				out.flush();
			}
		};
	}

	public Resolution genJsResolution(final String pageContent) {
		return new Resolution() {
			public void execute(HttpServletRequest req, HttpServletResponse res) throws Exception {
				res.setCharacterEncoding("UTF-8");
				res.setContentType("text/javascript");
				Writer out = res.getWriter();
				out.write(pageContent);
				out.flush();
			}
		};
	}

}
