/*
 * Loads a Lucene index for one store and catalog into memory and answers product searches against
 * it, while a shared daemon Timer periodically reloads the in-memory copy when the index version
 * on disk changes. The filter-based search assembles a Lucene query string, and the query-string
 * searches parse it with the IK or keyword analyzer and run it through an OptionSearcher that
 * wraps the current searcher. They then page and optionally sort and highlight the hits, and turn
 * each stored document into a Product. Bundle components are completed afterwards by batched
 * catentryId lookups, and products filled with bundles also get up to four products that share
 * their keywords. The volatile searcher field is replaced by the timer thread; the reader it
 * replaces is closed one reopen period later, and the conditions map is cleared at the same time.
 */
package com.calnotro.ec.search.searcher;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.indexing.BuildSearchIndex;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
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
 * Each instance is also a TimerTask, and every run checks whether the index must be reloaded.
 */
public class IndexSearcher extends TimerTask {

	protected static Logger logger = Logger.getLogger(IndexSearcher.class);
	
	/**
	 * These three values locate the index directory through SearchUtil; the path constructor
	 * leaves storeId and catalogId null.
	 */
	private String storeId = null;
	private String catalogId = null;
	private String indexPath = null;
	/**
	 * Seconds between reload checks, and also the delay before a swapped-out reader is closed.
	 */
	private int reopenPeriod = 60;
	/**
	 * Expected as "prefix,suffix"; while simpleHTMLFormatter stays null, no highlighting is done.
	 */
	private String highlightFormat = null;
	private SimpleHTMLFormatter simpleHTMLFormatter = null;

	/**
	 * Volatile so that search threads see the searcher swapped in by the timer thread.
	 */
	private volatile org.apache.lucene.search.IndexSearcher searcher = null;

	private Analyzer ikAnalyzer = new IKAnalyzer();
    private Analyzer keyAnalyzer = new KeywordAnalyzer();
	/**
	 * Cleared whenever a changed index is loaded; the map itself is handed out by getConditions.
	 */
	private Map<String, Condition> conditions = new HashMap<String, Condition>();

	/**
	 * One daemon timer is shared by every instance and by closeLater, so it does not keep the JVM
	 * alive.
	 */
	private static Timer timer = new Timer(true);

	/**
	 * Builds from Constants and schedules the first reload check after one second, then every
	 * reopenPeriod seconds (60 gives 60000 ms); a scheduling failure is only printed and the
	 * instance is still returned.
	 */
	public static IndexSearcher getInstance() {
		IndexSearcher indexSearcher = new IndexSearcher();
		try {
			timer.schedule(indexSearcher, 1000,
					indexSearcher.reopenPeriod * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return indexSearcher;
	}
	
	/**
	 * The path constructor never sets reopenPeriod, so this instance keeps the field default of 60
	 * seconds.
	 */
	public static IndexSearcher getInstance(String path){
		logger.info("init search instance by path:" + path);
		IndexSearcher indexSearcher = new IndexSearcher(path);
		try {
			timer.schedule(indexSearcher, 1000,
					indexSearcher.reopenPeriod * 1000);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return indexSearcher;
	}
	
	
	/**
	 * The index is built first when SearchUtil does not find a Lucene index directory; if loading
	 * then fails, the error is printed and searcher stays null.
	 */
	private IndexSearcher() {
		this.storeId = String.valueOf(Constants.STORE_ID);
		this.catalogId = Constants.CATALOG_ID;
		this.indexPath = Constants.INDEXING_PATH;
		// A nonzero refresh period is the reopen period; zero falls back to 60 seconds.
		this.reopenPeriod = Constants.INDEXING_REFRESH_PERIOD != 0 ? Constants.INDEXING_REFRESH_PERIOD
				: 60;
		this.highlightFormat = Constants.INDEXING_HIGHLIGHTER_FORMAT;

		// A format such as "<b>,</b>" splits into exactly two parts and gives the pre and post
		// tags; "a,b,c" or a value without a comma leaves the formatter null.
		if ((this.highlightFormat != null)
				&& (this.highlightFormat.length() > 0)) {
			String[] formats = this.highlightFormat.split(",");
			if (formats.length == 2) {
				this.simpleHTMLFormatter = new SimpleHTMLFormatter(formats[0],
						formats[1]);
			}
		}

		if (!SearchUtil.isLuceneIndexDir(this.indexPath, this.storeId,
				this.catalogId)) {
			BuildSearchIndex builder = new BuildSearchIndex();
			builder.build();
		}

		try {
			// RAMDirectory copies the whole index into memory, so later searches read that copy
			// until the next reload.
			Directory directory = new RAMDirectory(getDirectory());

			IndexReader reader = IndexReader.open(directory, true);
			this.searcher = new org.apache.lucene.search.IndexSearcher(reader);
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * No index is built here and no highlight formatter is set; getDirectory receives null storeId
	 * and catalogId.
	 */
	private IndexSearcher(String path){
		this.indexPath = path;
		try {
			Directory directory = new RAMDirectory(getDirectory());

			IndexReader reader = IndexReader.open(directory, true);
			this.searcher = new org.apache.lucene.search.IndexSearcher(reader);
		} catch (CorruptIndexException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Each call returns a new Directory; mayReopen closes the one it uses for its version check.
	 */
	private Directory getDirectory() throws IOException {
		return SearchUtil.getDirectory(this.indexPath, this.storeId,
				this.catalogId);
	}

	/**
	 * Every non-empty filter adds one clause, joined with " AND ". Example: name "shirt" and color
	 * "red" give "(name:shirt OR partNumber:shirt) AND colorName:red". Values go into the query
	 * text as given (some trimmed), so query syntax inside them reaches the parser.
	 */
	public PageList<Product> search(String cate, String name, String color,
			String size, int maxInventory, String keywords, String firstDate,
			String typeId, String beginPrice, String endPrice, String orderBy,
			int pageSize, int pageNum) throws IOException, ParseException,
			InvalidTokenOffsetsException {
		StringBuffer sb = new StringBuffer();

		if ((name != null) && (name.trim().length() > 0)) {
			sb.append("(name:");
			sb.append(name.trim());
			sb.append(" OR partNumber:");
			sb.append(name.trim());
			sb.append(")");
		}

		// Groups split on ';' are ANDed; the categories of a group, split on ',', sit
		// space-separated in one pair of parentheses and are combined by the parser's default
		// operator. Example: "a,b;c" gives "(category:#a# category:#b# ) AND (category:#c# )".
		if ((cate != null) && (cate.trim().length() > 0)) {
			String[] groups = cate.trim().split(";");
			for (String group : groups) {
				if (group.trim().length() != 0) {
					if (sb.length() > 0) {
						sb.append(" AND ");
					}
					sb.append("(");
					String[] cates = group.trim().split(",");
					for (String _cate : cates) {
						if (_cate.trim().length() > 0) {
							sb.append("category:#");
							sb.append(_cate);
							sb.append("#");
							sb.append(" ");
						}
					}
					sb.append(")");
				}
			}
		}
		
		if (color != null && color.length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("colorName:");
			sb.append(color);
		}

		if ((size != null) && (size.trim().length() > 0)) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("sizeWithInventory:#");
			sb.append(size);
			sb.append("#");
		}

		// A maxInventory of zero or less adds no clause; otherwise the range runs from 1 to
		// maxInventory, both formatted with the formatter BuildSearchIndex exposes.
		if (maxInventory > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("inventory:[" + BuildSearchIndex.numberFormatter.format(1)+" TO ");
			sb.append(BuildSearchIndex.numberFormatter.format(maxInventory));
			sb.append("]");
		}

		if ((keywords != null) && (keywords.length() > 0)) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("keywords:");
			sb.append(keywords);
		}

		if ((firstDate != null) && (firstDate.length() > 0)) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("firstDate:");
			sb.append(firstDate);
		}

		// With only beginPrice the upper bound is 99999; with only endPrice the lower bound is 0.
		// Example: begin "10", end blank gives price:[fmt(10) TO fmt(99999)]. Text that is not a
		// number makes Float.valueOf throw NumberFormatException.
		if (beginPrice != null && beginPrice.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("price:[");
			sb.append(BuildSearchIndex.priceFormatter.format(Float.valueOf(beginPrice.trim())));
			sb.append(" TO ");
			if (endPrice != null && endPrice.trim().length() > 0) {
				sb.append(BuildSearchIndex.priceFormatter.format(Float.valueOf(endPrice.trim())));
			} else {
				sb.append(BuildSearchIndex.priceFormatter.format(Float.valueOf("99999")));
			}
			sb.append("]");
		} else if (endPrice != null && endPrice.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("price:[");
			sb.append(BuildSearchIndex.priceFormatter.format(Float.valueOf("0")));
			sb.append(" TO ");
			sb.append(BuildSearchIndex.priceFormatter.format(Float.valueOf(endPrice.trim())));
			sb.append("]");
		}

		if (typeId != null && typeId.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append("(typeId:");
			sb.append(typeId.trim());
			sb.append(")");
		}

		// With no filters set this passes an empty string, which the search below turns into a
		// whole-catalog query.
		return search(sb.toString(), orderBy, pageSize, pageNum);
	}

	/**
	 * true parses with the IK analyzer, which splits text into words; false uses KeywordAnalyzer,
	 * which keeps the whole text as one token.
	 */
	public PageList<Product> search(String queryStr, String orderBy,
			int pageSize, int pageNum,boolean isAnalyze) throws IOException,
			ParseException, InvalidTokenOffsetsException {
	    if(isAnalyze){
	        return search(queryStr, orderBy,
                    pageSize, pageNum,ikAnalyzer);  
	    }else{
            return search(queryStr, orderBy,
                    pageSize, pageNum,keyAnalyzer);  
        }  
	}
	
	public PageList<Product> search(String queryStr, String orderBy,
			int pageSize, int pageNum) throws IOException,
			ParseException, InvalidTokenOffsetsException {
		return search(queryStr, orderBy,
				pageSize, pageNum,true);		
	}

	/**
	 * Runs two passes: one only to count hits for paging, then one for the top hits up to the
	 * page's end, from which the page's slice becomes Products.
	 */
	public PageList<Product> search(String queryStr, String orderBy,
			int pageSize, int pageNum,Analyzer analyzer) throws IOException,
			ParseException, InvalidTokenOffsetsException {

		PageList<Product> list = new PageList<Product>(pageNum, pageSize,
				0);

		// An empty query matches the whole catalog. Without a catalogId the catalog is the part of
		// indexPath after the last '/', e.g. "/data/idx/10051" gives "catalog:10051"; a path
		// without '/' is used whole.
		if ((queryStr == null) || (queryStr.trim().length() == 0)) {
			if(this.catalogId == null){
				String tmpcatalogId =  indexPath.substring(indexPath.lastIndexOf("/")+1);
				queryStr = (new StringBuilder()).append("catalog:").append(tmpcatalogId).toString();
				logger.info("catalogId:"+tmpcatalogId);
			}else{
				queryStr = (new StringBuilder()).append("catalog:")
					.append(this.catalogId).toString();
			}
			
		}
		// The OptionSearcher is built on each call around whatever searcher is current, so a
		// reload between calls takes effect at the next search.
		OptionSearcher osearcher = new OptionSearcher();
		osearcher.register(new ExhibitSearcher(searcher));
		osearcher.register(new DefaultSearcher(searcher));

		queryStr = osearcher.peelSelfTerm(queryStr);

		QueryParser queryParser = new QueryParser(Version.LUCENE_30,
				"combinedField", analyzer);

		Query query = null;
		// When peelSelfTerm leaves nothing and the OptionSearcher reports open, the query stays
		// null and is passed on as null.
		if (osearcher.isOpen()&&queryStr.length() <= 0) {
			query = null;
		}else{
			query = queryParser.parse(queryStr);
		}

		// The collector keeps at most 300 docs, but totalHits counts every match; zero hits return
		// the empty page.
		TopScoreDocCollector collector = TopScoreDocCollector.create(300, false);
		// This only logs; the search continues with whatever the OptionSearcher does.
		if (searcher == null) {
			logger.error("search is null");
		}
		osearcher.search(query, collector);
		TopDocs topDocs = collector.topDocs();
		if (topDocs.totalHits == 0) {
			return list;
		}
		
		list.getPageTurn().initWithPage(pageNum, pageSize, topDocs.totalHits);

		// "price desc,sale asc" gives two SortItems; any word other than "desc" means not
		// reversed. Entries that do not split into exactly two parts on a space are skipped, e.g.
		// " sale asc" after a comma with a space splits into three parts.
		Sort sort = null;
		if (orderBy != null) {
			List<SortItem> sorts = new ArrayList<SortItem>();
			String[] orders = orderBy.split(",");
			for (String order : orders) {
				String[] s = order.split(" ");
				if (s.length == 2) {
					SortItem sortItem = new SortItem();
					sortItem.setFieldName(s[0]);
					if ("desc".equalsIgnoreCase(s[1].trim())) {
						sortItem.setReserve(true);
					} else {
						sortItem.setReserve(false);
					}
					sorts.add(sortItem);
				}
			}
			if (sorts.size() > 0) {
				sort = getSort(sorts);
			}
		}

		// The second pass asks for every hit up to the page's end, and the loop keeps only the
		// start-to-end slice, stopping early when fewer hits exist.
		int end = list.getPageTurn().getEnd();
		if (sort != null) {
			topDocs = osearcher.search(query, null, end, sort);
		} else {
			topDocs = osearcher.search(query, null, end);
		}

		Highlighter highlighter = null;
		// This tests the query string left after peelSelfTerm, and highlighting also needs a
		// configured formatter.
		if ((queryStr.indexOf("name:") != -1) && (simpleHTMLFormatter != null)) {
			highlighter = new Highlighter(simpleHTMLFormatter, new QueryScorer(
					query));
		}
		for (int i = list.getPageTurn().getStart(); i < end; i++) {
			if (i >= topDocs.scoreDocs.length)
				break;
			ScoreDoc scoreDoc = topDocs.scoreDocs[i];
			Document doc = osearcher.doc(scoreDoc.doc);

			// withBundle true also turns on the same-keys lookup for every result on the page, so
			// each result can cost further searches.
			Product p = createProduct(analyzer,highlighter, doc, true, false);
			list.add(p);
		}

		fillBundle(queryParser, list);

		return list;
	}

	/**
	 * Exact term match on catentryId, with no analyzer involved; returns the first stored
	 * document, or null when none matches.
	 */
	public Document searchDoc(String entryId) throws IOException,
	InvalidTokenOffsetsException, ParseException {
		Product product = null;
		Query query = new TermQuery(new Term("catentryId", entryId));
		TopDocs hits = searcher.search(query, 1);
		for (ScoreDoc scoreDoc : hits.scoreDocs) {
			return searcher.doc(scoreDoc.doc);
		}
		return null;
	}
	
	/**
	 * Fills the product with details, bundles and same-keyword products, then completes its bundle
	 * components; returns null when the id is not found.
	 */
	public Product search(String entryId) throws IOException,
			InvalidTokenOffsetsException, ParseException {
		Analyzer analyzer = ikAnalyzer;
		Product product = null;
		Query query = new TermQuery(new Term("catentryId", entryId));
		TopDocs hits = searcher.search(query, 1);
		for (ScoreDoc scoreDoc : hits.scoreDocs) {
			Document doc = searcher.doc(scoreDoc.doc);
			product = createProduct(analyzer, null, doc, true, true);
		}
		if (product != null) {
			QueryParser queryParser = new QueryParser(Version.LUCENE_30,
					"combinedField", analyzer);
			PageList<Product> pageList = new PageList<Product>();
			pageList.add(product);
			fillBundle(queryParser, pageList);
			return product;
		}
		return null;
	}

	/**
	 * Collects the component entry ids of every bundle on the page into OR lists of at most 100
	 * ids each, e.g. 250 ids give batches of 100, 100 and 50, and queries each as
	 * catentryId:(...).
	 */
	private void fillBundle(QueryParser queryParser,
			PageList<Product> list) throws ParseException, IOException,
			InvalidTokenOffsetsException {
		if (list.size() > 0) {
			List<String> ors = new ArrayList<String>();
			int num = 0;
			StringBuffer sb = new StringBuffer();
			for (Product p : list) {
				for (Bundle bundle : p.getBundles()) {
					for (Product component : bundle.getComponents()) {
						if (sb.length() > 0) {
							sb.append(" OR ");
						}
						sb.append(component.getEntryId());
						// The counter holds the ids in the current batch and restarts after each
						// full batch of 100.
						if (++num >= 100) {
							ors.add(sb.toString());
							num = 0;
							sb.setLength(0);
						}
					}
				}
			}
			if (sb.length() > 0) {
				ors.add(sb.toString());
			}
			if (ors.size() == 0) {
				return;
			}

			for (String or : ors) {
				String queryStr = (new StringBuilder()).append("catentryId:(")
						.append(or).append(")").toString();

				Query query = queryParser.parse(queryStr);

				// Each batch keeps up to its 100 hits.
				TopScoreDocCollector collector = TopScoreDocCollector.create(100,
						false);
				searcher.search(query, collector);
				TopDocs topDocs = collector.topDocs();
				for (ScoreDoc sdoc : topDocs.scoreDocs) {
					Document doc = searcher.doc(sdoc.doc);
					// One hit fills every placeholder with that entry id, across all products on
					// the page.
					fillBundleProduct(doc, list);
				}
			}

			// Placeholders that no query matched still have a null name and are dropped; a bundle
			// can be left with no components.
			for (Product p : list) {
				for (Bundle bundle : p.getBundles()) {
					Iterator<Product> iterator = bundle.getComponents().iterator();
					while (iterator.hasNext()) {
						Product component=iterator.next();
						if (component.getName() == null) {
							iterator.remove();
						}
					}
				}
			}

		}
	}

	/**
	 * Scans every bundle component of every product, filling only stored fields, with no
	 * highlighting, bundles, details or same-keys lookup.
	 */
	private void fillBundleProduct(Document doc,
			PageList<Product> list) throws IOException, InvalidTokenOffsetsException {
		String entryId = doc.getField("catentryId").stringValue();
		for (Product p : list) {
			for (Bundle bundle : p.getBundles()) {
				for (Product component : bundle.getComponents()) {
					if (component.getEntryId().equals(entryId)) {
						fillProduct(null,null, doc, component, false, false);
					}
				}
			}
		}
	}

	private Product createProduct(Analyzer analyzer,Highlighter highlighter, Document doc,
			boolean withBundle, boolean withDetail) throws IOException,
			InvalidTokenOffsetsException {

		return fillProduct(analyzer,highlighter, doc, new Product(), withBundle,
				withDetail);
	}

	/**
	 * The same-keys lookup follows withBundle.
	 */
	private Product fillProduct(Analyzer analyzer,Highlighter highlighter, Document doc,
			Product p, boolean withBundle, boolean withDetail) throws IOException,
			InvalidTokenOffsetsException {
		return fillProduct(analyzer,highlighter, doc, p, withBundle, withDetail, withBundle);
	}

	/**
	 * Every field read here must be stored in the document: Document.getField returns null for a
	 * missing field, and stringValue then throws NullPointerException; numeric fields with other
	 * text throw NumberFormatException.
	 */
	private Product fillProduct(Analyzer analyzer,Highlighter highlighter, Document doc,
			Product p, boolean withBundle, boolean withDetail, boolean withSameKeys)
			throws IOException, InvalidTokenOffsetsException {

		p.setEntryId(doc.getField("catentryId").stringValue());
		p.setPriority(Double.parseDouble(doc.getField("priority").stringValue()));
		p.setPartNumber(doc.getField("partNumber").stringValue());
		p.setDate(doc.getField("date").stringValue());
		p.setFirstDate(doc.getField("firstDate").stringValue());

		String name = doc.getField("name").stringValue();
		// The best highlighted fragment replaces the name; when the highlighter finds none, the
		// plain name is kept.
		if ((analyzer!=null) &&(highlighter != null)) {
			String _name = highlighter.getBestFragment(analyzer, "name", name);
			if (_name != null) {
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

		p.setSizeStr(doc.getField("sizeAndEntryId").stringValue());
		p.setPicNum(Integer.parseInt(doc.getField("picNum").stringValue()));
		p.setColorName(doc.getField("colorName").stringValue());
		p.setFuns(Integer.parseInt(doc.getField("funs").stringValue()));
		p.setSaleCate(doc.getField("saleCate").stringValue());
		p.setBuyable(Integer.parseInt(doc.getField("buyable").stringValue()));

		p.setSizeWithInventory(doc.getField("sizeWithInventory").stringValue());

		// Example: "#12#,#34#" splits into "#12#" and "#34#", and "#12#".split("#") gives "" and
		// "12", so "12" becomes the main category.
		String[] cates = doc.getField("category").stringValue().split(",");
		// the first non-empty category part becomes the main category
		categories:
		for (String _cate : cates) {
			if (_cate.length() != 0) {
				String[] cate = _cate.split("#");
				for (String c : cate) {
					if (c.length() != 0) {
						p.setCategory(c);
						break categories;
					}
				}
			}
		}
		// Only index 1 is taken, so "#12#" adds "12", while a part without a leading '#', such as
		// "12#", adds nothing.
		for(final String _cate:cates){
			String[] cate = _cate.split("#");
			if(cate!=null && (cate.length > 1)){
				p.getCategorys().add(cate[1]);
			}
		}

		// Entries are space-separated "bundleId#name#comp1,comp2", optionally followed by
		// "#picNum". The product's own entry id is left out of its components, and a bundle is
		// added only if other components remain.
		if (withBundle) {
			String bundles = doc.getField("bundles").stringValue();
			if ((bundles != null) && (bundles.length() > 0)) {
				String[] bs = bundles.split(" ");
				Bundle firstBundle = null;

				for (String b : bs) {
					if ((b != null) && (b.length() != 0)) {
						String[] idWithComponents = b.split("#");
						if (idWithComponents.length >= 3) {
							Bundle bundle = new Bundle();
							bundle.setEntryId(idWithComponents[0]);
							bundle.setName(idWithComponents[1]);

							String[] components = idWithComponents[2]
									.split(",");
							for (String component : components) {
								if (!p.getEntryId().equals(component)) {
									Product rp = new Product();
									rp.setEntryId(component);
									bundle.getComponents().add(rp);
								}
							}
							if ((idWithComponents.length > 3)
									&& (idWithComponents[3].length() > 0)) {
								bundle.setPicNum(Integer
										.parseInt(idWithComponents[3]));
							}
							// firstBundle is reassigned while no bundle has been added, so it
							// holds the last bundle parsed before any was added. If none is added,
							// it is that last parsed bundle, e.g. for product P, "B1#n1#P B2#n2#P"
							// keeps B2.
							if (p.getBundles().size() == 0) {
								firstBundle = bundle;
							}
							if (bundle.getComponents().size() > 0) {
								p.getBundles().add(bundle);
							}
						}
					}
				}
				if ((p.getBundles().size() == 0) && (firstBundle != null)) {
					p.getBundles().add(firstBundle);
				}

			}

		}

		// related holds comma-separated "entryId=partNumber" pairs; an entry that does not split
		// into exactly two parts is skipped, and the list stays null when no pair is valid.
		if (withDetail) {
			p.setShortdescription(doc.getField("shortdescription")
					.stringValue());
			p.setLongdescription(doc.getField("longdescription").stringValue());
			p.setAuxdescription1(doc.getField("auxdescription1")
					.stringValue());
			p.setAuxdescription2(doc.getField("auxdescription2")
					.stringValue());

			p.setPromotion(doc.getField("promotion").stringValue());

			String related = doc.getField("related").stringValue();
			String[] s = related.split(",");
			for (String kv : s) {
				String[] kvs = kv.split("=");
				if (kvs.length == 2) {
					if (p.getRelated() == null) {
						p.setRelated(new ArrayList<Product>());
					}
					Product _p = new Product();
					_p.setEntryId(kvs[0]);
					_p.setPartNumber(kvs[1]);

					p.getRelated().add(_p);
				}
			}
		}
		
		p.setKeywords(doc.getField("keywords").stringValue());
		if(withSameKeys){
			fillProductSameKeys(p);
		}
		
		return p;
	}
	
	/**
	 * Tries the whole keyword string first; if fewer than maxSize products were found, searches
	 * combinations of the '#'-separated words. Each '1' at position i of a sequence from
	 * SearchUtil.getSeqList requires word i, e.g. "101" over a, b, c gives " AND keywords:(+\"a\"
	 * +\"c\") ".
	 */
	private void fillProductSameKeys(Product p){
		int maxSize = 4;
		String keywords = p.getKeywords();
		if(keywords==null || keywords.trim().length()<=0){
			return;
		}
		
		List<Product> samekeys = p.getSamekeys();
		if (samekeys == null) {
			samekeys = new ArrayList<Product>();
			p.setSamekeys(samekeys);
		}

		//全词匹配
		try {
			// A failure here is ignored and the word combinations are still tried.
			appendSearchSameKeys(p, samekeys,maxSize,keywords);
		} catch (Exception e) {
		}
				
		if (samekeys.size() >= maxSize) {
			return;
		}
		

		//	拆分成单词
		List<String> list = new LinkedList<String>();
		String[] words = keywords.split("#");
		for (String word : words){
			if(word == null || word.trim().length() <= 0){
				continue;
			}
			list.add(word.trim());
		}

		//找出组合关键字序列
		List<String> seqs = SearchUtil.getSeqList(list.size());
		if(seqs.size()>0){
			//头尾的组合肯定已经找过
			seqs.remove(seqs.size()-1); //去尾
		}
		if(seqs.size()>0){
			seqs.remove(0); //砍头
		}
		for (String seq : seqs){
			StringBuffer sb = new StringBuffer();
			sb.append(" AND keywords:(");
			for(int i=0;i<seq.length();i++){
				char c = seq.charAt(i);
				if(c=='1'){
					String word = list.get(i);
					sb.append(i>0?" +":"+");
					sb.append("\""+word+"\"");
				}
			}
			sb.append(") ");
			try {
				appendSearchSameKeys(p, samekeys,maxSize,sb.toString());
			} catch (Exception e) {
				// Any failure stops the remaining combinations, keeping what was already found.
				break;
			}
			
			if (samekeys.size() >= maxSize) {
				break;
			}
		}
		p.setSamekeys(samekeys);
	}
	
	/**
	 * The product itself is excluded twice: by -partNumber in the query and by seeding the set of
	 * part numbers already collected. Example: part "A1", word "x", saleCate "s" gives
	 * "-partNumber:A1 AND keywords:x AND saleCate:s".
	 */
	private void appendSearchSameKeys(Product p ,List<Product> samekeys,int maxSize,String word) throws Exception{
		if(word == null || word.trim().length() <= 0){
			return;
		}
		
		HashSet existsSet = new HashSet();
		for(Product pro : samekeys){
			existsSet.add(pro.getPartNumber());
		}
		existsSet.add(p.getPartNumber());
		
		word =  word.indexOf("keywords:")<0?" AND keywords:"+word:word;
		String queryStr="-partNumber:"+p.getPartNumber()+word;
		
		if(p.getSaleCate()!=null && p.getSaleCate().length()>0){
			queryStr +=  " AND saleCate:" + p.getSaleCate();
		}
		logger.info("SearchSameKeys() queryStr: " + queryStr);
		Sort sort = new Sort(new SortField[] { new SortField("sale", SortField.FLOAT, true) });
		try {
			QueryParser queryParser = new QueryParser(Version.LUCENE_30,
					"combinedField", ikAnalyzer);
			Query query = queryParser.parse(queryStr);
			// Asks only for the free slots, e.g. 4 - 1 = 3, ordered by sale as floats from highest
			// down; duplicates skipped below can leave fewer added than requested.
			TopDocs topDocs = searcher.search(query,null,maxSize-samekeys.size(), sort);
			for (ScoreDoc sdoc : topDocs.scoreDocs) {
				Document doc = searcher.doc(sdoc.doc);
				// withSameKeys is false here, so filling these products starts no further
				// same-keys search.
				Product product = fillProduct(ikAnalyzer,null, doc, new Product(), true, false, false);					
				if(!existsSet.contains(product.getPartNumber())){
					samekeys.add(product);						
					existsSet.add(product.getPartNumber());
				}
			}
		} catch (Exception ex) {
			throw ex;
		} 		
	}

	/**
	 * Builds string sort fields in the order given, passing on the flag set for "desc".
	 */
	private Sort getSort(List<SortItem> sortItems) {
		List<SortField> fields = new ArrayList<SortField>();
		for (SortItem item : sortItems) {
			fields.add(Sorting.getStringSortField(item.getFieldName(), item
					.isReserve()));
		}
		return new Sort(fields.toArray(new SortField[fields.size()]));
	}

	/**
	 * Opens a throwaway reader on disk only to compare versions and closes it with its Directory.
	 * On a change it loads a full RAM copy, swaps the searcher, schedules the old reader's close
	 * and clears conditions. Any exception is printed and the current searcher is kept.
	 */
	private void mayReopen() {
		try {
			IndexReader oldReader = (searcher.getIndexReader());
			Directory d = getDirectory();
			IndexReader newReader = IndexReader.open(d, true);
			boolean changed = newReader.getVersion() != oldReader.getVersion();
			newReader.close();
			if (d != null) {
				d.close();
			}
			if (changed) {
				System.out.println("index data changed!");
				Directory directory = new RAMDirectory(getDirectory());
				newReader = IndexReader.open(directory, true);			
				// Search threads may still hold the old searcher, so oldReader is closed a period
				// later.
				searcher = new org.apache.lucene.search.IndexSearcher(newReader);
				closeLater(oldReader, reopenPeriod);
				clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes a reader that was swapped out after the given seconds, on the shared timer.
	 */
	public static void closeLater(final IndexReader reader, int seconds) {
		// The delay is computed as a long, and the task runs once.
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, seconds * 1000L);
	}

	/**
	 * Returns the live map; mayReopen clears it when the index changes.
	 */
	public Map<String, Condition> getConditions() {
		return this.conditions;
	}

	/**
	 * Timer entry point, called every reopenPeriod seconds from the scheduling in getInstance.
	 */
	public void run() {
		mayReopen();
	}

	private void clearCache() throws Exception {
		this.conditions.clear();
	}

	public String getIndexPath() {
		return indexPath;
	}

	/**
	 * The new path is used by the next getDirectory call, that is, the next reload check, not by
	 * the loaded searcher.
	 */
	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

}
