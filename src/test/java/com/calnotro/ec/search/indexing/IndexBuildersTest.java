/*
 * Drives the catalog index builders end to end and opens the resulting Lucene folders read-only to
 * compare stored fields and query hit counts. A recording HTTP server takes the place of the CDN
 * address for the whole class. Builds run both in-process and in a child JVM. The static helpers
 * delete and documents are shared with the other search tests. The build test is a sequence whose
 * order matters: a first build, a second that moves the previous live index aside, then two builds
 * made to fail, after each of which the live folder must still hold the same three documents.
 */
package com.calnotro.ec.search.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.spsort.SectProductIndexTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.util.Version;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * The catalog index builders against the H2 stand-in of the catalog database and the sample
 * MariaDB that test.sh loads; the CDN requests go to a recording server on the configured address.
 */
public class IndexBuildersTest {
	/**
	 * Started once per class in startCdn and stopped in stopCdn, so every test of the class can
	 * reach it.
	 */
	static HttpServer cdn;
	/**
	 * Synchronized because the handler adds from the server's dispatcher thread while the test
	 * thread reads. Each entry is the method, URI and body joined by spaces.
	 */
	static final List<String> cdnRequests = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startCdn() throws Exception {
		// A fixed port, because the builders post to the address in their configuration.
		cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 8099), 0);
		cdn.createContext("/", exchange -> {
			cdnRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "ok".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			// Closing the exchange ends the response, so the builder gets "ok" with status 200.
			exchange.close();
		});
		cdn.start();
	}

	@AfterClass
	public static void stopCdn() {
		cdn.stop(0);
	}

	/**
	 * Removes a file or folder tree depth first. listFiles is null for a plain or absent file, so
	 * a missing path is left as is, and the boolean from delete is not checked.
	 */
	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** The stored documents of an index folder, by catentryId. */
	public static Map<String, Document> documents(File dir) throws Exception {
		Map<String, Document> docs = new HashMap<String, Document>();
		IndexReader reader = IndexReader.open(new NIOFSDirectory(dir), true);
		// maxDoc counts deleted slots too, so isDeleted skips them. If a catentryId is seen twice,
		// the later document wins.
		for (int i = 0; i < reader.maxDoc(); i++)
			if (!reader.isDeleted(i))
				docs.put(reader.document(i).get("catentryId"), reader.document(i));
		reader.close();
		return docs;
	}

	static int hits(File dir, String query) throws Exception {
		IndexSearcher searcher = new IndexSearcher(IndexReader.open(new NIOFSDirectory(dir), true));
		// Terms with no field name go to "name". totalHits counts every match even though at most
		// 100 are collected.
		int n = searcher.search(new QueryParser(Version.LUCENE_30, "name", new IKAnalyzer()).parse(query), 100).totalHits;
		searcher.close();
		return n;
	}

	@Test
	public void buildSearchIndexWritesTheCatalogAndSwapsOnTheNextRun() throws Exception {
		File store = new File(Constants.INDEXING_PATH, "10101");
		delete(store);
		// The list is static, so a refresh from an earlier test would otherwise be counted.
		cdnRequests.clear();
		BuildSearchIndex builder = new BuildSearchIndex();
		builder.build();
		builder.refreshCDN();
		// refreshCDN sends exactly one form POST with the site root as dirs.
		assertEquals(Collections.singletonList("POST /refresh dirs=http://www.fashion-store.example/"), cdnRequests);

		File live = new File(store, "10001");
		Map<String, Document> docs = documents(live);
		assertEquals("products without sizes or bundles are left out", new java.util.HashSet<String>(java.util.Arrays.asList("1001", "1002", "1003")), docs.keySet());
		Document red = docs.get("1001");
		assertEquals("#12#1#", red.get("category"));
		assertEquals("#12#1#,#13#1#", docs.get("1002").get("category"));
		// Prices are zero-padded to a fixed width, so string order equals numeric order.
		assertEquals("00279.00", red.get("price"));
		assertEquals("00399.00", red.get("listPrice"));
		assertEquals("002990", red.get("pointPrice"));
		assertEquals("#2#3#4#", red.get("size"));
		assertEquals("#2#4#", red.get("sizeWithInventory"));
		// Each entry is size=entryId=stock. Size 3 has stock 0, so sizeWithInventory keeps only 2
		// and 4, and inventory is 5 + 3 = 8.
		assertEquals("2=5011=5,3=5012=0,4=5013=3", red.get("sizeAndEntryId"));
		assertEquals("000008", red.get("inventory"));
		assertEquals("4.5", red.get("point"));
		assertEquals("20120307", red.get("date"));
		assertEquals("#new#hot#sale#", red.get("tags"));
		assertEquals("1002=120301002", red.get("related"));
		assertEquals("000002", red.get("funs"));
		assertEquals("2", red.get("saleRate"));
		assertEquals("802#单品#1001#1 801#红蓝搭配#1001,1002#3", red.get("bundles"));
		assertEquals("#性别/女#品牌/ochirly#颜色/红色#类别/服装#大分类/连衣裙#", red.get("keywords"));
		// The analyzer splits "#12#1#,#13#1#" into separate ids, so 1002 matches both category 12
		// and category 13.
		assertEquals(2, hits(live, "category:#12#"));
		assertEquals(2, hits(live, "category:#13#"));
		assertEquals(2, hits(live, "catentryId:(1001 OR 1002)"));
		assertEquals(1, hits(live, "name:红色"));

		// A second build moves the live folder to a backup named 10001_ plus fourteen digits.
		// Exactly two entries means no staging folder is left behind.
		builder.build();
		String[] names = store.list();
		assertEquals(2, names.length);
		java.util.Arrays.sort(names);
		assertEquals("10001", names[0]);
		assertTrue(names[1], names[1].matches("10001_\\d{14}"));
		assertEquals(3, documents(live).size());

		// a build that cannot read the bundles, or write its new index, leaves the live one in place
		try (Connection con = SectProductIndexTest.mysql()) {
			// Renaming the bundle table makes the next build fail on its read. The finally renames
			// it back even if build throws, so later runs find the table.
			con.createStatement().executeUpdate("RENAME TABLE ISSU_BUNDLE TO ISSU_BUNDLE_AWAY");
			try {
				builder.build();
			} finally {
				con.createStatement().executeUpdate("RENAME TABLE ISSU_BUNDLE_AWAY TO ISSU_BUNDLE");
			}
		}
		// The failed build left no staging folder _10001.
		assertFalse(new File(store, "_10001").exists());
		assertEquals(3, documents(live).size());
		// Holding Lucene's write lock on the staging folder keeps the next build from opening its
		// writer there.
		Lock busy = new NIOFSDirectory(new File(store, "_10001")).makeLock(IndexWriter.WRITE_LOCK_NAME);
		assertTrue(busy.obtain());
		try {
			builder.build();
		} finally {
			busy.release();
		}
		// The prefix filter counts only the live folder and backups. The count is still two, so a
		// build that could not write its index made no new backup.
		assertEquals(2, store.list((dir, name) -> name.startsWith("10001")).length);
		assertEquals(3, documents(live).size());
	}

	@Test
	public void mainBuildsRefreshesTheCdnAndExitsZero() throws Exception {
		cdnRequests.clear();
		// The child JVM uses this JVM's java binary and class path, so its main runs with the same
		// configuration and reaches the same CDN server.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "--add-opens",
				"java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), BuildSearchIndex.class.getName())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
		assertEquals(Collections.singletonList("POST /refresh dirs=http://www.fashion-store.example/"), cdnRequests);
		// A Lucene commit writes segments.gen, so its presence shows the live folder holds a
		// committed index.
		assertTrue(new File(Constants.INDEXING_PATH, "10101/10001/segments.gen").exists());
	}

	@Test
	public void catentryDefaultsFeedLuceneFields() {
		Catentry c = new Catentry();
		// Text getters return empty strings and counters return "0" rather than null. Size,
		// related product and main keywords stay null until set.
		assertEquals("", c.getName());
		assertEquals("", c.getLongdescription());
		assertEquals("0", c.getPicNum());
		assertEquals("0", c.getFuns());
		assertNull(c.getSize());
		assertNull(c.getRelatedProduct());
		assertNull(c.getMainKeywords());
		// A null set on this text field reads back as "".
		c.setAuxdescription1(null);
		assertEquals("", c.getAuxdescription1());
		// getBundles hands out the list itself, so an add shows up in the next size.
		c.getBundles().add(new com.calnotro.ec.search.model.Bundle());
		assertEquals(1, c.getBundles().size());
	}
}
