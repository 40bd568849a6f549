/*
 * Composite Searcher that tries its registered searchers in registration order and sends each call
 * to the first one that reports open. peelSelfTerm has to run first, because a searcher such as
 * ExhibitSearcher only becomes open after peeling its term. The later search and doc calls then
 * reach that same searcher. A DefaultSearcher is always open, so any searcher registered after it
 * is never reached.
 */
package com.calnotro.ec.search.searcher.multi;

import com.calnotro.ec.search.searcher.multi.impl.DefaultSearcher;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;

public class OptionSearcher implements Searcher{
	private List<Searcher> searchers=new LinkedList<Searcher>();
	
	public void register(Searcher searcher) {
		// Other OptionSearchers, this one included, are ignored, because registering itself would
		// make every loop call back into itself without end.
		if(searcher instanceof OptionSearcher)return;
		searchers.add(searcher);
	}
	
	@Override
	public String peelSelfTerm(String queryStr) {
		for(Searcher searcher : searchers){
			// Each searcher peels before isOpen is checked, since the peel is what opens a
			// term-driven searcher. Searchers ahead of the open one have peeled as well.
			String tempStr = searcher.peelSelfTerm(queryStr);
			if(searcher.isOpen()){
				return tempStr;
			}
		}
		return queryStr;
	}
	
	@Override
	public String peelTermText() {
		for(Searcher searcher : searchers){
			if(searcher.isOpen()){
				return searcher.peelTermText();
			}
		}
		return "";
	}
	
	@Override
	public boolean isOpen() {
		for(Searcher searcher : searchers){
			// DefaultSearcher is excluded, so true means a specialised searcher claimed the query,
			// not just that the fallback is present.
			if(searcher.isOpen() && !(searcher instanceof DefaultSearcher)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void search(Query query, Collector collector) throws IOException {
		for(Searcher searcher : searchers){
			if(searcher.isOpen()){
				searcher.search(query,collector);
				return;
			}
		}
	}
	
	@Override
	public TopFieldDocs search(Query query, Filter filter, int n, Sort sort) throws IOException {
		for(Searcher searcher : searchers){
			if(searcher.isOpen()){
				return searcher.search(query,filter,n,sort);
			}
		}
		// null when no registered searcher is open.
		return null;
	}
	
	@Override
	public TopDocs search(Query query, Filter filter, int n) throws IOException {
		for(Searcher searcher : searchers){
			if(searcher.isOpen()){
				return searcher.search(query,filter,n);
			}
		}
		return null;
	}
	@Override
	public Document doc(int docID) throws CorruptIndexException, IOException {
		for(Searcher searcher : searchers){
			if(searcher.isOpen()){
				return searcher.doc(docID);
			}
		}
		return null;
	}
}
