/*
 * Base class for the page actions. Subclasses fetch data through getSearchService, read parameters
 * through getRequestInfo, and finish with page. page loads a FreeMarker template from the
 * classpath, adds the Display helper, merges in their data and wraps the resulting text as the
 * response.
 */
package com.calnotro.ec.common.web.action;

import com.calnotro.ec.common.util.PageDisplayUtil;
import com.calnotro.ec.common.util.PageGenerator;
import com.calnotro.ec.search.service.ProductSearchServiceV2;
import com.calnotro.framework.web.HttpRequestInfo;

import freemarker.ext.beans.BeansWrapper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.sourceforge.stripes.action.Resolution;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The shop's pages: the search service from the root Spring context, and the page templates
 * (templates/&lt;name&gt;.ftl on the classpath) rendered with PageGenerator.
 */
public abstract class PageActionBean extends StripesActionBean {

	/**
	 * The service is looked up by bean name from the web application context on every call.
	 * getRequiredWebApplicationContext throws if no context is registered for the servlet context.
	 */
	protected ProductSearchServiceV2 getSearchService() {
		return (ProductSearchServiceV2) WebApplicationContextUtils.getRequiredWebApplicationContext(
				context.getServletContext()).getBean("productSearchServiceV2");
	}

	/** The request's parameters, a blank one taken as absent. */
	protected HttpRequestInfo getRequestInfo() {
		return new HttpRequestInfo(context.getRequest());
	}

	protected Resolution page(String templateName, Map<String, Object> data) throws Exception {
		// A template name maps to templates/<name>.ftl, and the whole file is read as UTF-8 text
		// before merging.
		InputStream in = getClass().getClassLoader().getResourceAsStream("templates/" + templateName + ".ftl");
		String template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		PageGenerator generator = new PageGenerator();
		Map<String, Object> root = generator.getContentMap();
		// Display exposes the static members of PageDisplayUtil to the template through the
		// default BeansWrapper.
		root.put("Display", BeansWrapper.getDefaultInstance().getStaticModels().get(PageDisplayUtil.class.getName()));
		// The data is copied in after Display, so a data entry keyed Display would replace the
		// helper.
		root.putAll(data);
		return genResolution(generator.mergeByTemplate(template, root));
	}
}
