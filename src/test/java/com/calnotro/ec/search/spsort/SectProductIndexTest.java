/*
 * Builds the sect-product sort index from the sample database, then changes priorities in the
 * database and checks that the updater rereads or drops rows by type id in the live index.
 * priorities opens the live spsort folder after each step and renders it as a sorted map, so a
 * whole index state compares as one string. The second test checks that a searcher taken before a
 * rebuild and reopen keeps answering from its old reader.
 */
package com.calnotro.ec.search.spsort;

import static com.calnotro.ec.search.indexing.IndexBuildersTest.delete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnotro.ec.common.config.Constants;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Lock;
import org.apache.lucene.store.NIOFSDirectory;
import org.junit.Test;

/**
 * The sect-product sort index, built and updated from ISSU_SECT_PRODUCT in the sample MariaDB.
 */
public class SectProductIndexTest {

	/** "sku typeId" to priority of the live index. */
	static Map<String, String> priorities() throws Exception {
		// A TreeMap, so toString lists entries in key order and the expected strings stay stable.
		Map<String, String> map = new TreeMap<String, String>();
		IndexReader reader = IndexReader.open(new NIOFSDirectory(new File(Constants.INDEXING_PATH, "spsort")), true);
		for (int i = 0; i < reader.maxDoc(); i++) {
			if (!reader.isDeleted(i)) {
				Document doc = reader.document(i);
				// Priorities come back zero-padded to eight digits: 10 becomes 00000010.
				map.put(doc.get("sku") + " " + doc.get("typeId"), doc.get("priority"));
			}
		}
		reader.close();
		return map;
	}

	/**
	 * Also used by IndexBuildersTest to rename a table around a build.
	 */
	public static Connection mysql() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/calnotro?useSSL=false", "calnotro", "calnotro");
	}

	@Test
	public void indexerBuildsActiveRowsAndUpdaterReplacesOneType() throws Exception {
		File home = new File(Constants.INDEXING_PATH);
		// listFiles is null when the indexing folder does not exist yet. Every folder with spsort
		// in its name (live, staging or backup) is removed, so the backup count checked below
		// starts from zero.
		for (File f : home.listFiles() == null ? new File[0] : home.listFiles())
			if (f.getName().contains("spsort"))
				delete(f);
		new SectProductIndexer().build();
		assertEquals("{120301001 1=00000010, 120301002 1=00000030, 120302001 2=00000005}", priorities().toString());

		try (Connection con = mysql()) {
			con.createStatement().executeUpdate("UPDATE ISSU_SECT_PRODUCT SET PRIORITY = 99 WHERE SKU = '120301001'");
			con.createStatement().executeUpdate("UPDATE ISSU_SECT_PRODUCT SET PRIORITY = 77 WHERE SKU = '120302001'");
			SectProductUpdater updater = new SectProductUpdater();
			// update(1) rereads type 1 only. 120301001 gets 99, while 120302001, of type 2, keeps
			// 5 although its row is now 77.
			updater.update(1);
			assertEquals("only type 1 is read again",
					"{120301001 1=00000099, 120301002 1=00000030, 120302001 2=00000005}", priorities().toString());
			// delete(2) drops the type 2 documents from the live index without touching the
			// database.
			updater.delete(2);
			assertEquals("{120301001 1=00000099, 120301002 1=00000030}", priorities().toString());
			// With -1 the type 2 row comes back at 77, so this call is not limited to type 1.
			updater.update(-1);
			assertEquals("{120301001 1=00000099, 120301002 1=00000030, 120302001 2=00000077}", priorities().toString());
		} finally {
			// The seed priorities are restored on a new connection whether or not the asserts
			// passed, so the next run again starts from 10, 30 and 5.
			try (Connection con = mysql()) {
				con.createStatement().executeUpdate("UPDATE ISSU_SECT_PRODUCT SET PRIORITY = 10 WHERE SKU = '120301001'");
				con.createStatement().executeUpdate("UPDATE ISSU_SECT_PRODUCT SET PRIORITY = 5 WHERE SKU = '120302001'");
			}
		}
		String[] names = home.list((dir, name) -> name.startsWith("spsort_"));
		assertEquals("the rebuild backed the old index up", 1, names.length);
		assertTrue(names[0].matches("spsort_\\d{14}"));

		// a build that cannot write its new index leaves the live one in place
		String live = priorities().toString();
		// Holding the write lock on the staging folder _spsort keeps the indexer from writing
		// there.
		Lock busy = new NIOFSDirectory(new File(home, "_spsort")).makeLock(IndexWriter.WRITE_LOCK_NAME);
		assertTrue(busy.obtain());
		try {
			new SectProductIndexer().build();
		} finally {
			busy.release();
		}
		// After the blocked build, both the live index and the backup count are unchanged.
		assertEquals(live, priorities().toString());
		assertEquals(1, home.list((dir, name) -> name.startsWith("spsort_")).length);
	}

	@Test
	public void searchesInFlightKeepTheirReaderWhenTheIndexIsReopened() throws Exception {
		SectProductSearcher searcher = SectProductSearcher.getInstance();
		// Taken before the rebuild so it can still be queried after the reopen.
		IndexSearcher old = searcher.getSearcher();
		new SectProductIndexer().build();
		// run reopens the index, after which getSearcher hands out a new searcher.
		searcher.run();
		assertTrue(searcher.getSearcher() != old);
		// The old searcher still finds both type 1 rows, so its reader stayed open across the
		// reopen.
		assertEquals(2, old.search(new TermQuery(new Term("typeId", "1")), 10).totalHits);
	}
}
