/*
 * Contract for a pluggable searcher. peelSelfTerm takes the terms it handles from a query string
 * and returns the rest, and isOpen tells whether the searcher has claimed the current query. The
 * search and doc methods mirror Lucene's IndexSearcher.
 */
package com.calnotro.ec.search.searcher.multi;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;

public interface Searcher {
	public String peelSelfTerm(String queryStr);

	public String peelTermText();
	
	public boolean isOpen();
	
	public void search(Query query, Collector collector) throws IOException;

	public TopFieldDocs search(Query toQuery, Filter toFilter,
			int n, Sort toSort) throws IOException;

	public TopDocs search(Query query, Filter filter, int n) throws IOException;
	
	public Document doc(int docID) throws CorruptIndexException, IOException;}
