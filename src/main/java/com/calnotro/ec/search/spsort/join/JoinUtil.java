package com.calnotro.ec.search.spsort.join;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldCache;
import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.FieldComparatorSource;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

/**
 * Joins a second index (the "from" side, e.g. the sect-product sort index) to the searched one
 * (the "to" side): the hits of a query on the from side, keyed by their fromField value, rank the
 * documents whose toField holds that value.
 */
public class JoinUtil {

	public static class JoinInfo {
		/** The documents to keep; null keeps all. */
		public Query query;
		/** Ranks a to-side document by the from-side order of its key, unmatched last. */
		public Sort sort;
		/** The from-side key to the values of returnFiles. */
		public Map returnData;
		public String[] returnFiles;
	}

	/** Keeps only the documents whose toField value a from-side hit holds. */
	public static JoinInfo createJoinQuery(String fromField, String toField, Query fromQuery, Sort fromSort,
			IndexSearcher fromSearcher, String[] returnFields) throws IOException {
		return join(fromField, toField, fromQuery, fromSort, fromSearcher, returnFields, false);
	}

	/** Keeps every document; those without a from-side hit rank last. */
	public static JoinInfo createLeftJoinQuery(String fromField, String toField, Query fromQuery, Sort fromSort,
			IndexSearcher fromSearcher, String[] returnFields) throws IOException {
		return join(fromField, toField, fromQuery, fromSort, fromSearcher, returnFields, true);
	}

	private static JoinInfo join(String fromField, String toField, Query fromQuery, Sort fromSort,
			IndexSearcher fromSearcher, String[] returnFields, boolean left) throws IOException {
		// Asks for every from-side document so no hit is cut off. The count is kept at least 1, as
		// the hit count must be positive.
		int n = Math.max(1, fromSearcher.maxDoc());
		TopDocs hits = fromSort != null ? fromSearcher.search(fromQuery, null, n, fromSort) : fromSearcher.search(fromQuery, n);
		Map<String, String[]> data = new LinkedHashMap<String, String[]>();
		BooleanQuery keys = new BooleanQuery();
		// This only ever raises the static clause limit, so one SHOULD clause per hit fits. The
		// change holds for every BooleanQuery in the JVM.
		BooleanQuery.setMaxClauseCount(Math.max(BooleanQuery.getMaxClauseCount(), hits.scoreDocs.length));
		for (ScoreDoc hit : hits.scoreDocs) {
			Document doc = fromSearcher.doc(hit.doc);
			String key = doc.get(fromField);
			// Hits without the key are skipped, and a repeated key keeps its first,
			// highest-ordered hit.
			if (key == null || data.containsKey(key))
				continue;
			// values lines up with returnFields by index. With no returnFields each key maps to an
			// empty array.
			String[] values = new String[returnFields == null ? 0 : returnFields.length];
			for (int i = 0; i < values.length; i++)
				values[i] = doc.get(returnFields[i]);
			data.put(key, values);
			keys.add(new TermQuery(new Term(toField, key)), BooleanClause.Occur.SHOULD);
		}
		// the first from-side hit ranks highest
		Map<String, Integer> rank = new HashMap<String, Integer>();
		// Keys k1, k2, k3 in hit order get ranks 3, 2, 1. With the reversed sort k1 comes first
		// and unmatched documents, at 0, come last.
		for (String key : data.keySet())
			rank.put(key, data.size() - rank.size());

		JoinInfo info = new JoinInfo();
		// A left join matches all documents and leaves the order to sort. In the inner join, an
		// empty key set matches nothing.
		info.query = left ? new MatchAllDocsQuery() : keys;
		info.sort = new Sort(new SortField(toField, new RankComparatorSource(rank), true));
		info.returnData = data;
		info.returnFiles = returnFields;
		return info;
	}

	/** Compares documents by the rank of their field value; an unranked value is 0. */
	private static class RankComparatorSource extends FieldComparatorSource {
		private final Map<String, Integer> rank;

		RankComparatorSource(Map<String, Integer> rank) {
			this.rank = rank;
		}

		public FieldComparator<Integer> newComparator(final String field, int numHits, int sortPos, boolean reversed) {
			final int[] slots = new int[numHits];
			return new FieldComparator<Integer>() {
				private int[] docRanks;
				private int bottom;

				public int compare(int slot1, int slot2) {
					// Subtraction cannot overflow here, since ranks lie between 0 and the number
					// of keys.
					return slots[slot1] - slots[slot2];
				}

				public void setBottom(int slot) {
					bottom = slots[slot];
				}

				public int compareBottom(int doc) {
					return bottom - docRanks[doc];
				}

				public void copy(int slot, int doc) {
					slots[slot] = docRanks[doc];
				}

				public void setNextReader(IndexReader reader, int docBase) throws IOException {
					// Ranks are worked out per segment reader and indexed by the reader-local doc
					// id that copy and compareBottom receive.
					String[] values = FieldCache.DEFAULT.getStrings(reader, field);
					docRanks = new int[values.length];
					for (int i = 0; i < values.length; i++) {
						Integer r = values[i] == null ? null : rank.get(values[i]);
						docRanks[i] = r == null ? 0 : r;
					}
				}

				public Integer value(int slot) {
					return slots[slot];
				}
			};
		}
	}
}
