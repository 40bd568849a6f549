/*
 * Runs the whole web application in an embedded Jetty server bound to the loopback address and
 * checks its pages over real HTTP: sect lists, keyword and JSON searches, product pages, index and
 * catalog, and the address check on admin pages. start deletes and rebuilds the three search
 * indexes before the server starts, so every test reads the same sample data. Two tests skip HTTP:
 * forward parses a .shtml URI with the filter and calls its command directly, and the last asks
 * SectCacheManager for sects by path.
 */
package com.calnotro.ec.common;

import static com.calnotro.ec.search.indexing.IndexBuildersTest.delete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.common.filter.ShtmlFilter;
import com.calnotro.ec.search.indexing.BuildSearchIndex;
import com.calnotro.ec.search.indexing.BuildSearchIndexV2;
import com.calnotro.ec.search.spsort.SectProductIndexer;
import com.calnotro.framework.web.HttpRequestInfo;
import com.calnotro.publish.plant.info.sect.entity.Sect;
import com.calnotro.publish.plant.info.sect.service.impl.SectCacheManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The web front as web.xml joins it, in Jetty on a free loopback port, on indexes built from the
 * sample data and the sample MariaDB.
 */
public class WebFrontTest {
	/**
	 * Set once in start and shared by every test; port is known only after the server has started.
	 */
	static Server server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Deleting the index folder makes the three builders start from empty indexes.
		delete(new File(Constants.INDEXING_PATH));
		new BuildSearchIndexV2().build();
		new BuildSearchIndex().build();
		new SectProductIndexer().build();

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// Only the loopback interface is bound, which lets the admin test reach it from a second
		// loopback address.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// Adds annotation scanning to the server's default webapp configurations, ordered before
		// the jetty-web.xml step.
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				AnnotationConfiguration.class.getName());
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Puts the compiled main classes on the webapp's class path, since the webapp is served
		// from its source folder.
		webapp.setExtraClasspath("target/classes");
		// Limits the container jars scanned for web resources to apache-jsp jars.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(webapp);
		server.start();
		port = connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Returns the status code, a space and the body, e.g. "200 <html>..."; redirects are not
	 * followed, so a 302 shows as such.
	 */
	static String get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		// Status 400 and above keep their body in the error stream, so it is read from there
		// instead.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		return conn.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void sectListPagesShowTheirProducts() throws Exception {
		// The dash fields start with page index and page size, so 1-40 asks for page 1 with 40
		// products per page.
		String page = get("/women/dress/list-1-40-0-0-0-0-0-0-0-0-0-0.shtml");
		assertTrue(page, page.startsWith("200 "));
		assertTrue(page, page.contains("<h1>women/dress</h1>"));
		assertTrue("sect priority orders them", page.indexOf("/product/1002.shtml") < page.indexOf("/product/1001.shtml"));
		assertTrue(page, page.contains("共 2 件"));
		// The size link for M carries the size in the fifth field, here 3.
		assertTrue(page, page.contains("list-1-40-0-0-3-0-0-0-0-0-0-0.shtml\">M</a>"));
		page = get("/women/shoes/list-1-40-0-0-0-0-0-0-0-0-0-0.shtml");
		assertTrue("a sect without ec category searches its type name", page.contains("高跟鞋</a> <span class=\"price\">¥499</span>"));
	}

	@Test
	public void searchAndJsonPages() throws Exception {
		// The keyword folder is percent-encoded UTF-8; the page highlights the matched word in a
		// font tag.
		String page = get("/search/%E8%BF%9E%E8%A1%A3%E8%A3%99/list-1-40-0-0-0-0-0-0-0-0-0-0.shtml");
		assertTrue(page, page.contains("红色<font color=\"red\">连衣裙</font>"));
		assertTrue(page, page.contains("共 2 件"));
		// A six-digit term is forwarded as firstMonth, as the forward test shows for the same URL.
		String json = get("/search/201205/json-1-40-0-0-0-0-0-0-0-0-0-0.shtml");
		assertTrue(json, json.startsWith("200 {\"pageTurn\":{\"end\":2,\"pageCount\":1,\"pageNo\":1,\"pageSize\":40,\"start\":0,\"totalCount\":2}"));
		assertTrue(json, json.contains("\"entryId\":\"1003\""));
		// Page 2 with a page size of 1 over three products gives page 2 of 3.
		page = get("/list-2-1-0-0-0-0-0-0-0-0-0-0.shtml");
		assertTrue("a URL without a folder pages too", page.contains("第 2/3 页, 共 3 件"));
		// The seventh field becomes inventory=5.
		page = get("/list-1-40-0-0-0-0-5-0-0-0-0-0.shtml");
		assertTrue("inventory caps the stock", page.contains("共 2 件") && !page.contains("/product/1001.shtml"));
	}

	@Test
	public void productPagesByIdTypeAndPartNumber() throws Exception {
		String page = get("/product/1001.shtml");
		assertTrue(page, page.contains("<h1>红色连衣裙</h1>"));
		assertTrue(page, page.contains("<span>S(5)</span> <span>M(0)</span> <span>L(3)</span>"));
		assertTrue(page, page.contains("新品"));
		// In "1-1002" the number before the dash is the type id and the one after it is the
		// product id, so links keep the type.
		assertTrue(get("/product/1-1002.shtml").contains("<a href=\"/product/1-1001.shtml\">"));
		assertTrue(get("/p/120302001.shtml").contains("<h1>高跟鞋</h1>"));
		// Only the error text is checked, not the status code.
		String error = get("/product/9999.shtml");
		assertTrue(error, error.contains("<p class=\"error\">no such product: 9999</p>"));
	}

	@Test
	public void indexAndCatalogPages() throws Exception {
		String page = get("/index.shtml");
		assertTrue(page, page.indexOf("红色连衣裙") < page.indexOf("蓝色连衣裙"));
		assertTrue(page, page.contains("已售 30"));
		assertTrue(get("/catalog.shtml").contains("共 3 件"));
	}

	@Test
	public void adminPagesOnlyForAllowedAddresses() throws Exception {
		assertEquals("200 OK", get("/admin/watch").trim());
		assertEquals("200 org.springframework.jdbc.datasource.DriverManagerDataSource", get("/admin/spring"));
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0)) {
			OutputStream out = socket.getOutputStream();
			// HTTP/1.0 makes the server close the connection after replying, so readAllBytes
			// returns.
			out.write("GET /admin/watch HTTP/1.0\r\n\r\n".getBytes());
			String reply = new String(socket.getInputStream().readAllBytes());
			assertTrue(reply, reply.startsWith("HTTP/1.1 302"));
			assertTrue(reply, reply.contains("/index.shtml"));
			assertFalse(reply, reply.contains("OK"));
		}
	}

	/**
	 * Parses the URI as the filter would, sets the host that chooses the default brand, and then
	 * calls by reflection the ShtmlCommand method named by the parsed command, returning the
	 * forward target it builds.
	 */
	private String forward(String uri) throws Exception {
		ShtmlFilter filter = new ShtmlFilter();
		ShtmlFilter.ShtmlRequest request = filter.parseRequest(new HttpRequestInfo(new MockHttpServletRequest("GET", uri)));
		request.setServerName("www.fiveplus.example");
		return (String) ShtmlFilter.ShtmlCommand.class.getMethod(request.getCommand(), ShtmlFilter.ShtmlRequest.class)
				.invoke(filter.new ShtmlCommand(), request);
	}

	@Test
	public void shtmlUrlsForwardToTheirActions() throws Exception {
		// Zero fields are left out; page size 0 adds nothing, and the women/dress folder adds its
		// sect's EC category 12 and type id 1.
		assertEquals("/Search.action?path=women/dress&ecsid=12&typeId=1&pageIndex=2&orderBy=price desc&size=M&brand=ochirly&defaultBrand=fiveplus",
				forward("/women/dress/list-2-0-price desc-0-M-0-0-0-ochirly-0-0.shtml"));
		assertEquals("/Search.action?path=red&mainKeywords=服装&typeId=1&defaultBrand=fiveplus", forward("/red/list.shtml"));
		// The & in the search term is encoded as %26 so it stays one parameter value.
		assertEquals("/Search.action?name=a%26b&pageIndex=1&defaultBrand=fiveplus", forward("/search/a&b/list-1-0-0-0-0-0-0-0-0-0-0-0.shtml"));
		assertEquals("/Search.action?firstMonth=201205&pageSize=20&json=1&defaultBrand=fiveplus", forward("/search/201205/json-0-20-0-0-0-0-0-0-0-0-0-0.shtml"));
		// Without a folder, the target has nothing before the first & of its parameters.
		assertEquals("/Search.action?&inventory=5&json=1&defaultBrand=fiveplus", forward("/json-0-0-0-0-0-0-5-0-0-0-0-0.shtml"));
		assertEquals("/Product.action?cid=1002&typeId=3", forward("/product/3-1002.shtml"));
		assertEquals("/Product.action?partNumber=120302001", forward("/p/120302001.shtml"));
		assertEquals("Index.action", forward("/EC_PORTAL/index.shtml"));
	}

	@Test
	public void sectsAreFoundByPathFromTheDomainTop() {
		Sect dress = SectCacheManager.getInstance().findSectByPath(1, "women/dress");
		assertEquals(Integer.valueOf(12), dress.getEcId());
		assertEquals(Integer.valueOf(2), SectCacheManager.getInstance().findSectByPath(1, "women/shoes").getTypeId());
		assertNull(SectCacheManager.getInstance().findSectByPath(1, "women/hats"));
		assertNull(SectCacheManager.getInstance().findSectByPath(10, "women"));
		assertNull(SectCacheManager.getInstance().findSectByPath(null, "women"));
	}
}
