/*
 * Renders the index page. view asks the shared search service for the top sellers and passes them
 * to the index template through PageActionBean.page.
 */
package com.calnotro.ec.common.web.action;

import com.calnotro.ec.common.config.Constants;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

/**
 * index.shtml: the INDEX page with the top sellers.
 */
@UrlBinding("/Index.action")
public class IndexActionBean extends PageActionBean {

	public Resolution view() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		// The empty filter map leaves the whole catalog in play. It is ranked by sale, then funs,
		// both descending, and only the first DEFAULT_TOPSALE_NUM are kept.
		data.put("products", getSearchService().search(new HashMap<String, String>(), "sale desc,funs desc", Constants.DEFAULT_TOPSALE_NUM));
		return page(Constants.CACHE_TYPE.TEMPLATE_INDEX_PAGE, data);
	}
}
