/*
 * Static helpers shared by the indexer, updater and searcher for opening an index directory,
 * telling whether one holds an index, and turning an order string into a Lucene Sort.
 */
package com.calnotro.ec.search.spsort;

import com.calnotro.ec.search.util.SortItem;
import com.calnotro.ec.search.util.Sorting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.SimpleFSDirectory;

/**
 * Product index data util
 */
public class SectProductUtil {

	public static Directory getDirectory(String indexHome, String indexName) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append(indexHome);
		sb.append(File.separator);
		sb.append(indexName);
		File file = new File(sb.toString());
		Directory dir = null;
		// The path is indexHome, the separator, then indexName; Windows gets SimpleFSDirectory and
		// other systems get NIOFSDirectory.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			dir = new SimpleFSDirectory(file);
		} else {
			dir = new NIOFSDirectory(file);
		}
		return dir;
	}

	/**
	 * A directory counts as an index once it holds a file whose name contains segments.gen; a
	 * missing directory gives false.
	 */
	public static boolean isLuceneIndexDir(String indexHome, String indexName) {
		File dir = new File(indexHome + File.separator + indexName);
		if (dir.exists() && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isFile() && file.getName().contains("segments.gen")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 排序字段 商品字段调用SortItem
	 */
	public static Sort getSort(String orderBy) {
		// Items are split on commas and each must be a field and a direction separated by one
		// space: priority desc, sku asc gives priority reversed, then sku ascending, while a lone
		// priority or an item with two spaces inside is skipped. Returns null when no item is
		// valid.
		Sort sort = null;

		if (orderBy != null) {
			List<SortItem> sorts = new ArrayList<SortItem>();
			String[] orders = orderBy.split(",");
			for (String order : orders) {
				order = order.trim();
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
				List<SortField> fields = new ArrayList<SortField>();
				for (SortItem item : sorts) {
					fields.add(Sorting.getStringSortField(item.getFieldName(),
							item.isReserve()));
				}
				sort = new Sort(fields.toArray(new SortField[fields.size()]));
			}
		}
		return sort;
	}
}
