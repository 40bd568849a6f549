/*
 * Interactive console tool with three modes, chosen per input line. A q value without ':' is
 * treated as an entry id, and the product is printed as a hand-built JSON record. A c value is
 * sent to searchCondition and the resulting Condition is printed. Anything else runs an index
 * search: version 1 uses IndexSearcher and any other v uses IndexSearcherV2. parseArgs refills the
 * fields before each line is handled.
 */
package com.calnotro.ec.search;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.model.Condition;
import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.IndexSearcher;
import com.calnotro.ec.search.searcher.IndexSearcherV2;
import com.calnotro.ec.search.service.ProductSearchService;
import com.calnotro.ec.search.service.impl.ProductSearchServiceImpl;
import com.calnotro.framework.util.PageList;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class SearchClient1 {
	private static ProductSearchService service = new ProductSearchServiceImpl();
	String query = null;
	String order = null;
	String condition = null;
	int pageSize = 16;
	int page = 1;
	int version = 1;

	public static void main(String[] args) {
		String sysEncoding = File.separatorChar == '\\' ? "GBK" : "UTF-8";
		String fileEncoding = System.getProperty("file.encoding");
		SearchClient1 client = new SearchClient1();
		long cur = 0;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, fileEncoding));
			while (true) {
				System.out.println("please input 88 to exit, or input query condition, for example: q=name:ochirly&order=price desc&pageSize=16&page=1&v=1\n");
				String input = in.readLine();
				input = new String(input.getBytes(sysEncoding), fileEncoding);
				if ("88".equals(input)) {
					return;
				}
				client.parseArgs(input.split("&"));
				cur = System.currentTimeMillis();
				// This branch takes priority over c, so a line with both an id query and a
				// condition prints only the product, and prints nothing if search returns null.
				if (client.query != null && client.query.indexOf(":") == -1) {
					Product product = service.search(client.query);
					if (product != null) {
						StringBuffer sb = new StringBuffer();
						sb.append("{\"viewTaskName\":\"JsonObjectConvertor\",\"message\":{\"errorCode\":\"\",\"message\":\"\",\"status\":\"OK\"},\"catalogId\":[\"");
						sb.append(Constants.CATALOG_ID);
						sb.append("\"],\"catentryId\":[\"");
						sb.append(client.query);
						sb.append("\"],\"productInfo\":{\"availability\":\"");
						// availability is True only when inventory is positive.
						if (product.getInventory() > 0) {
							sb.append("True");
						} else {
							sb.append("False");
						}
						sb.append("\",\"exchangePoint\":\"");
						// A positive point price fills exchangePoint with its integer part and
						// sets isPointProduct to True; otherwise both are left empty.
						if (product.getPointPrice() > 0) {
							sb.append((int) product.getPointPrice());
							sb.append("\",\"isPointProduct\":\"True\",\"listprice\":\"");
						} else {
							sb.append("\",\"isPointProduct\":\"\",\"listprice\":\"");
						}
						sb.append(product.getListPrice());
						// A literal 0 follows the price text, so a price printed as 199.0 appears
						// as 199.00; offerPrice is handled the same way.
						sb.append("0\",\"loyaltyPoint\":\"");
						// loyaltyPoint is the offer price truncated toward zero.
						sb.append((int) product.getPrice());
						sb.append("\",\"offerPrice\":\"");
						sb.append(product.getPrice());
						sb.append("0\",\"itemInventorys\":[");
						// Puts a comma between size entries but not before the first one.
						boolean first = true;
						for (Product item : product.getSizes()) {
							if (first) {
								first = false;
							} else {
								sb.append(",");
							}
							sb.append("{\"catEntryId\":\"");
							sb.append(item.getEntryId());
							sb.append("\",\"quantity\":\"");
							sb.append(item.getInventory());
							sb.append("\",\"size\":\"");
							sb.append(getSize(item.getSizeStr()));
							sb.append("\"}");
						}
						sb.append("]}}");
						System.out.println(sb.toString());
					}
				} else if (client.condition != null) {
					ProductSearchServiceImpl s = new ProductSearchServiceImpl();
					Condition c = s.searchCondition(client.condition);
					System.out.println(c);
				} else {
					PageList<Product> lists = null;
					if (client.version == 1) {
						IndexSearcher indexSearcher = IndexSearcher.getInstance();
						// Queries containing saleCate: pass false as the last argument to
						// IndexSearcher.search; all others pass true. The query is null here when
						// the line had no q.
						if (client.query != null && client.query.indexOf("saleCate:") != -1) {
							lists = indexSearcher.search(client.query, client.order, client.pageSize, client.page, false);
						} else {
							lists = indexSearcher.search(client.query, client.order, client.pageSize, client.page, true);
						}
					} else {
						IndexSearcherV2 indexSearcher = IndexSearcherV2.getInstance();
						lists = indexSearcher.search(client.query, client.order, client.pageSize, client.page);
					}
					System.out.println("search index use time:" + (System.currentTimeMillis() - cur));
					System.out.println(lists);
					System.out.println("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only pieces that split into exactly two parts count, so 'q=' (its trailing empty part is
	 * dropped) and 'a=b=c' are ignored, as are unknown keys. A non-numeric pageSize, page or v
	 * throws and ends main through the outer catch.
	 */
	private void parseArgs(String[] args) {
		query = null;
		condition = null;
		order = null;
		pageSize = 16;
		page = 1;
		version = 1;
		for (String arg : args) {
			String[] kv = arg.split("=");
			if (kv.length == 2) {
				if (kv[0].trim().equals("q")) {
					query = kv[1];
				} else if (kv[0].trim().equals("c")) {
					condition = kv[1];
				} else if (kv[0].trim().equals("order")) {
					order = kv[1];
				} else if (kv[0].trim().equals("pageSize")) {
					pageSize = Integer.parseInt(kv[1]);
				} else if (kv[0].trim().equals("page")) {
					page = Integer.parseInt(kv[1]);
				} else if (kv[0].trim().equals("v")) {
					version = Integer.parseInt(kv[1]);
				}
			}
		}
	}

	private String removeChar(String str) {
		if (str.startsWith("'")) {
			str = str.substring(1);
		}
		if (str.endsWith("'")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Maps size codes 1 to 5 to XS, S, M, L and XL. Any other code, such as 6, is returned
	 * unchanged, and a null code throws.
	 */
	private static String getSize(String sizeNum) {
		if (sizeNum.equals("1")) {
			return "XS";
		} else if (sizeNum.equals("2")) {
			return "S";
		} else if (sizeNum.equals("3")) {
			return "M";
		} else if (sizeNum.equals("4")) {
			return "L";
		} else if (sizeNum.equals("5")) {
			return "XL";
		} else {
			return sizeNum;
		}

	}
}
