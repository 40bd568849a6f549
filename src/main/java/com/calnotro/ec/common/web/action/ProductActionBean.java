/*
 * Product page action. view looks the product up by cid, or by partNumber when no cid is sent, and
 * raises a business error when nothing is found. Otherwise it renders the product template with
 * the product and two pass-through parameters.
 */
package com.calnotro.ec.common.web.action;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.model.Product;
import com.calnotro.framework.exception.BusinessRuntimeException;
import com.calnotro.framework.web.HttpRequestInfo;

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
		HttpRequestInfo info = getRequestInfo();
		String cid = info.getParameter("cid", null);
		String partNumber = info.getParameter("partNumber", null);
		// cid wins when both parameters are sent. With neither, searchBySku is called with null.
		Product product = cid != null ? getSearchService().search(cid) : getSearchService().searchBySku(partNumber);
		if (product == null)
			throw new BusinessRuntimeException("product.notFound", "no such product: " + (cid != null ? cid : partNumber));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("product", product);
		// typeId and pageType default to "", so the template always receives a string for each.
		data.put("typeId", info.getParameter("typeId", ""));
		data.put("pageType", info.getParameter("pageType", ""));
		return page(Constants.CACHE_TYPE.TEMPLATE_PRODUCT_PAGE, data);
	}
}
