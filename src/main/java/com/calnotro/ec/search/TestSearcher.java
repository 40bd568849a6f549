/*
 * Opens a Lucene index from a fixed directory into memory and keeps an IndexSearcher on it in a
 * static field; no query is run. SimpleFSDirectory is used on Windows and NIOFSDirectory
 * elsewhere.
 */
package com.calnotro.ec.search;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.store.SimpleFSDirectory;

public class TestSearcher {
	private static IndexSearcher searcher = null;

	public static void main(String[] args) {
		try {
			File file = new File("E:\\projects\\index\\201");
			Directory dir = null;
			if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				dir = new SimpleFSDirectory(file);
			} else {
				dir = new NIOFSDirectory(file);
			}
			// Copies every index file into a RAMDirectory, so the directory on disk is read only
			// once, here.
			dir = new RAMDirectory(dir);
			// true opens the reader read-only.
			IndexReader reader = IndexReader.open(dir, true);
			searcher = new IndexSearcher(reader);
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
