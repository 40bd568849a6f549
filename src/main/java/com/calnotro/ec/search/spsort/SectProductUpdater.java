/*
 * Refreshes the spsort index for one typeId in place instead of rebuilding it. update reloads that
 * type's active rows through SectProductIndexer's connection helpers, deletes the type's documents
 * and adds the reloaded rows with SectProductIndexer.createDoc, while delete only removes
 * documents. A negative typeId means every type: update then runs a full SectProductIndexer build
 * and delete clears the whole index. main refreshes typeId 1.
 */
package com.calnotro.ec.search.spsort;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.framework.util.PropertyUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class SectProductUpdater {
	protected static final Logger logger = Logger.getLogger("BuildSectProductIndex");
	public static DecimalFormat numberFormatter = new DecimalFormat("00000000"); // 用于编号格式化
	protected String indexPath = Constants.INDEXING_PATH;
	protected String indexName = "spsort";

	public static void main(String[] args) {

		long begin = System.currentTimeMillis();
		SectProductUpdater builder = new SectProductUpdater();
		builder.update(1);
		logger.info("build indexing total use time:"
				+ (System.currentTimeMillis() - begin));
		System.exit(0);
	}

	public void update(int typeId) {
		// A full rebuild goes through the indexer's directory swap, not through the in-place
		// writer below.
		if (typeId < 0) {
			long begin = System.currentTimeMillis();
			SectProductIndexer builder = new SectProductIndexer();
			builder.build();
			logger.info("update all indexing total use time:"
					+ (System.currentTimeMillis() - begin));
			return;
		}
		// init ProxoolDataSource
		long cur = System.currentTimeMillis();
		try {
			JAXPConfigurator.configure(PropertyUtil.getRealPath4ClassPath()
					+ "proxool.xml", false);
		} catch (Exception pe) {

		}

		cur = System.currentTimeMillis();
		List<SectProduct> data = new LinkedList<SectProduct>();
		Connection con = null;
		try {
			// When loading fails, nothing in the index changes.
			con = SectProductIndexer.getConnection();
			getData(data, con, typeId);
		} catch (Exception e) {
			SectProductIndexer.closeConnection(con);
			e.printStackTrace();
			logger.error(e.getMessage());
			return;
		}
		logger.info("get " + data.size() + " records use time:"
				+ (System.currentTimeMillis() - cur));

		cur = System.currentTimeMillis();
		try {
			updateIndex(typeId, data, indexPath);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		SectProductIndexer.closeConnection(con);
		logger.info("update indexing use time:" + (System.currentTimeMillis() - cur));
	}

	/**
	 * Builds the SQL by appending the number, so typeId 7 gives where STATUS = 1 and TYPE_ID = 7;
	 * update calls this only with a type_id of zero or more, so the filter is added there.
	 */
	private void getData(List<SectProduct> data, Connection con, int type_id)
			throws SQLException {
		data.clear();
		String sql = "select SKU,TYPE_ID,PRIORITY,STATUS from ISSU_SECT_PRODUCT where STATUS = 1 "
				+ (type_id >= 0 ? "and TYPE_ID = " + type_id : "");

		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(sql);

		while (rs.next()) {
			String sku = rs.getString(1);
			Integer typeId = rs.getInt(2);
			Integer priority = rs.getInt(3);
			Integer status = rs.getInt(4);
			SectProduct sp = new SectProduct();
			sp.setSku(sku);
			sp.setTypeId(typeId);
			sp.setPriority(priority);
			sp.setStatus(status);
			data.add(sp);
		}

		rs.close();
		stmt.close();

	}

	/**
	 * The writer opens the existing index in place, creating one if the directory holds none.
	 */
	private Directory updateIndex(int type_id, List<SectProduct> data,
			String indexHome) throws IOException {
		Directory directory = SectProductUtil.getDirectory(indexHome, indexName);
		IndexWriter writer = null;
		try {
			long cur = System.currentTimeMillis();

			writer = new IndexWriter(directory, new IKAnalyzer(),
					IndexWriter.MaxFieldLength.UNLIMITED);

			// The term matches because createDoc stores typeId as an unanalyzed decimal string;
			// since the delete is committed before the adds, a reader opened between the two
			// commits sees this type with no documents.
			writer.deleteDocuments(new Term("typeId", type_id + ""));

			writer.commit();

			cur = System.currentTimeMillis();
			// Each row is added as a new document; documents of other types are left as they are.
			for (SectProduct sp : data) {
				writer.addDocument(SectProductIndexer.createDoc(sp));
			}

			logger.info("updating " + data.size() + " records use time:"
					+ (System.currentTimeMillis() - cur));
			writer.commit();
			writer.close();
		} catch (CorruptIndexException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		} catch (LockObtainFailedException e) {
			e.printStackTrace();
			logger.error("can not obtain the write lock");
			logger.error(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		} finally {
			// releases the write lock after a failure too; closing again is a no-op
			if (writer != null) {
				writer.close();
			}
		}
		return directory;
	}

	/**
	 * Removes one type's documents, or all of them for a negative typeId, without reading the
	 * database.
	 */
	public void delete(int typeId) {
		long cur = System.currentTimeMillis();
		try {
			deleteIndex(typeId, indexPath);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		logger.info("delete indexing use time:" + (System.currentTimeMillis() - cur));
	}

	private Directory deleteIndex(int type_id, String indexHome)
			throws IOException {
		Directory directory = SectProductUtil.getDirectory(indexHome, indexName);
		IndexWriter writer = null;
		try {
			long cur = System.currentTimeMillis();
			writer = new IndexWriter(directory, new IKAnalyzer(),
					IndexWriter.MaxFieldLength.UNLIMITED);
			// deleteAll takes effect only with the commit below.
			if (type_id < 0) {
				writer.deleteAll();
			} else {
				writer.deleteDocuments(new Term("typeId", type_id + ""));
			}
			logger.info("delete typeId:" + type_id + " records use time:"
					+ (System.currentTimeMillis() - cur));
			writer.commit();
			writer.close();
		} catch (CorruptIndexException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		} catch (LockObtainFailedException e) {
			e.printStackTrace();
			logger.error("can not obtain the write lock");
			logger.error(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		} finally {
			// releases the write lock after a failure too; closing again is a no-op
			if (writer != null) {
				writer.close();
			}
		}
		return directory;
	}

	public static void refreshCDN() {
		SectProductIndexer.refreshCDN();
	}

}
