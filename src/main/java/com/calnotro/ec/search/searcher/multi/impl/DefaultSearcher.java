/*
 * Fallback Searcher that claims no terms, is always open, and passes every search and document
 * lookup straight to the wrapped Lucene IndexSearcher.
 */
package com.calnotro.ec.search.searcher.multi.impl;

import com.calnotro.ec.search.searcher.multi.Searcher;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;

public class DefaultSearcher implements Searcher{
	private IndexSearcher toSearcher;
	
	/**
	 * The IndexSearcher is stored as given, so a null one fails only when a search or doc call
	 * reaches it.
	 */
	public DefaultSearcher(IndexSearcher toSearcher){
		this.toSearcher=toSearcher;
	}

	/**
	 * Leaves the query string unchanged, so an OptionSearcher that falls back here returns the
	 * original query.
	 */
	@Override
	public String peelSelfTerm(String queryStr) {
		return queryStr;
	}
	@Override
	public String peelTermText() {
		return "";
	}

	/**
	 * Always true, which is why OptionSearcher.isOpen skips this class by type.
	 */
	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public void search(Query query, Collector collector) throws IOException {
		toSearcher.search(query, collector);
	}

	@Override
	public TopFieldDocs search(Query toQuery, Filter toFilter,
			int n, Sort toSort) throws IOException {
		return toSearcher.search(toQuery, toFilter, n, toSort);
	}
	@Override
	public TopDocs search(Query query, Filter filter, int n) throws IOException {
		return toSearcher.search(query, filter, n);
	}

	@Override
	public Document doc(int docID) throws CorruptIndexException, IOException {
		return toSearcher.doc(docID);
	}

}
