/*
 * Interactive console search in which the query is a map from field to value rather than a single
 * string. Each line is split on '&': field:value pieces fill the map, and key=value pieces set
 * ordering and paging. IndexSearcherV2 then runs the search if at least one field was given. A
 * single hit is fetched again by entry id and printed in full.
 */
package com.calnotro.ec.search;

import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.IndexSearcherV2;
import com.calnotro.framework.util.PageList;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SearchClientV2 {
	Map<String, String> query = new HashMap<String, String>();
	String order = null;
	String condition = null;
	int pageSize = 16;
	int page = 1;
	int version = 1;

	public static void main(String[] args) {
		String sysEncoding = File.separatorChar == '\\' ? "GBK" : "UTF-8";
		String fileEncoding = System.getProperty("file.encoding");
		SearchClientV2 client = new SearchClientV2();
		long cur = 0;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, fileEncoding));
			while (true) {
				System.out.println("please input 88 to exit, or input query condition, for example: name:ochirly&partNumber:23423232&order=price desc&pageSize=16&page=1\n");
				String input = in.readLine();
				input = new String(input.getBytes(sysEncoding), fileEncoding);
				if ("88".equals(input)) {
					return;
				}
				client.parseArgs(input.split("&"));
				cur = System.currentTimeMillis();
				// A line with only options, such as 'order=price desc', leaves the map empty and
				// runs no search.
				if (client.query.size() > 0) {
					PageList<Product> lists = null;
					IndexSearcherV2 indexSearcher = IndexSearcherV2.getInstance();
					lists = indexSearcher.search(client.query, client.order, client.pageSize, client.page);
					System.out.println("search index use time:" + (System.currentTimeMillis() - cur));
					if (lists != null && lists.size() == 1) {
						Product p = indexSearcher.search(lists.get(0).getEntryId());
						System.out.println(p);
					} else {
						System.out.println(lists);
					}
					System.out.println("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseArgs(String[] args) {
		// The map is reused across lines, so it is cleared first.
		query.clear();
		order = null;
		pageSize = 16;
		page = 1;
		version = 1;
		for (String arg : args) {
			// '=' is tested before ':', so a piece containing both is read as an option.
			if (arg.indexOf("=") != -1) {
				String[] kv = arg.split("=");
				if (kv[0].trim().equals("c")) {
					condition = kv[1];
				} else if (kv[0].trim().equals("order")) {
					order = kv[1];
				} else if (kv[0].trim().equals("pageSize")) {
					pageSize = Integer.parseInt(kv[1]);
				} else if (kv[0].trim().equals("page")) {
					page = Integer.parseInt(kv[1]);
				}
			} else if (arg.indexOf(":") != -1) {
				// Only the first two parts are kept, so 'time:10:30' stores time as 10. A repeated
				// field keeps its last value, and a piece like 'name:' has no second part and
				// throws.
				String[] kv = arg.split(":");
				query.put(kv[0], kv[1]);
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
