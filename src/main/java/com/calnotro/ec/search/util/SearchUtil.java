package com.calnotro.ec.search.util;

import com.calnotro.ec.search.spsort.SectProductUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.store.Directory;

/**
 * The catalog index folders (indexHome/storeId/catalogId; null parts are left out) and the
 * keyword combinations of the same-keyword search.
 */
public class SearchUtil {

	private static String parent(String indexHome, String storeId) {
		// A null storeId puts the catalog folder directly under indexHome.
		return storeId == null ? indexHome : indexHome + File.separator + storeId;
	}

	private static String name(String catalogId) {
		// A null catalogId is passed on as an empty name.
		return catalogId == null ? "" : catalogId;
	}

	/**
	 * True when the folder exists and holds a Lucene index.
	 */
	public static boolean isLuceneIndexDir(String indexHome, String storeId, String catalogId) {
		return SectProductUtil.isLuceneIndexDir(parent(indexHome, storeId), name(catalogId));
	}

	public static Directory getDirectory(String indexHome, String storeId, String catalogId) throws IOException {
		return SectProductUtil.getDirectory(parent(indexHome, storeId), name(catalogId));
	}

	/**
	 * Every choice among n words as an n-character string of '1' (taken) and '0': all ones first,
	 * more ones before fewer, all zeros last.
	 */
	public static List<String> getSeqList(int n) {
		List<String> seqs = new ArrayList<String>();
		// n must be below 31 for 1 << n to hold the count of choices.
		for (int i = 0; i < (1 << n); i++) {
			StringBuilder sb = new StringBuilder(Integer.toBinaryString(i));
			// Pads on the left to n digits, e.g. n=3, i=2 gives "010".
			while (sb.length() < n)
				sb.insert(0, '0');
			seqs.add(sb.toString());
		}
		// Equal counts of ones go greater string first; n=3 gives 111, 110, 101, 011, 100, 010,
		// 001, 000.
		Collections.sort(seqs, (a, b) -> {
			int ones = b.replace("0", "").length() - a.replace("0", "").length();
			return ones != 0 ? ones : b.compareTo(a);
		});
		return seqs;
	}
}
