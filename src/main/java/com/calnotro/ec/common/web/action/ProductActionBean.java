package com.calnotro.ec.common.web.action;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.model.Product;
import com.calnotro.framework.exception.BusinessRuntimeException;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

/**
 * A product's page, by entry id (cid) or part number.
 */
@UrlBinding("/Product.action")
public class ProductActionBean extends PageActionBean {

	public Resolution view() throws Exception {
		String cid = getParameter("cid");
		Product product = cid != null ? getSearchService().search(cid) : getSearchService().searchBySku(getParameter("partNumber"));
		if (product == null)
			throw new BusinessRuntimeException("product.notFound", "no such product: " + (cid != null ? cid : getParameter("partNumber")));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("product", product);
		data.put("typeId", getParameter("typeId") != null ? getParameter("typeId") : "");
		data.put("pageType", getParameter("pageType") != null ? getParameter("pageType") : "");
		return page(Constants.CACHE_TYPE.TEMPLATE_PRODUCT_PAGE, data);
	}
}
