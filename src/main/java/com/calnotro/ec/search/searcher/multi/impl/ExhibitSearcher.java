/*
 * Restricts and orders product search by a topic's priorities. peelSelfTerm extracts a typeId
 * value from the query string through an AndNumMatcher, and a non-empty value opens the searcher.
 * The first search calls prepare, which queries the spsort index from SectProductSearcher for that
 * typeId, sorts by priority descending, and builds a join from its sku values to products'
 * partNumber. The search methods AND the join query with the caller's query and put the join's
 * sort first, and doc appends the joined priority to each document.
 */
package com.calnotro.ec.search.searcher.multi.impl;

import com.calnotro.ec.search.searcher.multi.Searcher;
import com.calnotro.ec.search.searcher.multi.term.AndNumMatcher;
import com.calnotro.ec.search.searcher.multi.term.TermMatcher;
import com.calnotro.ec.search.spsort.SectProductSearcher;
import com.calnotro.ec.search.spsort.SectProductUtil;
import com.calnotro.ec.search.spsort.join.JoinUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;

/**
 * 负责展会权重
 *1: 给出主题ID，调用该searcher，需要实现按照主题下面的商品权重排序；
 * */
public class ExhibitSearcher implements Searcher{
	protected static Logger logger = Logger.getLogger(ExhibitSearcher.class);
	private IndexSearcher toSearcher;
	/**
	 * typeName is the key the matcher looks for in the query string, the term field searched in
	 * the spsort index, and the sort field name a caller uses to ask for priority order.
	 */
	private String typeName="typeId";
	private String typeId;
	private boolean leftJoin;
	private JoinUtil.JoinInfo toJoin;
	private TermMatcher tm;

	/**
	 * The join maps spsort's sku onto this index's partNumber. Returned values are added to
	 * documents under the fromTab prefix, as in spsort.priority.
	 */
	String fromTab = "spsort.";
	String fromField = "sku";
	String toField    = "partNumber";
	String orderField="priority";
	String fromOrderby	= orderField+ " desc";
	String[] returnFields  ={"priority"};
	
	public ExhibitSearcher(IndexSearcher toSearcher) {
		this(toSearcher,true);
	}
	public ExhibitSearcher(IndexSearcher toSearcher, boolean leftJoin) {
		this.toSearcher=toSearcher;
		tm=new AndNumMatcher(typeName);
		this.leftJoin=leftJoin;
    }
	@Override
	public String peelSelfTerm(String queryStr) {
		// Stores the matched value in typeId, which isOpen and prepare read, and returns the query
		// string as peeled by the matcher.
		this.typeId=tm.match(queryStr);
		return tm.peel(queryStr);
	}
	@Override
	public String peelTermText() {
		return tm.peelText();
	}

	@Override
	public boolean isOpen() {
		return typeId!=null && typeId.length()>0;
	}
	protected void prepare() throws IOException{
		// The join is built once per instance, so a later typeId does not rebuild it. doc relies
		// on a search call having built it.
		if(toJoin!=null)return;
		Query fromQuery = new TermQuery(new Term(typeName, typeId));
		IndexSearcher fromSearcher = SectProductSearcher.getInstance().getSearcher();
    	Sort fromSort = SectProductUtil.getSort(fromOrderby);
    	if(leftJoin){
    		toJoin=JoinUtil.createLeftJoinQuery(fromField, toField,
		        	fromQuery, fromSort, fromSearcher, returnFields);
    	}else{
			toJoin=JoinUtil.createJoinQuery(fromField, toField,
    				fromQuery, fromSort, fromSearcher, returnFields);
    	}
	}
	@Override
	public void search(Query toQuery, Collector collector) throws IOException {
		if(toSearcher==null)logger.error("search is null");
		prepare();
		
		BooleanQuery toFinalQuery = new BooleanQuery();
		// A null join query leaves only the caller's query, and with both null the BooleanQuery
		// has no clauses.
		if (toJoin.query != null) {
			toFinalQuery.add(toJoin.query, BooleanClause.Occur.MUST);
		}
		if (toQuery != null) {
			toFinalQuery.add(toQuery, BooleanClause.Occur.MUST);
		}
		toSearcher.search(toFinalQuery, collector);
	}

	@Override
	public TopFieldDocs search(Query toQuery, Filter toFilter,
			int n, Sort toSort) throws IOException {
		prepare();
		
		BooleanQuery toFinalQuery = new BooleanQuery();
		if(toJoin.query!=null)toFinalQuery.add(toJoin.query,BooleanClause.Occur.MUST);
		if(toQuery!= null){
			toFinalQuery.add(toQuery,BooleanClause.Occur.MUST);
		}
		Sort toFinalSort = null;
		if(toSort!=null){
			boolean has=false;
			SortField[] sfs=toSort.getSort();
			// A caller sort field named typeId is replaced in place by the join's first sort
			// field, keeping the caller's reverse flag.
			for(int i=0;i<sfs.length;i++){
				SortField sf=sfs[i];
				if(typeName.equalsIgnoreCase(sf.getField())){
					SortField f=toJoin.sort.getSort()[0];
					sfs[i]=new SortField(f.getField(), f.getComparatorSource(), sf.getReverse());
					has=true;
					break;
				}
			}
			// Otherwise the join field is put first in descending order, so a caller sort [price]
			// becomes [joinField desc, price].
			if(!has){
				SortField[] _sfs=new SortField[sfs.length+1];
				for(int i=0;i<_sfs.length;i++){
				   if(i==0){
					   SortField f=toJoin.sort.getSort()[0];
					   _sfs[i]=new SortField(f.getField(), f.getComparatorSource(), true);
				   }else{
					   _sfs[i]=sfs[i-1];
				   }
				}
				sfs=_sfs;
			}
			toFinalSort=new Sort(sfs);
		}else{
			toFinalSort=toJoin.sort;
		}
		// n is not used, and up to maxDoc hits are requested, so every match comes back in the
		// combined order.
		int nDoc = toSearcher.maxDoc();
		return toSearcher.search(toFinalQuery, toFilter, nDoc, toFinalSort);
	}
	@Override
	public TopDocs search(Query query, Filter filter, int n) throws IOException {
		// A null sort makes the search use the join's own sort.
		return search(query, filter, n, null);
	}
	@SuppressWarnings("rawtypes")
	@Override
	public Document doc(int docID) throws CorruptIndexException, IOException {
		Document doc = toSearcher.doc(docID);
		if(doc==null) return doc;
		Field keyField=doc.getField(toField);
		// returnData is looked up by the document's partNumber value and holds one string per
		// return field, in returnFiles order.
		Map map=toJoin.returnData;
		String[] returnFiles=toJoin.returnFiles;
		if(map!=null && returnFiles!=null && returnFiles.length>0){
			String[] fields=(String[])map.get(keyField.stringValue());
			if(fields!=null && fields.length>0){
				for(int i = 0;i<returnFiles.length;i++){
					// Missing trailing values, and documents with no join data, get empty strings,
					// so every return field is added whenever the join has return data at all.
					String value=i < fields.length ? fields[i] : "" ;
					Field field = new Field(fromTab+returnFiles[i], value, Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
					doc.add(field);
				}
			}else{
				for(int i = 0;i<returnFiles.length;i++){
					String value="" ;
					Field field = new Field(fromTab+returnFiles[i], value, Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
					doc.add(field);
				}
			}
		}
		return doc;
	}
	
}
