/*
 * Tests helpers of the web front that need no server or index: brand-keyed JSON lookup, the admin
 * address filter, host-to-brand and top-sect mapping, rejection of suspicious parameters, review
 * and product ordering, and page rendering helpers. Inputs are Spring mock servlet objects or
 * plain values built in each test. The only shared state touched is System.out, which one test
 * swaps and restores.
 */
package com.calnotro.ec.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnotro.ec.catalog.entity.CatentEvalVO;
import com.calnotro.ec.common.filter.AdminFilter;
import com.calnotro.framework.util.DateUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The web front's helpers.
 */
public class CommonUtilTest {

	@Test
	public void jsonKeywordsArePickedByBrand() {
		// A JSON array holding one object whose keys are brands.
		String json = "[{\"ochirly\":\"红色,连衣裙\",\"fiveplus\":\"蓝色\"}]";
		assertEquals("红色,连衣裙", ActionUtil.getJsonString(json, "ochirly"));
		assertEquals("蓝色", ActionUtil.getJsonString(json, "fiveplus"));
		// An absent brand gives "", input that is not a parsable array comes back unchanged, and
		// null gives "".
		assertEquals("", ActionUtil.getJsonString(json, "trendiano"));
		assertEquals("plain", ActionUtil.getJsonString("plain", "ochirly"));
		assertEquals("[{broken", ActionUtil.getJsonString("[{broken", "ochirly"));
		assertEquals("", ActionUtil.getJsonString(null, "ochirly"));
	}

	/**
	 * Runs the filter once for a request from the given address; a response with no redirect means
	 * the chain was allowed to continue.
	 */
	private MockHttpServletResponse admin(String remoteAddr) throws Exception {
		AdminFilter filter = new AdminFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("returnUrl", "/index.shtml");
		config.addInitParameter("authorizeIPs", "10.0.0.5, 192.168.1.");
		filter.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/admin/watch");
		request.setRemoteAddr(remoteAddr);
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain());
		return response;
	}

	@Test
	public void adminFilterAllowsExactAndPrefixAddresses() throws Exception {
		assertNull(admin("10.0.0.5").getRedirectedUrl());
		assertNull(admin("192.168.1.77").getRedirectedUrl());
		assertEquals("/index.shtml", admin("10.0.0.50").getRedirectedUrl());
		assertEquals("/index.shtml", admin("192.168.10.1").getRedirectedUrl());
	}

	@Test
	public void hostsGiveBrandAndTopSect() {
		assertEquals("fiveplus", ActionUtil.getBrandByServerName("www.fiveplus.example"));
		// localhost gets both brands and top sect 1; an unknown host gets no top sect.
		assertEquals("ochirly,fiveplus", ActionUtil.getBrandByServerName("localhost"));
		assertEquals(Integer.valueOf(1), ActionUtil.getTopSectIdByServerName("localhost"));
		assertNull(ActionUtil.getTopSectIdByServerName("other.example"));
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName("localhost");
		assertEquals("a host without dots", "localhost", ActionUtil.getMyServerName(request));
	}

	@Test
	public void parametersWithQuotesOrSqlWordsAreRejected() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("name", "red dress");
		// True means every parameter passed; one parameter with a quote or a SQL word makes the
		// whole request fail.
		assertTrue(ActionUtil.filterHtmlTag(request));
		request.addParameter("q", "it's");
		assertTrue(!ActionUtil.filterHtmlTag(request));
		// The quoted value is removed so that only the SQL word is tested next.
		request.removeParameter("q");
		request.addParameter("q", "SELECT");
		assertTrue(!ActionUtil.filterHtmlTag(request));
	}

	private CatentEvalVO eval(String content, Date time) {
		CatentEvalVO vo = new CatentEvalVO();
		vo.setContent(content);
		vo.setCreatetime(time);
		return vo;
	}

	@Test
	public void reviewsSortNewestFirst() {
		Date d1 = DateUtil.parseDate("2012-01-01"), d2 = DateUtil.parseDate("2012-02-01");
		List<CatentEvalVO> evals = new ArrayList<CatentEvalVO>(Arrays.asList(eval("old", d1), eval("new", d2), eval("same", d1)));
		// Newest first; Collections.sort is stable, so the two entries with equal times keep their
		// input order.
		Collections.sort(evals, new CatentEvalComparator());
		assertEquals("new", evals.get(0).getContent());
		assertEquals("equal times keep their order", "old", evals.get(1).getContent());
		assertEquals(0, new CatentEvalComparator().compare(eval("a", d1), eval("b", d1)));
	}

	@Test
	public void comparatorProductMainPrintsHighestIdFirst() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is captured with autoflush and restored in finally, even when main throws.
		System.setOut(new PrintStream(out, true));
		try {
			ComparatorProduct.main(null);
		} finally {
			System.setOut(old);
		}
		// Whitespace is squeezed so only the printed order is compared.
		assertEquals("6 3 2 1", out.toString().trim().replaceAll("\\s+", " "));
	}

	@Test
	public void pageGeneratorMergesWithDateKit() throws Exception {
		PageGenerator generator = new PageGenerator();
		Map<String, Object> root = generator.getContentMap();
		root.put("price", 1234.5);
		root.put("day", DateUtil.parseDate("2012-05-03"));
		// The template reaches DateKit without it being put in root, so the content map evidently
		// supplies it.
		assertEquals("1234.5 2012-05", generator.mergeByTemplate("${price} ${DateKit.formatDate(day, \"yyyy-MM\")}", root));
		assertEquals("XS", PageDisplayUtil.getSizeDisplayName("1"));
		assertEquals("Five Plus", PageDisplayUtil.getBrandDisplayName("FivePlus"));
		assertTrue(PageDisplayUtil.parseImgUrl("2131001").startsWith("fiveplus/2013/a/"));
	}
}
