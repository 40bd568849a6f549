/*
 * Runs an interactive console loop that reads one line at a time, turns it into search settings
 * and prints one page of hits from SectProductSearcher with the time taken; entering 88 ends the
 * loop.
 */
package com.calnotro.ec.search.spsort;

import com.calnotro.framework.util.PageList;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@SuppressWarnings("all")
public class SectProductClient {
	String query = null;
	String order = null;
	String condition = null;
	int pageSize = 16;
	int page = 1;
	int version = 1;

	public static void main(String[] args) {
		String sysEncoding = ((File.separatorChar == '\\') ? "GBK" : "UTF-8");
		String fileEncoding = System.getProperty("file.encoding"); 
		SectProductClient client = new SectProductClient();
		long cur = 0l;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, fileEncoding));
			while (true) {
				System.out.println("please input 88 to exit, or input query condition, for example: status:1&sku:23423232&order=priority desc&pageSize=16&page=1\n");
				String input = in.readLine();
				// The line is turned into bytes with sysEncoding (GBK where the path separator is
				// a backslash, else UTF-8) and decoded again with the JVM file encoding; at end of
				// input readLine gives null and the loop ends through the catch below.
				input = new String(input.getBytes(sysEncoding), fileEncoding);

				if ("88".equals(input)) {
					break;
				}
				client.parseArgs(input.split("&"));
				cur = System.currentTimeMillis();
				if (client.query != null && client.query.length() > 0) {
					PageList<SectProduct> lists = null;
					SectProductSearcher searcher = SectProductSearcher.getInstance();
					
					lists = searcher.search(client.query, client.order, client.pageSize, client.page);
					
					System.out.println("search index use time:" + (System.currentTimeMillis() - cur));
					for (Object product : lists) {
						System.out.println(product);
					}
					System.out.println("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the settings, then reads each & segment: key=value sets order, pageSize or page (c
	 * sets condition, which is not reset), and any segment without = becomes the query, so the
	 * last one wins; the prompt's example ends with query sku:23423232.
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
}
