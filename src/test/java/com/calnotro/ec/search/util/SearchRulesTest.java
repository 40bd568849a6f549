/*
 * Checks three search helpers: the order of the masks from getSeqList, how the IK analyzer
 * tokenizes id lists and Chinese text, and that CDNUtil posts a form and returns the reply body.
 * tokens renders each token with its character offsets, so a split and its positions compare as
 * one string.
 */
package com.calnotro.ec.search.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.junit.Test;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class SearchRulesTest {

	@Test
	public void seqListGoesFromAllWordsToNone() {
		// For n = 3 the eight masks are ordered by how many 1s they hold, most first, running from
		// 111 down to 000.
		assertEquals(Arrays.asList("111", "110", "101", "011", "100", "010", "001", "000"), SearchUtil.getSeqList(3));
		assertEquals(Arrays.asList("1", "0"), SearchUtil.getSeqList(1));
		List<String> seqs = SearchUtil.getSeqList(2);
		// Dropping the last mask leaves 3 of the 4 for n = 2.
		seqs.remove(seqs.size() - 1);
		assertEquals(3, seqs.size());
	}

	private String tokens(String text) throws Exception {
		TokenStream ts = new IKAnalyzer().tokenStream("f", new StringReader(text));
		// Attributes are added before reset, and reset, end and close follow the TokenStream
		// contract in that order.
		CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
		OffsetAttribute offset = ts.addAttribute(OffsetAttribute.class);
		List<String> out = new ArrayList<String>();
		ts.reset();
		while (ts.incrementToken())
			out.add(term + "@" + offset.startOffset() + "-" + offset.endOffset());
		ts.end();
		ts.close();
		return out.toString();
	}

	@Test
	public void analyzerSplitsIdListsAndChineseText() throws Exception {
		// The '#' and ',' separators yield no tokens, and the offsets skip past them, so 12 spans
		// 1-3.
		assertEquals("[12@1-3, 5@4-5, 120301001@8-17]", tokens("#12#5#,#120301001#"));
		// Overlapping words are both emitted: 连衣裙 at 2-5 and 衣裙 at 3-5.
		assertEquals("[红色@0-2, 连衣裙@2-5, 衣裙@3-5]", tokens("红色连衣裙"));
		// Latin letters are lower-cased, so Ochirly becomes ochirly at 4-11.
		assertEquals("[品牌@1-3, ochirly@4-11]", tokens("#品牌/Ochirly#"));
	}

	@Test
	public void cdnRefreshPostsTheFormAndReturnsTheReply() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> seen = new ArrayList<String>();
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "refreshed 1".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String reply = new CDNUtil("http://127.0.0.1:" + server.getAddress().getPort() + "/r").startRefresh("dirs=http://a.example/");
			assertEquals("refreshed 1", reply);
			// CDNUtil sends the body as a form-urlencoded POST.
			assertEquals(Arrays.asList("POST application/x-www-form-urlencoded dirs=http://a.example/"), seen);
		} finally {
			server.stop(0);
		}
	}
}
