/*
 * Interactive console search. Each input line is re-encoded, split on '&' and parsed into the
 * instance fields, then passed to the IndexSearcher singleton with the order, page size and page.
 * The elapsed time is printed. A result of exactly one product is fetched again by its entry id so
 * its full record is shown; any other result prints as a list. Typing 88 exits.
 */
package com.calnotro.ec.search;

import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.IndexSearcher;
import com.calnotro.ec.search.service.ProductSearchService;
import com.calnotro.ec.search.service.impl.ProductSearchServiceImpl;
import com.calnotro.framework.util.PageList;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class SearchClient {
	private static ProductSearchService service = new ProductSearchServiceImpl();
	String query = null;
	String order = null;
	String condition = null;
	int pageSize = 16;
	int page = 1;
	int version = 1;

	public static void main(String[] args) {
		// GBK is assumed when the path separator is a backslash, that is, on Windows.
		String sysEncoding = File.separatorChar == '\\' ? "GBK" : "UTF-8";
		String fileEncoding = System.getProperty("file.encoding");
		SearchClient client = new SearchClient();
		long cur = 0;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, fileEncoding));
			while (true) {
				System.out.println("please input 88 to exit, or input query condition, for example: name:ochirly&partNumber:23423232&order=price desc&pageSize=16&page=1\n");
				String input = in.readLine();
				// Encodes the line with the platform encoding and decodes it with file.encoding,
				// so when the two match the text is unchanged. At end of input readLine returns
				// null, this call throws, and the outer catch ends main.
				input = new String(input.getBytes(sysEncoding), fileEncoding);
				if ("88".equals(input)) {
					return;
				}
				client.parseArgs(input.split("&"));
				cur = System.currentTimeMillis();
				if (client.query != null && client.query.length() > 0) {
					PageList<Product> lists = null;
					IndexSearcher indexSearcher = IndexSearcher.getInstance();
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

	/**
	 * Resets the fields for every line. Pieces containing '=' set options by key; any other piece
	 * becomes the query, with the last one winning. For example,
	 * 'name:ochirly&partNumber:23423232&order=price desc' searches 'partNumber:23423232' ordered
	 * by 'price desc'. A piece ending in '=' or a non-numeric page value throws.
	 */
	private void parseArgs(String[] args) {
		query = null;
		order = null;
		pageSize = 16;
		page = 1;
		version = 1;
		for (String arg : args) {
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
			} else {
				query = arg;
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
