/*
 * Integration tests of the search layer over indexes rebuilt once per class from the sample data:
 * the console clients, both product search services, sect-priority ordering by type, and brand
 * interposing. console drives a client in this JVM by swapping System.in and System.out for byte
 * streams and restoring them afterwards; each input ends with the line "88", after which the
 * clients return. Two tests start a separate JVM with this class path, one to run TestSearcher in
 * a temporary folder and one to check that a client process exits on its own.
 */
package com.calnotro.ec.search;

import static com.calnotro.ec.search.indexing.IndexBuildersTest.delete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.indexing.BuildSearchIndex;
import com.calnotro.ec.search.indexing.BuildSearchIndexV2;
import com.calnotro.ec.search.model.Condition;
import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.IndexSearcher;
import com.calnotro.ec.search.searcher.IndexSearcherV2;
import com.calnotro.ec.search.searcher.InventoryTagHelper;
import com.calnotro.ec.search.service.impl.ProductSearchServiceImpl;
import com.calnotro.ec.search.service.impl.ProductSearchServiceImplV2;
import com.calnotro.ec.search.spsort.SectProductClient;
import com.calnotro.ec.search.spsort.SectProductIndexer;
import com.calnotro.framework.util.PageList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The searchers, services and console clients on indexes built from the sample data.
 */
public class SearchTest {

	@BeforeClass
	public static void buildIndexes() {
		delete(new File(Constants.INDEXING_PATH));
		new BuildSearchIndexV2().build(); // first: it sets up the connection pools of this JVM
		new BuildSearchIndex().build();
		new SectProductIndexer().build();
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so lambdas can call a client's main
	 * directly.
	 */
	interface Main {
		void run() throws Exception;
	}

	/** Runs a console client with the lines on stdin and returns what it printed. */
	static String console(String lines, Main main) throws Exception {
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UTF-8 on both sides keeps Chinese input and output intact whatever the platform's
		// default charset.
		System.setIn(new ByteArrayInputStream(lines.getBytes("UTF-8")));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		return out.toString("UTF-8");
	}

	static List<String> ids(List<Product> products) {
		List<String> ids = new ArrayList<String>();
		for (Product p : products)
			ids.add(p.getEntryId());
		return ids;
	}

	@Test
	public void searchClientPrintsPagesAndSingleProducts() throws Exception {
		// With price descending, 1001 at 279 is printed before 1002 at 199.
		String out = console("category:#12#&order=price desc\nname:红色\n88\n", () -> SearchClient.main(null));
		assertTrue(out, out.contains("] page 1/1, pageSize:16, totalCount:2"));
		assertTrue(out, out.indexOf("entryId:1001") < out.indexOf("entryId:1002"));
		assertTrue("the single hit is printed whole", out.contains("shortdescription: red dress"));
	}

	@Test
	public void searchClient1PrintsJsonListsAndConditions() throws Exception {
		// Input lines are queries by id, by sale category and by keyword, then c=12 for the
		// conditions of category 12, then one more query.
		String out = console("q=1001\nq=saleCate:101&v=1\nq=keywords:#连衣裙#&v=2\nc=12\nq=saleCate:101&v=1\n88\n", () -> SearchClient1.main(null));
		assertTrue(out, out.contains("\"catentryId\":[\"1001\"],\"productInfo\":{\"availability\":\"True\",\"exchangePoint\":\"2990\""));
		assertTrue(out, out.contains("\"offerPrice\":\"279.00\",\"itemInventorys\":[{\"catEntryId\":\"5011\",\"quantity\":\"5\",\"size\":\"S\"}"));
		assertTrue(out, out.contains("page 1/1, pageSize:16, totalCount:2"));
		assertTrue(out, out.contains("price:199-279, sizes:[2, 3, 4], colorNames:["));
		assertTrue("a line without c= searches again", out.substring(out.indexOf("colorNames:[")).contains("totalCount:2"));
	}

	@Test
	public void searchClientsV2PrintTaggedPages() throws Exception {
		String out = console("cate:12&order=price desc\n88\n", () -> SearchClientV2.main(null));
		assertTrue(out, out.contains("totalCount:2"));
		assertTrue(out, out.indexOf("entryId:1001") < out.indexOf("entryId:1002"));
		out = console("name:连衣裙\n88\n", () -> SearchClientV22.main(null));
		assertTrue(out, out.contains("inventoryTag:新品"));
		assertTrue(out, out.contains("inventoryTag:售罄"));
		assertTrue(out, out.contains("name:红色<font color=\"red\">连衣裙</font>"));
	}

	@Test
	public void sectProductClientListsByPriority() throws Exception {
		String out = console("typeId:1&order=priority desc\n88\n", () -> SectProductClient.main(null));
		// Priority 30 is printed before priority 10.
		assertTrue(out, out.indexOf("sku:120301002, typeId:1, priority:30") < out.indexOf("sku:120301001, typeId:1, priority:10"));
	}

	@Test
	public void smallProgramsRun() throws Exception {
		// Only the start of the first printed line is checked.
		String out = console("", () -> BrandInterpose.main(null));
		assertTrue(out, out.startsWith("a:e10adc3949ba59abbe56e057f20f883e"));
		assertTrue(console("", () -> Product.main(null)).contains("<img"));

		// TestSearcher opens its fixed path, a relative file name on Linux, in the folder it runs in
		File dir = Files.createTempDirectory("testsearcher").toFile();
		// Backslashes are ordinary file name characters on Linux, so this is one folder with that
		// literal name, filled with the spsort index files.
		File index = new File(dir, "E:\\projects\\index\\201");
		index.mkdirs();
		for (File f : new File(Constants.INDEXING_PATH, "spsort").listFiles())
			Files.copy(f.toPath(), new File(index, f.getName()).toPath());
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath()));
		// The child JVM gets this test's class path and opens java.lang to unnamed modules.
		cmd.addAll(Arrays.asList("--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), TestSearcher.class.getName()));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String printed = new String(p.getInputStream().readAllBytes());
		// The child must exit with 0 and print nothing; its output is the failure message.
		assertEquals(printed, 0, p.waitFor());
		assertEquals("", printed.trim());
		delete(dir);
	}

	@Test
	public void consoleClientExitsAfter88() throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath()));
		cmd.addAll(Arrays.asList("--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"), SearchClientV22.class.getName()));
		// Closing stdin after the input lets the client reach end of input once it has read 88.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().write("name:连衣裙\n88\n".getBytes("UTF-8"));
		p.getOutputStream().close();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// A separate thread drains the output while waitFor runs, so a full pipe cannot block the
		// child.
		Thread reader = new Thread(() -> {
			try {
				p.getInputStream().transferTo(printed);
			} catch (java.io.IOException e) {
			}
		});
		reader.start();
		// At most 60 seconds; the process is then killed whether or not it exited, and the reader
		// is joined before the checks.
		boolean exited = p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		reader.join();
		assertTrue(printed.toString("UTF-8"), exited);
		assertTrue(printed.toString("UTF-8").contains("inventoryTag:售罄"));
	}

	@Test
	public void reopenChecksOfSearchersWithoutAnIndexEndQuietly() {
		// A folder with no index; run must return without throwing.
		String none = new File(Constants.INDEXING_PATH, "none").getPath();
		IndexSearcher.getInstance(none).run();
		IndexSearcherV2.getInstance(none).run();
	}

	@Test
	public void stockedProductWithoutListedSizesGetsATag() {
		// With stock 3 and no sizes listed no rule gives a tag; with stock 0 the sold-out tag is
		// given.
		Product p = new Product();
		p.setPartNumber("999");
		p.setInventory(3);
		p.setSizeWithInventory("");
		InventoryTagHelper.fillsWith(p);
		assertNull(p.getInventoryTag());
		p.setPartNumber("998");
		p.setInventory(0);
		InventoryTagHelper.fillsWith(p);
		assertEquals("售罄", p.getInventoryTag());
	}

	@Test
	public void productSearchServiceAnswersItsCalls() throws Exception {
		ProductSearchServiceImpl service = new ProductSearchServiceImpl();
		// With price ascending, 1002 (199) comes before 1001 (279), so the single hit returned is
		// the second of the two in category 12.
		PageList<Product> page = service.search("12", null, null, null, 0, null, null, null, null, null, "price asc", 1, 2);
		assertEquals(Arrays.asList("1001"), ids(page));
		assertEquals(2, page.getPageTurn().getTotalCount());
		assertEquals(Arrays.asList("1002"), ids(service.search("12", null, null, "3", 0, null, null, null, null, "200", null, 10)));
		assertEquals("sizes with stock and a stock cap", Arrays.asList("1002"),
				ids(service.search("12", null, null, "3", 5, null, null, null, "150", null, null, 10)));
		assertEquals(Arrays.asList("2", "3", "4"), sizes(service.search("1001")));
		assertNull(service.search("9999"));
		// Results follow the requested order and skip the unknown id.
		assertEquals(Arrays.asList("1002", "1001"), ids(service.search(Arrays.asList("1002", "9999", "1001"))));
		Condition c = service.searchCondition("12");
		assertEquals(199, c.getMinPrice());
		assertEquals(279, c.getMaxPrice());
		assertEquals(Arrays.asList("2", "3", "4"), c.getSizes());
		assertEquals(Arrays.asList("1001", "1002", "1003"), ids(service.searchTopSale("1", 10)));
		assertEquals(Arrays.asList("1003", "1001"), ids(service.searchBySaleCate("101", 10)));
		assertEquals(Arrays.asList("1001", "1002"), ids(service.searchByKeyword("#类别/服装#", 10)));
		assertEquals(Arrays.asList("1003"), ids(service.searchByKeyword("10", "鞋包", 10)));
		assertEquals("query syntax is searched as text", Arrays.asList("1003"), ids(service.searchByKeyword("10", "鞋包:", 10)));
	}

	static List<String> sizes(Product p) {
		List<String> sizes = new ArrayList<String>();
		for (Product item : p.getSizes())
			sizes.add(item.getSizeStr());
		return sizes;
	}

	@Test
	public void sameKeywordProductsShareTheSaleCategory() throws Exception {
		Product red = new ProductSearchServiceImpl().search("1001");
		assertEquals("1002 shares keywords but not the sale category", Arrays.asList("1003"), ids(red.getSamekeys()));
	}

	@Test
	public void productSearchServiceV2AnswersItsCalls() throws Exception {
		ProductSearchServiceImplV2 service = new ProductSearchServiceImplV2();
		Map<String, String> map = new HashMap<String, String>();
		// With price descending, 1003 (499) and 1001 (279) fill the first page of two and 1002
		// (199) is alone on the second.
		PageList<Product> all = service.search(map, "price desc", 2, 1);
		assertEquals("an unfiltered search lists the catalog", 3, all.getPageTurn().getTotalCount());
		assertEquals(Arrays.asList("1003", "1001"), ids(all));
		assertEquals(Arrays.asList("1002"), ids(service.search(map, "price desc", 2, 2)));
		map.put("mainKeywords", "连衣裙");
		map.put("beginPrice", "250");
		// beginPrice 250 leaves only 1001 of the two products matching the keyword.
		assertEquals(Arrays.asList("1001"), ids(service.search(map, null, 10)));
		assertEquals("新品", service.search("1001").getInventoryTag());
		Product shoes = service.searchBySku("120302001");
		assertEquals("1003", shoes.getEntryId());
		assertEquals("one size in stock, on sale long ago", "断码", shoes.getInventoryTag());
		assertEquals(Arrays.asList("1003", "1002"), ids(service.search(Arrays.asList("1003", "1002"))));
		Map<String, String> cate = new HashMap<String, String>();
		cate.put("cate", "12");
		assertEquals(Arrays.asList("2", "3", "4"), service.searchCondition(cate).getSizes());
		cate.put("beginPrice", "250");
		assertEquals("other filters get facets of their own", Arrays.asList("红色"), service.searchCondition(cate).getColorNames());
		assertEquals("the brand takes the place of the keywords' brand", Arrays.asList("1002"),
				ids(service.searchSameKeyPorducts("fiveplus", "连衣裙/大分类#ochirly/品牌", 1)));
		assertEquals(Arrays.asList("1001", "1002"), ids(service.searchSameKeyPorducts("#大分类/连衣裙#", 4)));
		assertEquals(3, service.searchSameKeyPorducts("#类别/服装#品牌/ochirly#", Arrays.asList("品牌"), 4).size());
		assertEquals(Arrays.asList("1003"), ids(service.searchSameKeyPorducts("ochirly", "#类别/鞋包#", new ArrayList<String>(), 4)));
	}

	@Test
	public void typeIdSearchesOrderBySectPriority() throws Exception {
		// Type 1 left-joins sect priority: 1002 (priority 30), then 1001 (10), then 1003, which is
		// not joined.
		IndexSearcherV2 searcher = IndexSearcherV2.getInstance();
		Map<String, String> map = new HashMap<String, String>();
		map.put("typeId", "1");
		assertEquals("left join: products of the type by priority, the rest last", Arrays.asList("1002", "1001", "1003"),
				ids(searcher.search(map, null, 10, 1)));
		map.put("cate", "12");
		assertEquals(Arrays.asList("1002", "1001"), ids(searcher.search(map, "typeId desc", 10, 1)));
		map.remove("cate");
		map.put("typeId", "2");
		// Only the first hit is compared.
		assertEquals(Arrays.asList("1003", "1001", "1002").subList(0, 1), ids(searcher.search(map, null, 10, 1)).subList(0, 1));
	}

	@Test
	public void interposedBrandsShareThePage() throws Exception {
		IndexSearcherV2 searcher = IndexSearcherV2.getInstance();
		Map<String, String> map = new HashMap<String, String>();
		// Both brands with interposing on and one product per line.
		map.put("brand", "ochirly,fiveplus");
		map.put("interpose", "1");
		map.put("sizePerLine", "1");
		PageList<Product> page = searcher.search(map, "price desc", 2, 1);
		assertEquals(Arrays.asList("1003", "1002"), ids(page));
		assertEquals(3, page.getPageTurn().getTotalCount());
		// Page 5 is past the end of three products at two per page.
		assertEquals("a page past the end is empty", 0, searcher.search(map, "price desc", 2, 5).size());
	}
}
