/*
 * Searcher whose methods all do nothing or return null or false.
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

public class MultiSearcher implements Searcher {

	/**
	 * Returns null rather than the query string. OptionSearcher never uses this value, because
	 * isOpen is false.
	 */
	@Override
	public String peelSelfTerm(String queryStr) {
		return null;
	}

	@Override
	public String peelTermText() {
		return null;
	}

	/**
	 * Because this is always false, an OptionSearcher holding this searcher never sends it a call.
	 */
	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public void search(Query toQuery, Collector collector) throws IOException {
		
	}

	@Override
	public TopFieldDocs search(Query toQuery, Filter toFilter,
			int n, Sort toSort) throws IOException {
		return null;
	}

	@Override
	public TopDocs search(Query query, Filter filter, int n) throws IOException {
		return null;
	}

	@Override
	public Document doc(int docID) throws CorruptIndexException, IOException {
		return null;
	}

}
