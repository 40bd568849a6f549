/*
 * Product list action. view turns the request parameters into a filter map and searches one page
 * with the shared search service. It then either returns the products and page turn as JSON, or
 * adds the filter options and renders the list template. CatalogActionBean reuses it under its own
 * URL.
 */
package com.calnotro.ec.common.web.action;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.model.Product;
import com.calnotro.framework.util.JsonEncoder;
import com.calnotro.framework.util.PageList;
import com.calnotro.framework.web.HttpRequestInfo;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

/**
 * The product list: the parameters ShtmlFilter forwards, searched through the V2 search service;
 * the LIST page, or the page as JSON with json=1.
 */
@UrlBinding("/Search.action")
public class SearchActionBean extends PageActionBean {
	/** request parameter, search key */
	private static final String[][] KEYS = { { "name", "name" }, { "firstMonth", "firstMonth" }, { "ecsid", "cate" },
			{ "mainKeywords", "mainKeywords" }, { "typeId", "typeId" }, { "beginPrice", "beginPrice" }, { "size", "size" },
			{ "firstDate", "firstDate" }, { "inventory", "maxInventory" }, { "color", "color" }, { "brand", "brand" },
			{ "interpose", "interpose" } };

	public Resolution view() throws Exception {
		HttpRequestInfo info = getRequestInfo();
		Map<String, String> map = new HashMap<String, String>();
		// Each pair maps a request name to a search key, and absent parameters are left out, so
		// only the filters actually sent narrow the search. For example ecsid=12 becomes cate=12,
		// and inventory becomes maxInventory.
		for (String[] key : KEYS) {
			if (info.getParameter(key[0], null) != null)
				map.put(key[1], info.getParameter(key[0], null));
		}
		// Paging falls back to the configured defaults when a parameter is missing. A value that
		// is not an integer throws NumberFormatException from parseInt.
		int pageIndex = Integer.parseInt(info.getParameter("pageIndex", String.valueOf(Constants.DEFAULT_PAGE_INDEX)));
		int pageSize = Integer.parseInt(info.getParameter("pageSize", String.valueOf(Constants.DEFAULT_PAGE_SIZE)));
		String orderBy = info.getParameter("orderBy", Constants.SECT_DEFAULT_ORDERBY);
		// The SECT_NO_ORDERBY value asks for no ordering and is passed on as a null orderBy.
		if (Constants.SECT_NO_ORDERBY.equals(orderBy))
			orderBy = null;

		PageList<Product> products = getSearchService().search(map, orderBy, pageSize, pageIndex);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("products", products);
		data.put("pageTurn", products.getPageTurn());
		// The JSON reply returns here, before the filter options, path and defaultBrand are added.
		if ("1".equals(info.getParameter("json", null)))
			return genJsResolution(JsonEncoder.encode(data));
		// searchCondition gets the same filter map as the search, so the offered options come from
		// the same filters.
		data.put("condition", getSearchService().searchCondition(map));
		data.put("path", info.getParameter("path", ""));
		data.put("defaultBrand", info.getParameter("defaultBrand", ""));
		return page(Constants.CACHE_TYPE.TEMPLATE_LIST_PAGE, data);
	}
}
