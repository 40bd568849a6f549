/*
 * Rebuilds the whole section-product Lucene index from the database: build sets up the Proxool
 * pool, getData loads every row with STATUS 1 into SectProduct objects, and createIndex writes
 * them with createDoc into a fresh directory that then takes the live index's name. createDoc and
 * the connection helpers are static and are also used by SectProductUpdater, so the field names
 * and formats written here are what the updater deletes by and SectProductSearcher reads back.
 */
package com.calnotro.ec.search.spsort;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.util.CDNUtil;
import com.calnotro.framework.util.PropertyUtil;
import com.calnotro.publish.common.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;
import org.wltea.analyzer.lucene.IKAnalyzer;

public class SectProductIndexer {
	protected static final Logger logger = Logger.getLogger("BuildSectProductIndex");
	/**
	 * Pads to eight digits, so 5 becomes 00000005 and 12 becomes 00000012; this keeps the string
	 * order of non-negative priorities equal to their numeric order up to 99999999.
	 */
	public static DecimalFormat numberFormatter = new DecimalFormat("00000000");  //用于编号格式化
	protected String indexPath = Constants.INDEXING_PATH;
	protected String indexName = "spsort";

	public static void main(String[] args) {

		long begin = System.currentTimeMillis();
		SectProductIndexer builder = new SectProductIndexer();
		builder.build();
		logger.info("build indexing total use time:" + (System.currentTimeMillis() - begin));
		System.exit(0);
	}

	public void build() {
		//init ProxoolDataSource
		long cur = System.currentTimeMillis();
		// Pool setup failures are ignored here; getConnection repeats the same setup before asking
		// DriverManager for a connection.
		try {
			JAXPConfigurator.configure(PropertyUtil.getRealPath4ClassPath() + "proxool.xml", false);
		} catch (Exception pe) {

		}

		cur = System.currentTimeMillis();
		List<SectProduct> data = new LinkedList<SectProduct>();
		Connection con = null;
		try {
			con = getConnection();
			getData(data, con);
		} catch (Exception e) {
			closeConnection(con);
			e.printStackTrace();
			logger.error(e.getMessage());
			return;
		}
		logger.info("get " + data.size() + " records use time:" + (System.currentTimeMillis() - cur));

		cur = System.currentTimeMillis();
		try {
			createIndex(data, indexPath);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		// The connection is closed after indexing, whether or not indexing failed.
		closeConnection(con);
		logger.info("create indexing use time:" + (System.currentTimeMillis() - cur));
	}

	private void getData(List<SectProduct> data, Connection con) throws SQLException {
		data.clear();
		// Only active rows are indexed; getInt turns a SQL NULL in a number column into 0.
		String sql = "select SKU,TYPE_ID,PRIORITY,STATUS from ISSU_SECT_PRODUCT where STATUS = 1 ";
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
	 * Writes into indexName itself when no index is there yet, otherwise into a prefixed name:
	 * with spsort and _spsort both holding an index, the loop settles on __spsort. The returned
	 * directory points at the name written to, which after a swap no longer holds the index.
	 */
	private Directory createIndex(List<SectProduct> data, String indexHome) throws IOException {
		boolean indexExists = true;
		String newIndexName = indexName;
		// find a free directory name by prefixing "_" until no index exists there
		while (indexExists) {
			indexExists = SectProductUtil.isLuceneIndexDir(indexHome, newIndexName);
			if (indexExists) {
				newIndexName = "_" + newIndexName;
			} else {
				break;
			}
		}

		Directory directory = SectProductUtil.getDirectory(indexHome, newIndexName);
		try {
			IndexWriter writer = new IndexWriter(directory, new IKAnalyzer(), IndexWriter.MaxFieldLength.UNLIMITED);

			for (SectProduct sp : data) {
				writer.addDocument(createDoc(sp));
			}
			// Write errors are logged and thrown, so an incomplete index is never renamed below.
			writer.commit();
			writer.close();
		} catch (CorruptIndexException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			throw e;
		} catch (LockObtainFailedException e) {
			e.printStackTrace();
			logger.error("can not obtain the write lock");
			logger.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			throw e;
		}

		// back up the old index and move the new one into its place
		if (!indexName.equals(newIndexName)) {
			File file = new File(indexHome + File.separator + indexName);
			File toFile = new File(indexHome + File.separator + indexName + "_" + CommonUtil.parseDate(new Date(), 3));
			file.renameTo(toFile);
			logger.info("old indexing file backup to " + toFile.getAbsolutePath());
			file = new File(indexHome + File.separator + newIndexName);
			file.renameTo(new File(indexHome + File.separator + indexName));
		}
		return directory;
	}

	/**
	 * Builds one document with four stored, unanalyzed, norm-free fields, so each matches only as
	 * an exact term: sku as is, priority zero-padded, typeId and status as plain decimal strings
	 * such as 3.
	 */
	public static Document createDoc(SectProduct sp) {
		Document doc = new Document();
		Field skuField = new Field("sku", sp.getSku(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field priorityField = new Field("priority", numberFormatter.format(sp.getPriority()), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field typeIdField = new Field("typeId", sp.getTypeId() + "", Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field statusField = new Field("status", sp.getStatus() + "", Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		doc.add(skuField);
		doc.add(priorityField);
		doc.add(typeIdField);
		doc.add(statusField);
		return doc;
	}

	/**
	 * Configures the Proxool pool from proxool.xml on the class path and loads its driver,
	 * ignoring any failure of either step, then opens a connection with the configured indexing
	 * URL.
	 */
	public static Connection getConnection() throws ClassNotFoundException, SQLException, ProxoolException {
		try {
			JAXPConfigurator.configure(PropertyUtil.getRealPath4ClassPath() + "proxool.xml", false);
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
		} catch (Exception pe) {
		}
		return DriverManager.getConnection(Constants.INDEXING_DB_MYSQL_URL);
	}

	/**
	 * Accepts null; a failing close is logged, not thrown.
	 */
	public static void closeConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}  
	public static void refreshCDN() {
	}
	
	/**
	 * Asks CDNUtil to refresh two site directories sent as one dirs parameter joined by an encoded
	 * line break; the reply and any error are only logged.
	 */
	public static void refreshCDN2() {
		logger.info("ready refresh cdn cache 'http://www.shop-one.example/,http://www.shop-one.example/'");
		String  result  =  null;
		CDNUtil  cdn  =  new  CDNUtil(null);  
		try  {  
		    result  =  cdn.startRefresh("dirs=http://www.shop-one.example/%0D%0Ahttp://www.shop-two.example/");
		    logger.info("refresh result:"+result);  
		}  catch  (Exception  ex)  {  
		  result  =  "request error";  
		  logger.error(ex.getMessage());  
		  ex.printStackTrace();  
		}
	}
}
