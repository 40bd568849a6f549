/*
 * Serves product searches over an in-memory copy of an on-disk Lucene index and keeps that copy
 * fresh from a shared timer. Filter maps from callers are turned into a query string and parsed
 * with the IK analyzer. The query runs once to count hits and again to fetch the sorted page, and
 * each hit's stored fields are copied into a Product. Brand interposition counts matches per brand
 * and asks a helper how to split the page among them. Related products that share keywords are
 * gathered through a chain of ever looser keyword queries. The searcher field is shared between
 * request threads and the timer thread, which swaps it when the index version changes.
 */
package com.calnotro.ec.search.searcher;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.common.util.VOKit;
import com.calnotro.ec.search.indexing.BuildSearchIndexV2;
import com.calnotro.ec.search.model.Bundle;
import com.calnotro.ec.search.model.Condition;
import com.calnotro.ec.search.model.Product;
import com.calnotro.ec.search.searcher.multi.OptionSearcher;
import com.calnotro.ec.search.searcher.multi.impl.DefaultSearcher;
import com.calnotro.ec.search.searcher.multi.impl.ExhibitSearcher;
import com.calnotro.ec.search.util.SearchUtil;
import com.calnotro.ec.search.util.SortItem;
import com.calnotro.ec.search.util.Sorting;
import com.calnotro.framework.util.PageList;
import com.calnotro.publish.common.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * Each instance is also a timer task, so the object that answers searches is the same one the
 * timer runs to reload its index.
 */
public class IndexSearcherV2 extends TimerTask {

	protected static Logger logger = Logger.getLogger(IndexSearcherV2.class);
	/**
	 * Passed with indexPath and catalogId to SearchUtil.getDirectory to locate the index
	 * directory.
	 */
	private String storeId = "0";
	private String catalogId = "0";
	private String indexPath = null;

	/**
	 * Seconds between reload checks; also given to closeLater as the delay before a replaced
	 * reader is closed.
	 */
	private int reopenPeriod = 60;

	private String highlightFormat = null;

	/**
	 * Stays null unless the configured format has exactly two comma-separated parts; while it is
	 * null, no hit is highlighted.
	 */
	private SimpleHTMLFormatter simpleHTMLFormatter = null;

	/**
	 * Volatile so that a searcher swapped in by the timer thread is seen by request threads. Each
	 * search reads it when building its OptionSearcher, so a running search keeps the reader it
	 * started with.
	 */
	private volatile org.apache.lucene.search.IndexSearcher searcher = null;

	private Analyzer analyzer = new IKAnalyzer();

	/**
	 * Cache handed out by getConditions and emptied whenever a newer index is loaded.
	 */
	private Map<String, Condition> conditions = new HashMap<String, Condition>();


	/**
	 * One daemon timer serves all instances, so reload checks never keep the JVM alive, and the
	 * checks of all instances run one after another on its single thread.
	 */
	private static Timer timer = new Timer(true);

	/**
	 * The first reload check runs one second after creation, then every reopenPeriod seconds; the
	 * default of 60 gives a period of 60000 ms. A scheduling failure is only printed, and the
	 * instance is still returned.
	 */
	public static IndexSearcherV2 getInstance() {
		IndexSearcherV2 indexSearcher = new IndexSearcherV2();
		try {
			timer.schedule(indexSearcher, 1000,
					indexSearcher.reopenPeriod * 1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return indexSearcher;
	}

	/**
	 * Unlike the no-argument factory, the instance built here keeps the field default of 60
	 * seconds and has no highlight formatter, because its constructor reads neither setting.
	 */
	public static IndexSearcherV2 getInstance(String path) {
		logger.info("init search instance by path:" + path);
		IndexSearcherV2 indexSearcher = new IndexSearcherV2(path);
		try {
			timer.schedule(indexSearcher, 1000,
					indexSearcher.reopenPeriod * 1000);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			ex.printStackTrace();
		}
		return indexSearcher;
	}

	private IndexSearcherV2() {
		indexPath = Constants.INDEXING_PATH;
		// A non-zero refresh period is the reopen period; only a zero refresh period falls back to
		// 60 seconds.
		reopenPeriod = Constants.INDEXING_REFRESH_PERIOD != 0 ? 
				Constants.INDEXING_REFRESH_PERIOD : 60;
		highlightFormat = Constants.INDEXING_HIGHLIGHTER_FORMAT;
		// For example, a format of "<b>,</b>" puts "<b>" before and "</b>" after each highlighted
		// term; one part or three parts leave the formatter unset.
		if (highlightFormat != null && highlightFormat.length() > 0) {
			String[] formats = highlightFormat.split(",");
			if (formats.length == 2) {
				simpleHTMLFormatter = new SimpleHTMLFormatter(formats[0],
						formats[1]);
			}
		}
		try {
			// The whole index is copied into memory so that searches do not read the disk. If
			// loading fails, the exception is printed and searcher stays null.
			Directory directory = new RAMDirectory(getDirectory());
			IndexReader reader = IndexReader.open(directory, true);
			searcher = new org.apache.lucene.search.IndexSearcher(reader);
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the index found under the given path and keeps the default store and catalog ids.
	 */
	private IndexSearcherV2(String path) {
		this.indexPath = path;
		try {
			Directory directory = new RAMDirectory(getDirectory());
			IndexReader reader = IndexReader.open(directory, true);
			searcher = new org.apache.lucene.search.IndexSearcher(reader);
		} catch (CorruptIndexException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 获取索引目录
	 * @return
	 * @throws IOException
	 */
	private Directory getDirectory() throws IOException {
		return SearchUtil.getDirectory(indexPath, storeId, catalogId);
	}

	/**
	 * Turns each non-empty filter in the map into a clause of a Lucene query string and runs it.
	 * With interpose set to "1", the brand list is searched brand by brand instead of as one
	 * clause.
	 */
	public PageList<Product> search(Map<String, String> map, String orderBy,
			int pageSize, int pageNum) throws IOException, ParseException,
			InvalidTokenOffsetsException {

		logger.info("search() map: " + map + ", orderBy:" + orderBy
				+ ", pageSize:" + pageSize + ", pageNum:" + pageNum);
		String cate = map.get("cate");
		String name = map.get("name");
		String color = map.get("color");
		String size = map.get("size");
		String keywords = map.get("keywords");
		String mainKeywords = map.get("mainKeywords");
		String firstDate = map.get("firstDate");
		String firstMonth = map.get("firstMonth");
		String beginPrice = map.get("beginPrice");
		String endPrice = map.get("endPrice");
		String brand = map.get("brand");
		String sex = map.get("sex");
		String type = map.get("type");
		String partNumber = map.get("partNumber");
		String tenPartNumber = map.get("tenPartNumber");
		String entryId = map.get("entryId");
		String typeId = map.get("typeId");
		String supplied = map.get("supplied");
		String label = map.get("label");
		int maxInventory = 0;
		if(map.get("maxInventory") != null) {
			// A non-numeric value throws NumberFormatException out of this method; zero or a
			// negative value adds no inventory clause.
			maxInventory = Integer.valueOf(map.get("maxInventory"));
		}
		// 销售类目
		String saleCate = map.get("saleCate");
		// 品牌拆分
		boolean interpose = false;
		if ("1".equals(map.get("interpose"))) {
			interpose = true;
		}

		// Clauses accumulate here. Each block adds " AND " only when something is already present,
		// so the string never starts with an operator and stays empty when no filter is given.
		StringBuffer sb = new StringBuffer();
		/** skuNo, name, 十位条码 多字段查询 **/
		if (name != null && name.trim().length() > 0) {
			sb.append("(");
			// With name "red,blue" this adds (name:red,blue OR partNumber:red,blue OR
			// tenPartNumber:red,blue OR( keywords:#red# keywords:#blue# )), so either the raw text
			// or any one of its comma parts can match.
			String escapedName = QueryParser.escape(name.trim());
			sb.append("name:").append(escapedName);
			sb.append(" OR partNumber:").append(escapedName);
			sb.append(" OR tenPartNumber:").append(escapedName);
			sb.append(" OR( ");
			String tempName[] = name.trim().split(",");
			for (String _name : tempName) {
				if (_name.trim().length() > 0) {
					// Terms inside the inner parentheses are separated only by spaces, so the
					// parser's default OR operator joins them.
					sb.append("keywords:#").append(QueryParser.escape(_name)).append("#").append(" ");
				}
			}
			sb.append(")");
			sb.append(")");
		}

		/** 品牌 **/
		if (!interpose && brand != null && brand.trim().length() > 0) {
			// Skipped under interpose because searchWithInterpose adds one brand clause per brand
			// itself; otherwise the comma-separated brands become one OR group.
			StringBuffer temp = new StringBuffer();
			String brands[] = brand.trim().split(",");
			for (String b : brands) {
				if (temp.length() > 0) {
					temp.append(" OR ");
				}
				temp.append("brand:").append(QueryParser.escape(b));
			}
			if (temp.length() > 0) {
				if (sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append("(").append(temp.toString()).append(")");
			}
		}

		if (cate != null && cate.trim().length() > 0) {
			// Semicolons separate groups that must all match, and commas separate alternatives
			// inside a group: "a,b;c" becomes (category:#a# category:#b# ) AND (category:#c# ).
			String cates2[] = cate.trim().split(";");
			for (String _cate2 : cates2) {
				if (_cate2.trim().length() == 0)
					continue;
				if (sb.length() > 0) {
					sb.append(" AND ");
				}
				sb.append("(");
				String cates[] = _cate2.trim().split(",");
				for (String _cate : cates) {
					if (_cate.trim().length() > 0) {
						sb.append("category:#").append(QueryParser.escape(_cate)).append("#")
								.append(" ");
					}
				}
				sb.append(")");
			}
		}
		
		/** 货号,十位条码,色名称,性别,销售类目,款式,首次上架日期,首次上架月份,分组entryId **/
		addCondition(sb, "partNumber", partNumber);
		addCondition(sb, "tenPartNumber", tenPartNumber);
		addCondition(sb, "colorName", color);
		addCondition(sb, "sex", sex);
		addCondition(sb, "saleCate", saleCate);
		addCondition(sb, "type", type);
		addCondition(sb, "firstDate", firstDate);
		addCondition(sb, "firstMonth", firstMonth);
		addCondition(sb, "catentryId", entryId);

		// 尺码
		if (size != null && size.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			// Any one of the comma-separated sizes is enough to match.
			sb.append("(");
			String sizes[] = size.trim().split(",");
			for (String s : sizes) {
				if (s.trim().length() > 0) {
					sb.append("sizeWithInventory:#").append(QueryParser.escape(s)).append("#")
							.append(" ");
				}
			}
			sb.append(")");
		}

		// 库存量(仓)
		if (maxInventory > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			// The range runs inclusively from 1 up to maxInventory. Both bounds pass through
			// BuildSearchIndexV2.numberFormatter because a range over text terms compares its
			// bounds as strings.
			sb.append("inventory:["
					+ BuildSearchIndexV2.numberFormatter.format(new Integer(1))
					+ " TO ");
			sb.append(BuildSearchIndexV2.numberFormatter.format(new Integer(
					maxInventory)));
			sb.append("]");
		}

		// 关键字搜索
		if (keywords != null && keywords.length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(");
			// Any one comma-separated keyword matches; mainKeywords below is handled the same way
			// against its own field.
			String kws[] = keywords.trim().split(",");
			for (String kw : kws) {
				if (kw.trim().length() > 0) {
					sb.append("keywords:#").append(QueryParser.escape(kw)).append("#").append(" ");
				}
			}
			sb.append(")");
		}

		// 主关键字搜索
		if (mainKeywords != null && mainKeywords.length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(");
			String kws[] = mainKeywords.trim().split(",");
			for (String kw : kws) {
				if (kw.trim().length() > 0) {
					sb.append("mainKeywords:#").append(QueryParser.escape(kw)).append("#")
							.append(" ");
				}
			}
			sb.append(")");
		}

		// 价格区间
		if (beginPrice != null && beginPrice.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			// With only beginPrice "100" set, this gives price:[f(100) TO f(99999)], where f is
			// priceFormatter. A value that is not a float throws NumberFormatException.
			sb.append("price:[");
			sb.append(BuildSearchIndexV2.priceFormatter.format(Float
					.valueOf(beginPrice.trim())));
			sb.append(" TO ");
			if (endPrice != null && endPrice.trim().length() > 0) {
				sb.append(BuildSearchIndexV2.priceFormatter.format(Float
						.valueOf(endPrice.trim())));
			} else {
				sb.append(BuildSearchIndexV2.priceFormatter.format(Float
						.valueOf("99999")));
			}
			sb.append("]");
		} else if (endPrice != null && endPrice.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("price:[");
			sb.append(BuildSearchIndexV2.priceFormatter.format(Float
					.valueOf("0")));
			sb.append(" TO ");
			sb.append(BuildSearchIndexV2.priceFormatter.format(Float
					.valueOf(endPrice.trim())));
			sb.append("]");
		}

		if (typeId != null && typeId.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			// typeId, supplied and label each take a single trimmed and escaped value, unlike the
			// comma lists above.
			sb.append("(typeId:").append(QueryParser.escape(typeId.trim())).append(")");
		}
		if (supplied != null && supplied.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(supplied:").append(QueryParser.escape(supplied.trim())).append(")");
		}

		if (label != null && label.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(label:").append(QueryParser.escape(label.trim())).append(")");
		}
		if (interpose) {
			// The logged string shows the brand clause even though sb lacks it, because under
			// interpose the clause is added per brand later.
			logger.info("queryStr: (" + "brand:" + brand + ") AND "
					+ sb.toString() + "\r\n");
		} else {
			logger.info("queryStr: " + sb.toString() + "\r\n");
		}

		if (interpose) {
			List<String> brandList = new ArrayList<String>();
			String brands[] = brand.trim().split(",");
			for (String b : brands) {
				brandList.add(b);
			}
			// Four items per line unless sizePerLine parses as an int; a missing key makes
			// parseInt throw, which is caught and keeps 4.
			int sizePerLine = 4;
			try {
				sizePerLine = Integer.parseInt(map.get("sizePerLine"));
			} catch (Exception ex) {
			}
			return searchWithInterpose(brandList, sb.toString(), orderBy,
					pageSize, pageNum, sizePerLine);
		}

		return search(sb.toString(), orderBy, pageSize, pageNum);
	}

	/**
	 * Runs a query string in two passes. The first only counts matches so the page bounds can be
	 * set; the second fetches the top end documents in the requested order, and the page's slice
	 * becomes Products.
	 */
	public PageList<Product> search(String queryStr, String orderBy,
			int pageSize, int pageNum) throws IOException, ParseException,
			InvalidTokenOffsetsException {

		PageList<Product> list = new PageList<Product>(pageNum, pageSize, 0);
		// With no conditions, the query falls back to the catalog clause and lists the whole
		// catalog.
		if (queryStr == null || queryStr.trim().length() == 0) {
			// 没有条件
			if (this.catalogId == null) {
				String tmpcatalogId = this.indexPath.substring(this.indexPath
						.lastIndexOf("/") + 1);
				queryStr = "catalog:" + tmpcatalogId;
				logger.info("catalogId:" + tmpcatalogId);
			} else {
				queryStr = "catalog:" + Constants.CATALOG_ID;
			}
		}
		// Built per call around the current searcher, so a reload during this call does not affect
		// it; peelSelfTerm returns the query string that is parsed below.
		OptionSearcher osearcher = new OptionSearcher();
		osearcher.register(new ExhibitSearcher(this.searcher));
		osearcher.register(new DefaultSearcher(this.searcher));
		queryStr = osearcher.peelSelfTerm(queryStr);

		QueryParser queryParser = new QueryParser(Version.LUCENE_30,
				"combinedField", analyzer);

		// The query is null only when the option searcher reports open and nothing is left to
		// parse.
		Query query = (osearcher.isOpen() && queryStr.length() <= 0) ? null
				: queryParser.parse(queryStr);
		// The collector keeps at most 300 documents, but totalHits still counts every match, which
		// is all this pass needs.
		TopScoreDocCollector collector = TopScoreDocCollector.create(300, false);
		if (searcher == null) {
			logger.error("search is null");
		}
		osearcher.search(query, collector);
		TopDocs topDocs = collector.topDocs();
		if (topDocs.totalHits == 0) {
			return list;
		}
		list.getPageTurn().initWithPage(pageNum, pageSize, topDocs.totalHits);
		int end = list.getPageTurn().getEnd();

		// A null sort, from a null or unparsable orderBy, leaves the results in relevance order.
		Sort sort = getSort(orderBy);
		
		if(sort != null) {
			topDocs = osearcher.search(query, null, end, sort);
		} else {
			topDocs = osearcher.search(query, null, end);
		}

		Highlighter highlighter = null;
		// Highlighting applies only when the query has a name clause and a formatter was
		// configured.
		if (queryStr.indexOf("name:") != -1 && simpleHTMLFormatter != null) {
			highlighter = new Highlighter(simpleHTMLFormatter,
					new QueryScorer(query));
		}

		// The slice starts at the page start and stops at end or at the number of documents
		// returned, whichever comes first.
		for (int i = list.getPageTurn().getStart(); i < end
				&& i < topDocs.scoreDocs.length; i++) {
			ScoreDoc scoreDoc = topDocs.scoreDocs[i];
			Document doc = osearcher.doc(scoreDoc.doc); 
			Product p = createProduct(analyzer, highlighter, doc, false, false);
			list.add(p);
		}
		return list;
	}

	/**
	 * Splits one page among several brands. It counts each brand's matches and asks SearcherHelper
	 * which part of each brand's results falls on this page. It then fetches those slices and lets
	 * the helper arrange them sizePerLine to a line.
	 */
	public PageList<Product> searchWithInterpose(List<String> brands,
			String queryStr, String orderBy, int pageSize, int pageNum,
			int sizePerLine) throws IOException, ParseException,
			InvalidTokenOffsetsException {

		PageList<Product> list = new PageList<Product>(pageNum, pageSize, 0);
		if (queryStr == null || queryStr.trim().length() == 0) {
			// 没有条件
			if (this.catalogId == null) {
				String tmpcatalogId = this.indexPath.substring(this.indexPath
						.lastIndexOf("/") + 1);
				queryStr = "catalog:" + tmpcatalogId;
				logger.info("catalogId:" + tmpcatalogId);
			} else {
				queryStr = "catalog:" + Constants.CATALOG_ID;
			}
		}
		OptionSearcher osearcher = new OptionSearcher();
		osearcher.register(new ExhibitSearcher(this.searcher));
		osearcher.register(new DefaultSearcher(this.searcher));
		queryStr = osearcher.peelSelfTerm(queryStr); 

		QueryParser queryParser = new QueryParser(Version.LUCENE_30,
				"combinedField", analyzer);

		// Counting pass: each brand gets its own query with a brand clause, and brands with no
		// match are left out of brand2total.
		int total = 0;
		Map<String, Integer> brand2total = new HashMap<String, Integer>();
		for (String brand : brands) {
			String s = queryStr;
			s += " AND brand:" + QueryParser.escape(brand);
			Query query = (osearcher.isOpen() && s.length() <= 0) ? null
					: queryParser.parse(s);
			TopScoreDocCollector collector = TopScoreDocCollector.create(300,
					false);
			osearcher.search(query, collector);
			TopDocs topDocs = collector.topDocs();
			if (topDocs.totalHits > 0) {
				total += topDocs.totalHits;
				brand2total.put(brand, topDocs.totalHits);
			}
		}
		if (total == 0) {
			return list;
		} else if (brand2total.size() == 1) {
			for (String brand : brand2total.keySet()) {
				queryStr += " AND brand:" + QueryParser.escape(brand);
			}
			queryStr += " " + osearcher.peelTermText();
			return search(queryStr, orderBy, pageSize, pageNum);
		}
		// Page bounds use the combined count of all brands.
		list.getPageTurn().initWithPage(pageNum, pageSize, total);
		Sort sort = getSort(orderBy);
		SearcherHelper helper = new SearcherHelper();
		// Each brand's share is the page size divided by the brand count in integer division: 20
		// items over 3 brands gives 6 each.
		Map<String, BrandState> ret = helper.filter(brand2total, pageSize
				/ brand2total.size(), pageNum);
		if (ret == null) {
			return list;
		}

		Map<String, List<Product>> brand2product = new HashMap<String, List<Product>>();

		Highlighter highlighter = null;

		for (String brand : ret.keySet()) {
			BrandState bs = ret.get(brand);
			// Brands with nothing to show on this page are not queried.
			if (bs.getCurrentShow() <= 0) {
				continue;
			}
			String s = queryStr;
			s += " AND brand:" + QueryParser.escape(brand);
			Query query = (osearcher.isOpen() && s.length() <= 0) ? null
					: queryParser.parse(s);
			// With show 6 and currentShow 6, the top 12 documents are fetched and positions 6 to
			// 11 are kept.
			int end = ret.get(brand).getShow() + ret.get(brand).getCurrentShow();

			TopDocs topDocs = null;
			if(sort != null) {
				topDocs = osearcher.search(query, null, end, sort);
			} else {
				topDocs = osearcher.search(query, null, end);
			}

			// Same check as in search; the highlighter is rebuilt for each brand's query.
			if (queryStr.indexOf("name:") != -1 && simpleHTMLFormatter != null) {
				highlighter = new Highlighter(simpleHTMLFormatter,
						new QueryScorer(query));
			}
			List<Product> proList = new ArrayList<Product>();
			for (int i = ret.get(brand).getShow(); i < end
					&& i < topDocs.scoreDocs.length; i++) {
				ScoreDoc scoreDoc = topDocs.scoreDocs[i];
				Document doc = osearcher.doc(scoreDoc.doc);
				Product p = createProduct(analyzer, highlighter, doc, false,
						false);
				proList.add(p);
			}
			brand2product.put(brand, proList);
		}

		// The helper merges the per-brand lists into the page's final order.
		list.addAll(helper.range(brand2product, sizePerLine));
		return list;
	}
	
	/**
	 * An exact TermQuery on the stored id, so the value is matched unanalyzed. Only the top hit is
	 * fetched, and null comes back when nothing matches.
	 */
	public Document searchDoc(String entryId) throws IOException, InvalidTokenOffsetsException, ParseException {
		Query query = new TermQuery(new Term("catentryId", entryId));
		TopDocs hits = searcher.search(query, 1);
		for (ScoreDoc scoreDoc : hits.scoreDocs) {
			return searcher.doc(scoreDoc.doc);
		}
		return null;
	}
	
	/**
	 * Same lookup as searchDoc, keyed on the part number.
	 */
	public Document searchDocBySku(String sku) throws IOException, InvalidTokenOffsetsException, ParseException {
		Query query = new TermQuery(new Term("partNumber", sku));
		TopDocs hits = searcher.search(query, 1);
		for (ScoreDoc scoreDoc : hits.scoreDocs) {
			return searcher.doc(scoreDoc.doc);
		}
		return null;
	}

	/**
	 * Single-product lookup that also fills the description, related and bundle fields, without
	 * highlighting.
	 */
	public Product search(String entryId) throws IOException,
			InvalidTokenOffsetsException, ParseException {
		Document doc = searchDoc(entryId);
		if(doc != null) return createProduct(analyzer, null, doc, true, false);
		return null;
	}
	
	public Product searchBySku(String sku) throws IOException,
			InvalidTokenOffsetsException, ParseException {
		Document doc = searchDocBySku(sku);
		if(doc != null) return createProduct(analyzer, null, doc, true, false);
		return null;
	}

	private Product createProduct(Analyzer analyzer,
			Highlighter highlighter, Document doc, boolean withDetail, boolean withSameKeys)
			throws IOException, InvalidTokenOffsetsException {
		return fillProduct(analyzer, highlighter, doc, new Product(), withDetail, withSameKeys);
	}

	/**
	 * Copies the stored fields of one document into p. Every field read directly must exist on
	 * each document, because getField returns null for an absent field and the call on that null
	 * throws. Only bundles and the last four fields are optional.
	 */
	private Product fillProduct(Analyzer analyzer,
			Highlighter highlighter, Document doc, Product p, boolean withDetail, boolean withSameKeys)
			throws IOException, InvalidTokenOffsetsException {
		p.setEntryId(doc.getField("catentryId").stringValue());
		p.setBrand(doc.getField("brand").stringValue());
		p.setSex(doc.getField("sex").stringValue());
		p.setType(doc.getField("type").stringValue());
		// Numeric fields are stored as text and parsed here; a malformed value throws
		// NumberFormatException.
		p.setPriority(Double.parseDouble(doc.getField("priority")
				.stringValue()));
		p.setPartNumber(doc.getField("partNumber").stringValue());
		p.setTenPartNumber(doc.getField("tenPartNumber").stringValue());
		p.setDate(doc.getField("date").stringValue());
		p.setFirstDate(doc.getField("firstDate").stringValue());
		
		String name = doc.getField("name").stringValue();
		if(analyzer != null && highlighter != null) {
			// The best highlighted fragment replaces the name only when one is found; otherwise
			// the plain stored name stays.
			String _name = highlighter.getBestFragment(analyzer, "name", name);
			if(_name != null) {
				name = _name;
			}
		}
		p.setName(name);
		p.setListPrice(Double.parseDouble(doc.getField("listPrice")
				.stringValue()));
		p.setPrice(Double.parseDouble(doc.getField("price").stringValue()));
		p.setPointPrice(Integer.parseInt(doc.getField("pointPrice")
				.stringValue()));
		p.setPoint(doc.getField("point").stringValue());
		p.setSale(Integer.parseInt(doc.getField("sale").stringValue()));
		p.setInventory(Integer.parseInt(doc.getField("inventory").stringValue()));

		// 尺码及对应 entryId
		p.setSizeStr(doc.getField("sizeAndEntryId").stringValue());

		p.setPicNum(Integer.parseInt(doc.getField("picNum").stringValue()));
		p.setColorName(doc.getField("colorName").stringValue());

		p.setPromotion(doc.getField("promotion").stringValue());
		p.setFuns(Integer.parseInt(doc.getField("funs").stringValue()));
		p.setSaleCate(doc.getField("saleCate").stringValue());
		p.setBuyable(Integer.parseInt(doc.getField("buyable").stringValue()));
		p.setSizeWithInventory(doc.getField("sizeWithInventory").stringValue());
		// Category text is comma-separated, with '#' around each value. For "#a#b#,#c#" the
		// primary category is "a", and the category list gets a, b and c.
		String cates[] = doc.getField("category").stringValue().split(",");

		// 取第一个非空类目
		firstCategory:
		for (String _cate : cates) {
			if (_cate.length() == 0)
				continue;
			String[] cate = _cate.split("#");
			for (String c : cate) {
				if (c.length() == 0)
					continue;
				p.setCategory(c);
				break firstCategory;
			}
		}

		// Unlike the loop above, this adds every non-empty value, not just the first.
		for (String _cate : cates) {
			String[] cate = _cate.split("#");
			if (cate != null && cate.length > 0) {
				for (String c : cate) {
					if (c != null && c.length() > 0) {
						p.getCategorys().add(c);
					}
				}
			}
		}

		if (withDetail) {
			p.setShortdescription(doc.getField("shortdescription")
					.stringValue());
			p.setLongdescription(doc.getField("longdescription").stringValue());
			p.setAuxdescription1(doc.getField("auxdescription1").stringValue());
			p.setAuxdescription2(doc.getField("auxdescription2").stringValue());

			// Entries look like entryId=partNumber=colorName. An entry without exactly three parts
			// is skipped, and related stays null when no entry qualifies.
			String related = doc.getField("related").stringValue();
			String s[] = related.split(",");
			for (String kv : s) {
				String[] kvs = kv.split("=");
				if (kvs.length == 3) {
					if (p.getRelated() == null) {
						p.setRelated(new ArrayList<Product>());
					}
					Product _p = new Product();
					_p.setEntryId(kvs[0]);
					_p.setPartNumber(kvs[1]);
					_p.setColorName(kvs[2]);
					
					// 处理空数据
					try {
						p.getRelated().add(VOKit.convertStringFieldValueNull2Blank(_p));
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
			// 加载组合商品
			String bundles = null;
			if(doc.getField("bundles") != null) {
				bundles = doc.getField("bundles").stringValue();
			}
			if(bundles != null && bundles.length() > 0) {
				// Bundles are separated by '*', each written as bundleId#component,component, with
				// component parts entryId^partNumber^name.
				String bs[] = StringUtil.split(bundles, "*", false);
				Bundle firstBundle = null;
				for(String b : bs) {
					if(b == null || b.length() == 0) continue;
					String idWithComponents[] = b.split("#");
					if(idWithComponents.length < 2) continue;
					Bundle bundle = new Bundle();
					bundle.setEntryId(idWithComponents[0]);
					String components[] = idWithComponents[1].split(",");
					for(String component : components) {
						String datas[] = StringUtil.split(component, "^", false);
						// The product itself is left out of its own bundle's components; a
						// component with fewer than three parts throws
						// ArrayIndexOutOfBoundsException.
						if(p.getEntryId().equals(datas[0])) continue;
						Product rp = new Product();
						rp.setEntryId(datas[0]);
						rp.setPartNumber(datas[1]);
						rp.setName(datas[2]);
						bundle.getComponents().add(rp);
					}
					// firstBundle is reassigned until some bundle has been kept, so it ends up as
					// the latest bundle parsed before that point.
					if(p.getBundles().size() == 0) {
						firstBundle = bundle;
					}
					if(bundle.getComponents().size() > 0) {
						p.getBundles().add(bundle);
					}
				}
				// When no parsed bundle has any other component, the last one parsed is still
				// added, even with an empty component list.
				if(p.getBundles().size() == 0 && firstBundle != null) {
					p.getBundles().add(firstBundle);
				}
			}
		}
		p.setMainKeywords(doc.getField("mainKeywords").stringValue());
		p.setKeywords(doc.getField("keywords").stringValue());
		p.setKeywordsCms(doc.getField("keywordsCms").stringValue());
		if(withSameKeys) {
			fillProductSameKeys(p);
		}
		// These fields may be absent from a document; the resulting exception is caught and a
		// default of "" or "0" is used.
		try { 
			p.setDiscount(doc.getField("discount").stringValue());
		} catch(Exception ex) {
			p.setDiscount("");
		}
		try { 
			p.setSupplied(doc.getField("supplied").stringValue());
		} catch(Exception ex) {
			p.setSupplied("0");
		}
		try { 
			p.setLabel(doc.getField("label").stringValue());
		} catch(Exception ex) {
			p.setLabel("0");
		}
		
		try { 
			p.setFirstMonth(doc.getField("firstMonth").stringValue());
		} catch(Exception ex) {
			p.setFirstMonth("");
		}
		return p;
	}
	
	/**
	 * Looks up products that share keywords with a keyword string, after rewriting its fixed brand
	 * entries to the given brand; the upper-case entry gets the brand upper-cased. At most maxSize
	 * products are collected.
	 */
	public List<Product> searchSameKeyPorducts(String brand, String keywords, List<String> kwOrders, int maxSize) {
		Product p = new Product();
		keywords = formatKeywordsPattern(keywords);
		keywords = keywords.replace("品牌/ochirly", "品牌/" + brand)
				.replace("品牌/fiveplus", "品牌/" + brand)
				.replace("品牌/trendiano", "品牌/" + brand)
				.replace("品牌/TRENDIANO", "品牌/" + brand.toUpperCase());
		keywords = formatKeywordsOrders(keywords, kwOrders);
		p.setKeywords(keywords);
		
		fillProductSameKeys(p, maxSize);
		return p.getSamekeys();
	}
	
	/**
	 * Same lookup without any brand rewrite.
	 */
	public List<Product> searchSameKeyPorducts(String keywords, List<String> kwOrders, int maxSize) {
		Product p = new Product();
		keywords = formatKeywordsPattern(keywords);
		keywords = formatKeywordsOrders(keywords, kwOrders);
		p.setKeywords(keywords);
		fillProductSameKeys(p, maxSize);
		return p.getSamekeys();
	}
	
	/**
	 * Uses a default of 10 related products.
	 */
	private void fillProductSameKeys(Product p) {
		int maxSize = 10;
		fillProductSameKeys(p, maxSize);
	}
	
	/**
	 * Rewrites value/category pairs into the #category/value# form. This happens only when the
	 * text contains one of the four category markers or "END"; otherwise the text is returned
	 * unchanged.
	 */
	private String formatKeywordsPattern(String keywords) {
		if(keywords != null && keywords.trim().length() > 0) {
			String[] matchs = new String[]{"END", "/性别", "/品牌", "/类别", "/大分类"};
			// Checks run from the last marker back to "END". The first hit breaks out to the
			// rewrite, and reaching "END" without a hit returns the input.
			for(int i = matchs.length - 1; i >= 0; i--) {
				if(keywords.indexOf(matchs[i]) >= 0) {
					break;
				}
				if("END".equals(matchs[i])) {
					return keywords;
				}
			}
			StringBuffer sb = new StringBuffer();
			// Pairs are split on '#' when one is present, otherwise on CRLF line breaks.
			String[] kwarr = (keywords.indexOf('#') >= 0) ? keywords.split("#") : keywords.split("\r\n");
			for(String kw : kwarr) {
				if(kw.trim().length() > 0 && kw.indexOf('/') >= 0) {
					// "A/性别" becomes "性别/A", so "A/性别#B/品牌" yields "#性别/A#品牌/B#"; pieces without
					// '/' are dropped.
					String _def = kw.substring(kw.indexOf('/') + 1).trim();
					String _kw = kw.substring(0, kw.indexOf('/')).trim();
					sb.append(sb.length() <= 0 ? "#" : "");
					sb.append(_def + "/" + _kw + "#");
				}
			}
			return sb.toString();
		}
		return keywords;
	}
	
	/**
	 * Reorders #key/value# pairs so the keys listed in orders come first, in that order; with no
	 * orders, the text is returned unchanged.
	 */
	private String formatKeywordsOrders(String keywords, List<String> orders) {
		if(keywords != null && keywords.trim().length() > 0) {
			if(orders == null || orders.size() <= 0) return keywords;
			Map<String, Set<String>> kwmap = new HashMap<String, Set<String>>();
			String[] kwarr = (keywords.indexOf('#') >= 0) ? keywords.split("#") : keywords.split("\r\n");
			for(String kw : kwarr) {
				if(kw.trim().length() > 0 && kw.indexOf('/') >= 0) {
					// Here the text before '/' is the key, the reverse of formatKeywordsPattern,
					// which the callers apply first to put pairs in key/value order.
					String _def = kw.substring(0, kw.indexOf('/')).trim();
					String _kw = kw.substring(kw.indexOf('/') + 1).trim();
					Set<String> sets = kwmap.get(_def);
					if(sets == null) {
						sets = new HashSet<String>();
					}
					// Duplicate values under one key collapse into one, and values within a key
					// come out in HashSet order.
					sets.add(_kw);
					kwmap.put(_def, sets);
				}
			}
			
			Set<String> did = new HashSet<String>();
			
			StringBuffer sb = new StringBuffer();
			for(String def : orders) {
				Set<String> sets = kwmap.get(def);
				if(sets != null && sets.size() > 0) {
					for(String kw : sets) {
						sb.append(sb.length() <= 0 ? "#" : "");
						sb.append(def + "/" + kw + "#");
					}
					did.add(def);
				}
			}
			
			// Keys not named in orders follow in HashMap order.
			for(String def : kwmap.keySet()) {
				if(did.contains(def)) continue;
				Set<String> sets = kwmap.get(def);
				if(sets != null && sets.size() > 0) {
					for(String kw : sets) {
						sb.append(sb.length() <= 0 ? "#" : "");
						sb.append(def + "/" + kw + "#");
					}
				}
			}
			
			return sb.toString();
		}
		return keywords;
	}
	
	/**
	 * Fills p's same-key list. It first adds products matching the whole keyword string as one
	 * phrase, then, if the list is still short of maxSize, products matching combinations of
	 * keyword groups.
	 */
	private void fillProductSameKeys(Product p, int maxSize) {
		String keywords = formatKeywordsPattern(p.getKeywords());
		if(keywords == null || keywords.trim().length() <= 0) return;
		List<Product> samekeys = p.getSamekeys();
		if(samekeys == null) {
			samekeys = new ArrayList<Product>();
			p.setSamekeys(samekeys);
		}
		// 完全匹配
		try {
			// An exception in the exact-match query is ignored so that the partial matching below
			// still runs.
			String word = " and keywords:(+\"" + keywords + "\")";
			appendSearchSameKeys(p, samekeys, maxSize, word);
		} catch (Exception e) {
		}
		if(samekeys.size() >= maxSize) return;
		
		// 部分匹配
		Map<String, String> wmap = new LinkedHashMap<String, String>();
		// Pairs are grouped by key, the text before the first '/'. For example, #k/a#k/b#j/c#
		// gives two groups: quoted k/a and k/b for key k, and quoted j/c for key j. Groups keep
		// first-seen order.
		String words[] = keywords.split("#");
		for(String word : words) {
			if(word != null && word.trim().length() > 0) {
				word = word.trim();
				String key = (word.indexOf('/') > 0) ? word.substring(0, word.indexOf('/')) : word;
				String val = wmap.get(key);
				if(val == null) {
					val = "";
				}
				val += ((val.length() > 0) ? " " : "");
				val += "\"" + word + "\"";
				wmap.put(key, val);
			}
		}
		List<String> list = new LinkedList<String>(wmap.values());
		// At most the first six groups take part.
		int matchLength = list.size() > 6 ? 6 : list.size();
		List<String> seqs = SearchUtil.getSeqList(matchLength);
		if(seqs.size() > 0) {
			// The last sequence from getSeqList is dropped before any sequence is used.
			seqs.remove(seqs.size() - 1);
		}
		for(String seq : seqs) {
			StringBuffer sb = new StringBuffer();
			sb.append(" and keywords:(");
			// Each '1' at position i makes group i required: sequence "10" with groups G0 and G1
			// gives " and keywords:(+(G0)) ".
			for(int i = 0; i < seq.length(); i++) {
				char c = seq.charAt(i);
				if(c == '1') {
					String word = list.get(i);
					sb.append(i > 0 ? " +" : "+");
					sb.append("(" + word + ")");
				}
			}
			sb.append(") ");
			try {
				appendSearchSameKeys(p, samekeys, maxSize, sb.toString());
			} catch (Exception e) {
				// A query that fails to parse or run stops the partial matching.
				break;
			}
			if(samekeys.size() >= maxSize) break;
		}
		p.setSamekeys(samekeys);
	}
	
	/**
	 * Runs one keyword clause that excludes p's own part number, and appends hits whose part
	 * numbers are not yet present until samekeys holds maxSize.
	 */
	private void appendSearchSameKeys(Product p, List<Product> samekeys, int maxSize, String word) throws Exception {
		if(word == null || word.trim().length() <= 0) return;
		// Seeded with the collected part numbers and p's own, so that neither a repeat nor the
		// product itself gets added.
		HashSet<String> existsSet = new HashSet<String>();
		for(Product pro : samekeys) {
			existsSet.add(pro.getPartNumber());
		}
		existsSet.add(p.getPartNumber());
		// A bare clause gets the keywords field prefix.
		word = (word.indexOf("keywords:") < 0) ? " and keywords:"+word : word;
		String queryStr = "-partNumber:" + p.getPartNumber() + word;
		// Sorts newest first by firstDate, then by higher inventory, then by higher sales.
		Sort sort = new Sort(
				new SortField[] { 
						new SortField("firstDate", SortField.STRING, true),
						new SortField("inventory", SortField.FLOAT, true),
						new SortField("sale", SortField.FLOAT, true)}
				);
		
		try {
			QueryParser queryParser = new QueryParser(Version.LUCENE_30,
					"combinedField", analyzer);
			Query query = queryParser.parse(queryStr);
			// Only maxSize hits are fetched, and hits skipped as duplicates are not replaced, so
			// fewer products may be added.
			TopDocs topDocs = searcher.search(query, null, maxSize, sort);
			for (ScoreDoc sdoc : topDocs.scoreDocs) {
				Document doc = searcher.doc(sdoc.doc);
				Product product = fillProduct(analyzer, null, doc, new Product(), false, false);
				if(!existsSet.contains(product.getPartNumber())) {
					samekeys.add(product);
					existsSet.add(product.getPartNumber());
					
					if (samekeys.size() >= maxSize) {
						break;
					}
				}
			}
		} catch (Exception e) { 
			// Rethrown so the caller decides what to do: the exact match ignores it, and the
			// partial loop stops.
			throw e;
		}
	}
	
	/**
	 * Each item becomes a string sort field, where isReserve true means descending.
	 */
	private Sort getSort(List<SortItem> sortItems) {
		List<SortField> fields = new ArrayList<SortField>();
		for (SortItem item : sortItems) {
			fields.add(Sorting.getStringSortField(item.getFieldName(), 
					item.isReserve()));
		}
		return new Sort(fields.toArray(new SortField[fields.size()]));
	}

	/**
	 * Parses comma-separated "field dir" items: "price desc,sale asc" sorts by price descending,
	 * then sale ascending. An item must split on single spaces into exactly two parts, so " sale
	 * asc" after ", " is skipped. Any direction other than desc is ascending, and null comes back
	 * when no item is valid.
	 */
	private Sort getSort(String orderBy) {
		if(orderBy != null) {
			List<SortItem> sorts = new ArrayList<SortItem>();
			String[] orders = orderBy.split(",");
			for(String order : orders) {
				String[] s = order.split(" ");
				if(s.length == 2) {
					SortItem sortItem = new SortItem();
					sortItem.setFieldName(s[0]);
					if("desc".equalsIgnoreCase(s[1].trim())) {
						sortItem.setReserve(true);
					} else {
						sortItem.setReserve(false);
					}
					sorts.add(sortItem);
				}
			}
			if(sorts.size() > 0) {
				return getSort(sorts);
			}
		}
		return null;
	}
	
	/**
	 * Opens the on-disk index only to compare versions, then loads a fresh in-memory copy when it
	 * changed. The old reader is closed a period after the swap, so a search still running on it
	 * can finish.
	 */
	private void mayReopen() {
		// Any failure is printed, and the current searcher stays in use.
		try {
			IndexReader oldReader = searcher.getIndexReader();
			Directory d = getDirectory();
			IndexReader newReader = IndexReader.open(d, true);
			// A temporary reader is opened only to read the version on disk; it is closed,
			// together with its directory, right away.
			boolean changed = newReader.getVersion() != oldReader.getVersion();
			newReader.close();
			if(d != null) {
				d.close();
			}
			if(changed) {
				System.out.println("index data changed!");
				// The new copy is loaded from a fresh directory, because the one used for the
				// version check has been closed.
				Directory directory = new RAMDirectory(getDirectory());
				newReader = IndexReader.open(directory, true);
				// Assigning the volatile field publishes the new searcher, while searches already
				// running keep the old one.
				searcher = new org.apache.lucene.search.IndexSearcher(newReader);
				IndexSearcher.closeLater(oldReader, reopenPeriod);
				// Cached conditions belong to the old index, so they are dropped.
				clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live map rather than a copy, so whatever callers cache here is dropped on the
	 * next reload.
	 */
	public Map<String, Condition> getConditions() {
		return conditions;
	}

	/**
	 * Called by the timer once per period.
	 */
	@Override
	public void run() {
		mayReopen();
	}
	
	private void clearCache() throws Exception {
		conditions.clear();
	}

	public String getIndexPath() {
		return indexPath;
	}

	/**
	 * Takes effect at the next reload check, which reads the new location; the loaded copy is
	 * replaced only when that check sees a different version.
	 */
	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	/**
	 * Adds key:value with the value escaped but neither trimmed nor split on commas like the list
	 * filters; a null or empty value adds nothing.
	 */
	private void addCondition(StringBuffer sb, String key, String value) {
		if (value != null && value.length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(key);
			sb.append(":");
			sb.append(QueryParser.escape(value));
		}
	}
}
