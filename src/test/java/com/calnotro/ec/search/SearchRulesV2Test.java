/*
 * Tests the rules that searches depend on, each with its own inputs: inventory tag conditions
 * through TagConditionImpl, numeric size ordering, a split that keeps empty tokens, null-to-blank
 * string fields, matchers that peel a numeric term out of a query string, and Lucene joins between
 * two in-memory indexes. The join test builds a from index of sku, type and priority and a to
 * index of part numbers, then reads which to documents each join keeps and in what order.
 */
package com.calnotro.ec.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calnotro.ec.common.util.VOKit;
import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.multi.term.AndNumMatcher;
import com.calnotro.ec.search.searcher.multi.term.OrNumMatcher;
import com.calnotro.ec.search.spsort.join.JoinUtil;
import com.calnotro.ec.search.util.ComparatorSize;
import com.calnotro.publish.common.util.StringUtil;
import com.calnotro.publish.plant.merchandise.entity.InventoryTag;
import com.calnotro.publish.plant.merchandise.service.impl.TagConditionImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

/**
 * The rules the searches rest on.
 */
public class SearchRulesV2Test {

	/**
	 * The sale date is set daysAgo days before now as yyyy-MM-dd, so a negative value puts it in
	 * the future; the long literal keeps the millisecond product from overflowing int.
	 */
	private String tag(long quantity, long sizeCount, int daysAgo, String condition) {
		InventoryTag tag = new InventoryTag();
		tag.setQuantity(quantity);
		tag.setSizeCount(sizeCount);
		tag.setSaleDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
		new TagConditionImpl().parseStatus(tag, condition);
		return tag.getStatus();
	}

	@Test
	public void inventoryTagRulesTakeTheFirstThatHolds() {
		// Rules are tried in order: (5,3,-3) has days -3 and takes the first tag despite its
		// stock; (0,0,10) fails days<0 and stops at quantity<=0; (3,2,100) needs both sizeCount<=2
		// and quantity>=1; (9,4,30) meets days<=30; (9,4,31) meets none and gets no tag.
		String cond = "即将发售=days<0;售罄=quantity<=0;断码=sizeCount<=2&quantity>=1;新品=days<=30";
		assertEquals("即将发售", tag(5, 3, -3, cond));
		assertEquals("售罄", tag(0, 0, 10, cond));
		assertEquals("断码", tag(3, 2, 100, cond));
		assertEquals("新品", tag(9, 4, 30, cond));
		assertNull(tag(9, 4, 31, cond));
		assertNull(tag(9, 4, 1, null));
		// The status ends at the first "=", so "a" gets the test "colour=red", which matches no
		// known test and fails; rule b then holds with days 1.
		assertEquals("a broken test never holds", "b", tag(9, 4, 1, "a=colour=red;b=days>=1"));
		InventoryTag undated = new InventoryTag();
		undated.setQuantity(1L);
		// An unparsable sale date makes every days test fail, so only the quantity rule can match.
		undated.setSaleDate("soon");
		new TagConditionImpl().parseStatus(undated, "x=days>0;y=quantity=1");
		assertEquals("y", undated.getStatus());
	}

	private Product size(String s) {
		Product p = new Product();
		p.setSizeStr(s);
		return p;
	}

	@Test
	public void sizesSortSmallestFirst() {
		// Sizes sort as numbers, including two-digit ones.
		List<Product> sizes = new ArrayList<Product>(Arrays.asList(size("5"), size("2"), size("9"), size("1")));
		Collections.sort(sizes, new ComparatorSize());
		assertEquals("[1, 2, 5, 9]", Arrays.toString(sizes.stream().map(Product::getSizeStr).toArray()));
		sizes = new ArrayList<Product>(Arrays.asList(size("40"), size("35"), size("37")));
		Collections.sort(sizes, new ComparatorSize());
		assertEquals("[35, 37, 40]", Arrays.toString(sizes.stream().map(Product::getSizeStr).toArray()));
	}

	@Test
	public void splitKeepsEmptyTokens() {
		// Adjacent delimiters give an empty token; with true, tokens are trimmed and a trailing
		// empty token is kept, and with false "2^b " keeps its space.
		assertArrayEquals(new String[] { "1^a", "", "2^b " }, StringUtil.split("1^a**2^b ", "*", false));
		assertArrayEquals(new String[] { "", "x", "" }, StringUtil.split(" ^ x ^", "^", true));
		assertArrayEquals(new String[] { "whole" }, StringUtil.split("whole", "*", false));
	}

	/**
	 * A null String, a String already set, and a null non-String field, to show which of them the
	 * conversion changes.
	 */
	public static class Vo {
		private String a;
		private String b = "kept";
		private Integer n;

		public String getA() {
			return a;
		}
	}

	@Test
	public void nullStringFieldsBecomeBlank() {
		// Only the null String becomes blank; the set String and the Integer stay as they were.
		Vo vo = VOKit.convertStringFieldValueNull2Blank(new Vo());
		assertEquals("", vo.getA());
		assertEquals("kept", vo.b);
		assertNull(vo.n);
	}

	@Test
	public void termMatchersPeelTheirTerm() {
		// match returns the number of the "AND (typeId: n )" clause, peel returns the query
		// without that clause, and peelText returns what the last peel cut out.
		AndNumMatcher and = new AndNumMatcher("typeId");
		assertEquals("3", and.match("cate:#1# AND (typeId: 3 )"));
		assertEquals("cate:#1# ", and.peel("cate:#1# AND (typeId: 3 )"));
		assertEquals("AND (typeId: 3 )", and.peelText());
		// A query without the clause gives null.
		assertNull(new AndNumMatcher("typeId").match("cate:#1#"));
		OrNumMatcher or = new OrNumMatcher("typeId");
		assertEquals("7", or.match("a:1 OR typeId:7"));
		assertEquals("a:1 ", or.peel("a:1 OR typeId:7"));
	}

	@Test
	public void innerJoinKeepsOnlyJoinedDocumentsInFromOrder() throws Exception {
		// Priorities are zero-padded strings so a string sort follows numeric order: "010" < "030"
		// < "050".
		RAMDirectory from = new RAMDirectory();
		IndexWriter w = new IndexWriter(from, new KeywordAnalyzer(), IndexWriter.MaxFieldLength.UNLIMITED);
		for (String[] row : new String[][] { { "s1", "1", "010" }, { "s2", "1", "030" }, { "s3", "2", "050" } }) {
			Document d = new Document();
			d.add(new Field("sku", row[0], Field.Store.YES, Field.Index.NOT_ANALYZED));
			d.add(new Field("typeId", row[1], Field.Store.YES, Field.Index.NOT_ANALYZED));
			d.add(new Field("priority", row[2], Field.Store.YES, Field.Index.NOT_ANALYZED));
			w.addDocument(d);
		}
		w.close();
		RAMDirectory to = new RAMDirectory();
		w = new IndexWriter(to, new KeywordAnalyzer(), IndexWriter.MaxFieldLength.UNLIMITED);
		// s9 has no from row and s3 has type 2, so neither joins to a type 1 row.
		for (String sku : new String[] { "s3", "s1", "s9", "s2" }) {
			Document d = new Document();
			d.add(new Field("partNumber", sku, Field.Store.YES, Field.Index.NOT_ANALYZED));
			w.addDocument(d);
		}
		w.close();
		IndexSearcher fromSearcher = new IndexSearcher(IndexReader.open(from, true));
		IndexSearcher toSearcher = new IndexSearcher(IndexReader.open(to, true));
		// true reverses the sort, so the highest priority comes first.
		Sort byPriority = new Sort(new SortField("priority", SortField.STRING, true));
		String[] fields = { "priority" };

		// The from query keeps s1 and s2; their skus select the matching part numbers, ordered by
		// priority descending: s2 (030) before s1 (010), with s3 and s9 dropped; returnData maps
		// each sku to its requested field values.
		JoinUtil.JoinInfo inner = JoinUtil.createJoinQuery("sku", "partNumber", new TermQuery(new Term("typeId", "1")), byPriority, fromSearcher, fields);
		assertEquals("[s2, s1]", skus(toSearcher, inner.query, inner.sort));
		assertEquals("010", ((String[]) inner.returnData.get("s1"))[0]);

		// The left join keeps all four to documents, with the joined ones first in priority order.
		JoinUtil.JoinInfo left = JoinUtil.createLeftJoinQuery("sku", "partNumber", new TermQuery(new Term("typeId", "1")), byPriority, fromSearcher, fields);
		String all = skus(toSearcher, left.query, left.sort);
		assertEquals("[s2, s1", all.substring(0, 7));
		assertEquals(4, all.split(",").length);
	}

	/**
	 * A null join query is replaced by match-all; at most ten hits come back, sorted, as a list of
	 * part numbers.
	 */
	private String skus(IndexSearcher searcher, org.apache.lucene.search.Query joinQuery, Sort sort) throws Exception {
		BooleanQuery q = new BooleanQuery();
		q.add(joinQuery == null ? new MatchAllDocsQuery() : joinQuery, BooleanClause.Occur.MUST);
		List<String> out = new ArrayList<String>();
		for (ScoreDoc sd : searcher.search(q, null, 10, sort).scoreDocs)
			out.add(searcher.doc(sd.doc).get("partNumber"));
		return out.toString();
	}
}
