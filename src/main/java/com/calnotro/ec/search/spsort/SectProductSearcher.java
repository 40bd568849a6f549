/*
 * Serves section-product searches from an in-memory copy of the spsort index and keeps that copy
 * current. Each instance is a TimerTask whose run compares the on-disk index version with the
 * loaded one every reopenPeriod seconds and swaps in a fresh copy when they differ. The
 * constructor builds the index through SectProductIndexer when none exists, then loads it; search
 * parses a Lucene query, counts the hits and fetches one sorted page.
 */
package com.calnotro.ec.search.spsort;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.framework.util.PageList;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

@SuppressWarnings("all")
public class SectProductSearcher extends TimerTask {
	protected static final Logger logger = Logger.getLogger("SectProductSearcher");
	private String indexPath = null;
	private int reopenPeriod = 60;//second
	protected String indexName = "spsort";
	/**
	 * Volatile so that the swap made on the timer thread in mayReopen is seen by threads calling
	 * search.
	 */
	private volatile IndexSearcher searcher = null;
	
	/**
	 * Shared by all instances; each getInstance call replaces it, so only the newest searcher
	 * keeps being reopened.
	 */
	private static Timer timer = new Timer(true);

	private Analyzer keyAnalyzer = new KeywordAnalyzer();

	/**
	 * Creates a new searcher and schedules its periodic index reopen.
	 */
	public static SectProductSearcher getInstance() {
		SectProductSearcher indexSearcher = new SectProductSearcher();
		try {
			try {
				timer.cancel();
			} catch (Exception e) {}
			// a cancelled timer accepts no more tasks
			timer = new Timer(true);
			timer.schedule(indexSearcher, 1000, indexSearcher.reopenPeriod * 1000);
		} catch (Exception e) {

		}
		return indexSearcher;
	}

	private SectProductSearcher() {
		indexPath = Constants.INDEXING_PATH;

		// With a nonzero refresh period the interval is that period, else it is 60 seconds.
		this.reopenPeriod = (Constants.INDEXING_REFRESH_PERIOD != 0
				? Constants.INDEXING_REFRESH_PERIOD : 60);
		if (!SectProductUtil.isLuceneIndexDir(indexPath, indexName)) {
			SectProductIndexer builder = new SectProductIndexer();
			builder.build();
		}
		try {
			// Copies the whole on-disk index into RAM, so searches read no index files after this
			// point.
			Directory directory = new RAMDirectory(SectProductUtil.getDirectory(indexPath, indexName));
			IndexReader reader = IndexReader.open(directory, true); // 只读
			searcher = new IndexSearcher(reader);

		} catch (CorruptIndexException e) {
			logger.error("corrupt index " + indexName, e);
		} catch (IOException e) {
			logger.error("can not load index " + indexName, e);
		}
	}

	/**
	 * Terms without a field prefix go to combinedField, which no indexed document has; a blank
	 * query falls back to status:1, which matches every document because only STATUS 1 rows are
	 * indexed.
	 */
	public PageList<SectProduct> search(String queryStr, String orderBy, int pageSize, int pageNum) throws IOException, ParseException, InvalidTokenOffsetsException {
		PageList<SectProduct> list = new PageList<SectProduct>(pageNum, pageSize, 0);
		if (queryStr == null || queryStr.trim().length() == 0) {
			queryStr = "status:1";
		}
		QueryParser queryParser = new QueryParser(org.apache.lucene.util.Version.LUCENE_30, "combinedField", keyAnalyzer);

		Query query = queryParser.parse(queryStr);
		// The first pass only finds the total hit count for the page bounds; the collector keeps
		// 300 top hits but counts every match.
		TopScoreDocCollector collector = TopScoreDocCollector.create(300, false);
		TopDocs topDocs = null;
		if (searcher == null) {
			logger.error("search is null");
		}
		searcher.search(query, collector);
		topDocs = collector.topDocs();
		if (topDocs.totalHits == 0) {
			return list;
		}
		list.getPageTurn().initWithPage(pageNum, pageSize, topDocs.totalHits);
		Sort sort = SectProductUtil.getSort(orderBy);
		// The second search asks for just the top end hits in the requested order, and the loop
		// keeps those from the page start on; when getSort returns null, hits come in relevance
		// order.
		int end = list.getPageTurn().getEnd();
		if (sort != null) {
			topDocs = searcher.search(query, null, end, sort);
		} else {
			topDocs = searcher.search(query, null, end);
		}

		for (int i = list.getPageTurn().getStart(); i < end && i < topDocs.scoreDocs.length; i++) {
			ScoreDoc scoreDoc = topDocs.scoreDocs[i];
			Document doc = searcher.doc(scoreDoc.doc);
			SectProduct sp = createSectProduct(doc);
			list.add(sp);
		}

		return list;
	}
	
	/**
	 * Integer.valueOf accepts the zero padding, so a stored priority of 00000005 becomes 5.
	 */
	private SectProduct createSectProduct(Document doc) throws IOException, InvalidTokenOffsetsException {
		SectProduct sp = new SectProduct();
		sp.setSku(doc.getField("sku").stringValue());
		sp.setTypeId(Integer.valueOf(doc.getField("typeId").stringValue()));
		sp.setPriority(Integer.valueOf(doc.getField("priority").stringValue()));
		sp.setStatus(Integer.valueOf(doc.getField("status").stringValue()));
		return sp;
	}

	/**
	 * Opens a throwaway disk reader only to compare index versions, then closes it and its
	 * directory; on any error the current searcher stays in use.
	 */
	private void mayReopen() {
		try {
			IndexReader oldReader = searcher.getIndexReader();
			Directory d = SectProductUtil.getDirectory(indexPath, indexName);
			IndexReader newReader = IndexReader.open(d, true); // //只读
			boolean changed = (newReader.getVersion() != oldReader.getVersion());
			newReader.close();
			if (d != null) {
				d.close();
			}
			if (changed) {
				Directory directory = new RAMDirectory(SectProductUtil.getDirectory(indexPath, indexName));
				newReader = IndexReader.open(directory, true); // 只读

				// A search in progress may still use the old reader, so it is closed a period later.
				searcher = new IndexSearcher(newReader);

				com.calnotro.ec.search.searcher.IndexSearcher.closeLater(oldReader, reopenPeriod);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timer thread entry, first one second after scheduling and then every reopenPeriod seconds.
	 */
	public void run() {
		mayReopen();
	}

	public IndexSearcher getSearcher() {
		return searcher;
	}
}
