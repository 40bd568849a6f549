/*
 * Builds a Lucene search index of one store catalog's products from two databases, then asks a CDN
 * to refresh. build loads the category tree and the product rows from the Proxool-pooled catalog
 * database and merges them into a map of Catentry objects keyed by product id. fillData then adds
 * inventory, sizes, replacements and counts by joining against a temp table that holds those ids.
 * A second connection supplies bundles and keywords, and createIndex writes one document for each
 * product that has sizes and bundles into a fresh directory before moving it to the default path.
 * category2Parent and tempTableName are instance state shared by these steps, so the steps must
 * run in the order build uses.
 */
package com.calnotro.ec.search.indexing;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.model.Bundle;
import com.calnotro.ec.search.util.CDNUtil;
import com.calnotro.ec.search.util.SearchUtil;
import com.calnotro.framework.util.PropertyUtil;
import com.calnotro.publish.common.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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

/**
 * build the lucene indexing
 */
public class BuildSearchIndex {
	
	/**
	 * Steps log their timings and skipped products here; build turns failures into log lines
	 * instead of exceptions.
	 */
	protected static final Logger logger = Logger.getLogger("Index");

	// --------- db connection info:
	public static String driver = "org.logicalcobwebs.proxool.ProxoolDriver";
	/**
	 * Driver for the second connection, which build opens for bundles and keywords; the first
	 * connection goes through the Proxool driver above.
	 */
	public static String mysqlDriver = "org.gjt.mm.mysql.Driver";
	
	/**
	 * Zero-padded, so for non-negative values within the width the stored strings compare in the
	 * same order as the numbers: 199.5 becomes "00199.50" and 12 becomes "00012.00".
	 */
	public static DecimalFormat priceFormatter = new DecimalFormat("00000.00");
	/**
	 * A priority of 5 becomes "005.0", so it sorts before "012.0".
	 */
	public static DecimalFormat priorityFormatter = new DecimalFormat("000.0"); // not_analyzed, used for building sort
	/**
	 * 42 becomes "000042"; used for the sale, inventory, step, funs and pointPrice fields.
	 */
	public static DecimalFormat numberFormatter = new DecimalFormat("000000"); // not_analyzed, used for building sort

	// --------- db url:
	protected String url = Constants.INDEXING_DB_URL;
	/**
	 * URL of the second database, which holds the bundle and keyword tables.
	 */
	protected String mysqlUrl = Constants.INDEXING_DB_MYSQL_URL;
	
	protected String storeId = String.valueOf(Constants.STORE_ID);
	protected String catalogId = Constants.CATALOG_ID;
	/**
	 * Root of the index directories; createIndex works under indexPath/storeId/catalogId.
	 */
	protected String indexPath = Constants.INDEXING_PATH;
	
	/**
	 * Divisor for the "step" field; it must be non-zero, or the division in createDoc throws
	 * ArithmeticException.
	 */
	private int inventoryLevel = Constants.INDEXING_INVENTORY_STEP;
	/**
	 * Sale-rate buckets parsed by the constructor. The position of the first range that contains a
	 * product's sale percentage becomes its saleRate value; when the array is empty, the raw
	 * percentage is indexed.
	 */
	private RateRange[] rateRanges = new RateRange[0];
	
	// ------------ default values:
	private String tempTableName = null;
	/**
	 * Maps each reachable category group id to its ancestor chain, nearest first, with each id
	 * followed by "#" ("" for groups directly under the catalog). getCategory fills it before
	 * getData, because process reads it to validate and label rows.
	 */
	private Map<String, String> category2Parent = new HashMap<String, String>(); 
	
	/**
	 * Used by createDoc to order each product's bundle list before the bundles field is written.
	 */
	private ComparatorPriority comparatorPriority = new ComparatorPriority();
	
	/**
	 * Runs one full rebuild, then a CDN refresh. build reports every failure only through the log,
	 * so the refresh and the exit with status 0 happen whether or not a new index was written.
	 */
	public static void main(String[] args) {
		// build indexing
		long begin = System.currentTimeMillis();
		BuildSearchIndex bsi = new BuildSearchIndex();
		bsi.build();
		logger.info("build indexing total use time:" + (System.currentTimeMillis()-begin));
		
		bsi.refreshCDN();
		
		System.exit(0);
	}

	/**
	 * Parses INDEXING_RATE_RANG, a comma-separated list of inclusive "begin-end" integer pairs:
	 * "0-20,21-50,51-100" yields three ranges. An entry that is blank or does not split into
	 * exactly two parts leaves a null at its index, so later entries keep their positions. A
	 * non-numeric bound makes Integer.parseInt throw NumberFormatException out of the constructor.
	 */
	public BuildSearchIndex(){
		String rateRangeStr = Constants.INDEXING_RATE_RANG;
		if (rateRangeStr!=null && rateRangeStr.length()>0){
			String[] rrs = rateRangeStr.split(",");
			rateRanges = new RateRange[rrs.length];
			for (int i=0; i<rrs.length; i++){
				if (rrs[i].trim().length() > 0){
					String[] beginend = rrs[i].trim().split("-");
					if (beginend.length==2){
						RateRange rateRange = new RateRange(Integer.parseInt(beginend[0]),
								Integer.parseInt(beginend[1]));
						rateRanges[i] = rateRange;
					}
				}
			}
		}else{
			rateRanges = new RateRange[0];
		}
	}
	
	/**
	 * Runs the whole rebuild. Every failure before createIndex closes the open connection and
	 * returns without touching the live index; a run that finds no products does the same.
	 */
	public void build(){
		Map<String, Catentry> catentrys = new HashMap<String, Catentry>(1000);
		Map<String, String> bundles = null;
		
		String sql = getSql(catalogId);
		long cur = System.currentTimeMillis();
		// Name of the table fillData empties and refills with product ids; it must be set before
		// fillData runs.
		tempTableName = "tmp_trendy_create_index";
	
		Connection con = null;
		
		// configure proxool
		try {
			// Registers the Proxool pools defined in proxool.xml in the classpath root, which
			// getConnection(driver, url) uses. A configuration failure is only printed, and the
			// run goes on to the connection attempt.
			JAXPConfigurator.configure(PropertyUtil.getRealPath4ClassPath()+"proxool.xml", false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// get catentrys:
		try {
			// get basic data 
			con = getConnection(driver, url);
			
			// getCategory must run first, because process rejects rows whose parent group is not
			// in category2Parent.
			getCategory(category2Parent, con);
			
			getData(catentrys, sql, con);
		} catch (Exception e) {
			closeConnection(con);
			e.printStackTrace();
			logger.error(e.getMessage());
			return;
		}
		logger.info("get " + catentrys.size() + " catentries use time:" + (System.currentTimeMillis()-cur));
		
		if (catentrys.size() == 0){
			closeConnection(con);
			return;
		}
		
		// fill others data into catentry 
		try {
			// Uses the same connection, because the temp table and the tables it joins are in the
			// catalog database.
			fillData(catentrys, con);
		} catch (SQLException e) {
			closeConnection(con);
			e.printStackTrace();
			logger.error(e.getMessage());
			return;
		}
		closeConnection(con);
		
		// getBundles also attaches Bundle objects to the products, and createIndex skips every
		// product that has none.
		try {
			// get data from mysql
			con = getConnection(mysqlDriver, mysqlUrl);
			
			// bundle data
			bundles = getBundles(catentrys, con);
			
			// product keywords
			getKeywords(catentrys, con);
			
		} catch (Exception e) {
			// Without bundles no product is indexed, so the live index is kept.
			closeConnection(con);
			e.printStackTrace();
			logger.error(e.getMessage());
			return;
		}
		closeConnection(con);
		
		// create indexing
		cur = System.currentTimeMillis();
		try {
			// createIndex logs an IOException itself before rethrowing it, so the error is logged
			// again here and the timing line still prints.
			createIndex(catentrys, bundles, indexPath, storeId, catalogId);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		logger.info("create indexing use time:" + (System.currentTimeMillis()-cur));
	}
	
	/**
	 * Writes into a directory that holds no index yet and only then moves it to the default path.
	 * Starting from catalogId, an underscore is prefixed until SearchUtil.isLuceneIndexDir reports
	 * no index: if "10001" is taken the index goes to "_10001", and if that is also taken, to
	 * "__10001". Returns the Directory that was written.
	 */
	private Directory createIndex(Map<String, Catentry> catentrys, Map<String, String> bundles, String indexHome, 
			String storeId, String catalogId) throws IOException {
		String _catalogId = catalogId;
		boolean indexExists ;
		Directory directory;
		for (;;){
			indexExists = SearchUtil.isLuceneIndexDir(indexHome, storeId, _catalogId);
			if (!indexExists){
				directory = SearchUtil.getDirectory(indexHome, storeId, _catalogId);
				break ;
			}
			_catalogId = "_" + _catalogId;
		}
		
		try {
			// IKAnalyzer tokenizes the fields marked ANALYZED_NO_NORMS; the other fields are
			// indexed as single unanalyzed terms.
			IndexWriter writer = new IndexWriter(directory, new IKAnalyzer(), IndexWriter.MaxFieldLength.UNLIMITED);
			for (Catentry catentry:catentrys.values()){
				
				//check this catentry is valid, contains sizes and bundles
				if (catentry.getSize() == null){
					logger.warn("Product " + catentry.getEntryId() + "(" + catentry.getPartNumber() + ") don't have size data.");
					continue;
				}else if (catentry.getBundles() == null || catentry.getBundles().size() == 0){
					logger.warn("Product " + catentry.getEntryId() + "(" + catentry.getPartNumber() + ") don't have bundle data.");
					continue;
				}
				
				//build lucene document
				writer.addDocument(createDoc(catentry, bundles));
			}
			// Commit before close, so every added document is in the new directory before any
			// rename below.
			writer.commit();
			writer.close();
		} catch (CorruptIndexException e) {
			// Each of these failures is logged and rethrown before the renames below, so the
			// default directory keeps the previous index.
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
		
		// reset default catalog
		if (!catalogId.equals(_catalogId)){
			// rename default catalog dir to back up
			File file = new File(indexHome+File.separator+storeId+File.separator+catalogId);
		    // When the new index went into a prefixed directory, the existing default directory is
		    // moved aside to its name plus "_" plus the text from CommonUtil.parseDate(new Date(),
		    // 3). The prefixed directory then takes the default name.
		    File toFile = new File(indexHome+File.separator+storeId+File.separator
		    		+catalogId+"_"+CommonUtil.parseDate(new Date(), 3));
		    file.renameTo(toFile);
		    
		    logger.info("old indexing file backup to " + toFile.getAbsolutePath());
		    
		    //rename new catalog dir to default catalog
		    file = new File(indexHome+File.separator+storeId+File.separator+_catalogId);
		    // If no index existed at the default path, the loop above chose that path directly and
		    // both renames are skipped.
		    file.renameTo(new File(indexHome+File.separator+storeId+File.separator+catalogId));
		}
		
		return directory; 
	}
    
	/**
	 * Turns a three-part date into a compact digit string by zero-padding single-digit month and
	 * day: year-3-5 split on "-" becomes year0305. null gives "", and text that lacks splitChar or
	 * has other than three parts comes back unchanged. split treats splitChar as a regex, and both
	 * "-" and "/" are literal there.
	 */
	private String convert2Date(String date, String splitChar){
		if (date == null)
			return "";
		if (date.indexOf(splitChar) != -1){
			String[] dates = date.split(splitChar);
			if (dates.length == 3){
				if (dates[1].length() == 1){
					dates[1] = "0" + dates[1];
				}
				if (dates[2].length() == 1){
					dates[2] = "0" + dates[2];
				}
				return dates[0] + dates[1] + dates[2];
			}
		}
		return date;
	}
	
	/**
	 * Builds one Lucene document for a product. Numbers used for sorting are stored as fixed-width
	 * strings and left unanalyzed. name, category, size, tags, bundles, keywords and
	 * sizeWithInventory are analyzed with IKAnalyzer.
	 */
	private Document createDoc(Catentry catentry, Map<String, String> bundles){
		Document doc = new Document();
		
		// Holds one or more "#group#ancestors" labels joined by commas, built in process.
		Field categoryField = new Field("category", catentry.getCategory(),
				Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field priorityField = new Field("priority", priorityFormatter.format(catentry
				.getPriority()), Field.Store.YES,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		Field nameField = new Field("name", catentry.getName(),
				Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field priceField = new Field("price", priceFormatter.format(catentry
				.getPrice()), Field.Store.YES,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		Field sizeField = new Field("size", catentry.getSize(),
				Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		// Applied with both separators, so dates written with "-" or with "/" come out as the same
		// digit string.
		String date = convert2Date(catentry.getDate(), "-");
		date = convert2Date(date, "/");
		
		Field dateField = new Field("date", date,
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		// Float.valueOf widens the int so DecimalFormat can pad it: 37 sales become "000037".
		Field saleField = new Field("sale", numberFormatter.format(Float.valueOf(catentry
				.getSaleNum())), Field.Store.YES,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		Field pointField = new Field("point", catentry.getPoint(),
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field partNumberField = new Field("partNumber", catentry
				.getPartNumber(), Field.Store.YES,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		Field catentryIdField = new Field("catentryId", String
				.valueOf(catentry.getEntryId()), Field.Store.YES,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		Field listPriceField = new Field("listPrice", priceFormatter.format(catentry
				.getListPrice()), Field.Store.YES,
				Field.Index.NOT_ANALYZED_NO_NORMS);
		Field inventoryField = new Field("inventory", numberFormatter.format(Float.valueOf(catentry.getInventory())), 
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		// Integer division: 57 units with a step of 10 give bucket 5, stored as "000005".
		int inventoryStep = catentry.getInventory()/inventoryLevel;
		Field stepField = new Field("step", numberFormatter.format(Float.valueOf(inventoryStep)), 
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		// calculating the saleRate
		int saleRate = 100;
		if (catentry.getSaleNum() + catentry.getInventory() > 0){
			saleRate = catentry.getSaleNum()*100/(catentry.getSaleNum() + catentry.getInventory());
		}
		// Replaces the percentage with the index of the first range that contains it: with
		// "0-20,21-50,51-100", 30 becomes 1. If no range matches, or none are configured, the raw
		// percentage is indexed.
		for (int i=0; i<this.rateRanges.length; i++){
			RateRange rr = this.rateRanges[i];
			if (rr != null && rr.isInRange(saleRate)){
				saleRate = i;
				break;
			}
		}
		
		Field saleRateField = new Field("saleRate", String.valueOf(saleRate), 
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		// Uses the default catalog id from the field, even when the index is being written to a
		// prefixed directory.
		Field catalogField = new Field("catalog", catalogId, Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field tagsField = new Field("tags", catentry.getTags(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field picNumField = new Field("picNum", catentry.getPicNum(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field shortdescriptionField = new Field("shortdescription", catentry.getShortdescription(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field longdescriptionField = new Field("longdescription", catentry.getLongdescription(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field auxdescription1Field = new Field("auxdescription1", catentry.getAuxdescription1(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field auxdescription2Field = new Field("auxdescription2", catentry.getAuxdescription2(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		// relatedProduct is set in fillData only for products whose replacement is also in the
		// map; other products get "".
		Field relatedField = new Field("related", (catentry.getRelatedProduct() != null)?catentry.getRelatedProduct():"", Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field colorNameField = new Field("colorName", catentry.getColorName(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field funsField = new Field("funs", numberFormatter.format(Float.valueOf(catentry.getFuns())),
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		// A comma list of size=skuId=inventory triples built in fillData.
		Field sizeAndEntryIdField = new Field("sizeAndEntryId", catentry.getSizeAndEntryId(),
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field saleCateField = new Field("saleCate", catentry.getSaleCate(),
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field buyableField = new Field("buyable", String.valueOf(catentry.getBuyable()),
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field promotionField = new Field("promotion", catentry.getPromotion(),
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		// pointPrice is set only from rows whose offer currency is not CNY.
		Field pointPriceField = new Field("pointPrice", numberFormatter.format(catentry.getPointPrice()),
				Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		// create bundle field
		StringBuffer strBundles = new StringBuffer();
		// Sorts the product's own bundle list in place, so entries appear in the field in
		// comparator order.
		Collections.sort(catentry.getBundles(), comparatorPriority);
		for (Bundle bundle : catentry.getBundles()){
			String bundleId = bundle.getEntryId();
			// Only bundles that are keys of the getBundles map are written; that map leaves out
			// bundles with no component found. Each entry has the form "B1#name#101,102#3", and
			// entries are separated by spaces.
			if (bundles.get(bundleId) != null){
				if (strBundles.length() > 0)
					strBundles.append(" ");
				strBundles.append(bundleId);
				strBundles.append("#");
				strBundles.append(bundle.getName());
				strBundles.append("#");
				strBundles.append(bundles.get(bundleId));
				strBundles.append("#");
				strBundles.append(bundle.getPicNum());
			}
		}
		
		Field bundlesField = new Field("bundles", strBundles.toString(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field keywordsField = new Field("keywords", catentry.getKeywords(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		// Normalized the same way as date.
		String firstDate = convert2Date(catentry.getFirstDate(), "-");
		firstDate = convert2Date(firstDate, "/");
		
		Field firstDateField = new Field("firstDate", firstDate, Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		// Lists only the sizes whose SKU has stock, in the form "#3#".
		Field sizeWithInventoryField = new Field("sizeWithInventory", catentry.getSizeWithInventory(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		
		// add fields into document
		doc.add(categoryField);
		doc.add(priorityField);
		doc.add(nameField);
		doc.add(priceField);
		doc.add(sizeField);
		doc.add(dateField);
		doc.add(saleField);
		doc.add(pointField);
		doc.add(partNumberField);
		doc.add(catentryIdField);
		doc.add(listPriceField);
		doc.add(inventoryField);
		doc.add(stepField);
		doc.add(saleRateField);
		doc.add(catalogField);
		doc.add(tagsField);
		doc.add(picNumField);
		doc.add(shortdescriptionField);
		doc.add(longdescriptionField);
		doc.add(auxdescription1Field);
		doc.add(auxdescription2Field);
		doc.add(relatedField);
		doc.add(colorNameField);
		doc.add(funsField);
		doc.add(sizeAndEntryIdField);
		doc.add(saleCateField);
		doc.add(buyableField);
		doc.add(promotionField);
		doc.add(pointPriceField);
		doc.add(bundlesField);
		doc.add(keywordsField);
		doc.add(firstDateField);
		doc.add(sizeWithInventoryField);
		
		return doc;
	}
	
	/**
	 * Builds the product query for catalogId, which is concatenated unquoted into the text. The
	 * recursive expression cate starts from the catalog's top-level groups in CATTOGRP, whose
	 * parent column is the catalog id itself, and follows CATGRPREL down to every descendant
	 * group. Each group is outer-joined to its products, descriptions, list price, offers, offer
	 * prices and rating summary, so one product can yield several rows: one for each group, offer
	 * and price currency.
	 */
	private String getSql(String catalogId) {
			
		StringBuffer sb = new StringBuffer();
		
		sb.append("with cate (catgroup_id_child,catgroup_id_parent) as ( ");
		sb.append("select catgroup_id,catalog_id from CATTOGRP where catalog_id="+catalogId);
		sb.append(" union all ");
		sb.append("select child.catgroup_id_child, child.catgroup_id_parent from cate parent,CATGRPREL child where parent.catgroup_id_child=child.catgroup_id_parent and child.catalog_id="+catalogId+")");
		
		sb.append("select en.CATENTRY_ID,en.PARTNUMBER,en.FIELD3,endesc.NAME,endesc.SHORTDESCRIPTION,endesc.LONGDESCRIPTION,endesc.auxdescription1,endesc.auxdescription2,c.catgroup_id_parent,c.catgroup_id_child,xen.NEWOLD,xen.OWKOFFQTY,lp.LISTPRICE,ofp.PRICE,enr.sequence,dec(dec(rating.total_value,17,2)/dec(rating.num_ratings,17,2),17,2) rat_avg,xen.colorname,xen.othstyle,xen.osalcls,en.BUYABLE,en.FIELD4,ofp.currency,xen.OFSPUBTIM ");
		
		sb.append("from cate c LEFT OUTER JOIN CATGROUP g ON (c.catgroup_id_child=g.catgroup_id) ");
		sb.append("LEFT OUTER JOIN CATGRPDESC gdesc ON (c.catgroup_id_child=gdesc.catgroup_id) ");
		sb.append("LEFT OUTER JOIN CATGPENREL enr on (c.catgroup_id_child=enr.catgroup_id) ");
		sb.append("LEFT OUTER JOIN CATENTRY en on (enr.catentry_id=en.catentry_id) ");
		sb.append("LEFT OUTER JOIN CATENTDESC endesc on (en.catentry_id=endesc.catentry_id) ");
		sb.append("LEFT OUTER JOIN XCATENTRY xen on (en.catentry_id=xen.catentry_id) ");
		sb.append("LEFT OUTER JOIN LISTPRICE lp on (en.catentry_id=lp.catentry_id) ");
		sb.append("LEFT OUTER JOIN OFFER of on (en.catentry_id=of.catentry_id) ");
		sb.append("LEFT OUTER JOIN OFFERPRICE ofp on (of.offer_id=ofp.offer_id) ");
		sb.append("LEFT OUTER JOIN WC_CATENT_RT_SUM rating on (en.catentry_id=rating.catentry_id) ");
		// The first branch keeps groups that have no product, and process drops those rows because
		// their product id is null. The second branch keeps published, non-deleted products that
		// have a CNY list price and a published offer priced in CNY or PNT.
		sb.append("where (en.catenttype_id is null and en.CATENTRY_ID is null and g.markfordelete = 0 and gdesc.language_id=-7 and gdesc.published=1) or (");
		sb.append("g.markfordelete = 0 and gdesc.language_id=-7 and gdesc.published=1 ");
		sb.append("and en.catenttype_id=");
		sb.append("'ProductBean' and en.markfordelete=0 and endesc.language_id=-7 and endesc.published=1 ");
		sb.append("and lp.currency='CNY' ");
		sb.append("and of.PUBLISHED=1 and (ofp.currency='CNY' or ofp.currency='PNT')) ");
		sb.append("order by c.catgroup_id_child");
		
		return sb.toString();
	}

	/**
	 * Reads the 23 select columns by position, so any change to the select list in getSql must
	 * keep this order. NEWOLD becomes date, OWKOFFQTY becomes saleNum, sequence becomes priority,
	 * and the average rating total_value/num_ratings becomes point.
	 */
	private void processData(Map<String, Catentry> catentrys, ResultSet rs) 
			throws SQLException {
		String entryId = rs.getString(1);
		String partNumber = rs.getString(2);
		String picNum = rs.getString(3);
		String name = rs.getString(4);
		String shortdescription = rs.getString(5);
		String longdescription = rs.getString(6);
		String auxdescription1 = rs.getString(7);
		String auxdescription2 = rs.getString(8);
		String parent = rs.getString(9);
		String child = rs.getString(10);
		String date = rs.getString(11);
		// getInt and getDouble return 0 for SQL NULL, so missing quantities and prices arrive as
		// 0.
		int saleNum = rs.getInt(12);
		double listPrice = rs.getDouble(13);
		double price = rs.getDouble(14);
		double priority = rs.getDouble(15);
		String point = rs.getString(16);
		String colorName = rs.getString(17);
		String tags = rs.getString(18);
		
		String saleCate = rs.getString(19);
		int buyable = rs.getInt(20);
		String promotion = rs.getString(21);
		String currency = rs.getString(22);
		String firstDate = rs.getString(23);
		
		// add or update catentrys, if price less, replace the origin data, if more, ignore it.
		process(catentrys, entryId, partNumber, name, tags, parent, child, price, listPrice, date, point,
				priority, saleNum, picNum, shortdescription, longdescription, auxdescription1, auxdescription2,
				colorName, saleCate, buyable, promotion, currency, firstDate);
	}
	
	// add or update catentry into catentrys map.
	private Map<String, Catentry> process(Map<String, Catentry> catentrys, String entryId, String partNumber, 
			String name, String tags, String parent, String child, double price, 
			double listPrice, String date, String point, double priority, int saleNum, String picNum,
			String shortdescription, String longdescription, String auxdescription1, String auxdescription2,
			String colorName, String saleCate, int buyable, String promotion, String currency, String firstDate){
		// check category
		if (entryId ==null)
			return catentrys;
		// Rows whose group's parent is neither the catalog nor a known group are dropped, so only
		// groups present in category2Parent label products.
		if (!parent.equals(catalogId) && !this.category2Parent.containsKey(parent)){
			logger.warn(entryId + "'s parent category is invalid.");
			return catentrys;
		}
		Catentry catentry = catentrys.get(entryId);
		// The label is "#", the group, "#", then its ancestor chain. For group 30 under 20 under
		// top group 10, category2Parent gives "20#10#", so the label is "#30#20#10#"; top-level
		// group 10 gives "#10#".
		String cate = "#" + child + "#" + this.category2Parent.get(child);
		// The first row for a product sets every attribute. Later rows only add a new category
		// label, lower the price and raise the priority.
		if (catentry == null){
			catentry = new Catentry();
			catentry.setEntryId(entryId);
			catentry.setPartNumber(partNumber);
			catentry.setCategory(cate);
			catentry.setDate(date);
			catentry.setName(name.trim());
			catentry.setListPrice(listPrice);
			// The row's price goes to price when the offer currency is CNY and to pointPrice
			// otherwise; the query admits only CNY and PNT.
			if ("CNY".equals(currency)){
				catentry.setPrice(price);
			}else{
				catentry.setPointPrice(price);
			}
			// A product with no rating gets "0.00".
			catentry.setPoint(point!=null?point:"0.00");
			catentry.setPriority(priority);
			catentry.setSaleNum(saleNum);
			catentry.setPicNum(picNum);
			catentry.setShortdescription(shortdescription);
			catentry.setLongdescription(longdescription);
			catentry.setAuxdescription1(auxdescription1);
			catentry.setAuxdescription2(auxdescription2);
			catentry.setColorName(colorName);
			catentry.setSaleCate(saleCate);
			catentry.setBuyable(buyable);
			catentry.setPromotion(promotion);
			catentry.setFirstDate(firstDate);
			
			// Spaces are dropped, ASCII and full-width commas become "#", and "#" is added at both
			// ends: "a, b，c" becomes "#a#b#c#".
			if (tags != null && tags.trim().length() > 0){
				tags = tags.replaceAll(" ", "").replace(",", "#").replace("，", "#");
				catentry.setTags("#".concat(tags).concat("#")); 
			}else
				catentry.setTags("");
			catentrys.put(entryId, catentry);
		}else{
			// add category for exist catentry
			if (catentry.getCategory().indexOf(cate) == -1)
				catentry.setCategory(catentry.getCategory().concat(",").concat(cate));
			
			// Keeps the lowest positive price for each currency. A 0 never replaces a price, and a
			// positive price replaces a stored 0 or a higher price: rows with 120, 0 and 99 leave
			// 99.
			if ("CNY".equals(currency)){
				if (price > 0 && (catentry.getPrice() <= 0 || price < catentry.getPrice()))
					catentry.setPrice(price);				
			}else{
				if (price > 0 && (catentry.getPointPrice() <= 0 || price < catentry.getPointPrice()))
					catentry.setPointPrice(price);
			}
				
			// Keeps the highest priority among the product's group rows.
			if (priority > catentry.getPriority())
				catentry.setPriority(priority);
		}
		return catentrys;
	}
	
	/**
	 * Adds inventory, sizes, replacements and a per-product count through tempTableName, which
	 * must already exist in the catalog database. The table is emptied and refilled with every
	 * product id, so the queries below join against only the products in the map. Rows for ids not
	 * in the map are ignored.
	 */
	private void fillData(Map<String, Catentry> catentrys, Connection con) throws SQLException {
		// fill the temp table with the catentry ids
		long cur = System.currentTimeMillis();
		Statement state = con.createStatement();
		String sql = "delete from " + this.tempTableName;
		state.executeUpdate(sql);
		
		sql = "insert into " + this.tempTableName + "(CATENTRY_ID) values(?)";
		PreparedStatement pst = con.prepareStatement(sql);
		for (String catentryId : catentrys.keySet()){
			// Product ids are parsed as long; a non-numeric id throws NumberFormatException.
			pst.setLong(1, Long.parseLong(catentryId));
			pst.addBatch();
		}
		pst.executeBatch();
		pst.close();
		logger.info("create temp table use time:" + (System.currentTimeMillis()-cur));
		
		// get inventories
		// the inventory map,(item catentry id as key, quantity as value)
		Map<String, Integer> item2Inventory = new HashMap<String, Integer>(2000);
		
		// Inventory is read for the first non-null related store that storerel returns for this
		// store, or for storeId itself when there is none.
		String relatedStoreId = storeId;
		ResultSet rs = state.executeQuery("select relatedstore_id FROM storerel WHERE STRELTYP_ID =-13 and store_id=" + storeId);
		while (rs.next()){
			String _storeId = rs.getString(1);
			if (_storeId != null){
				relatedStoreId = _storeId;
				break;
			}
		}
		rs.close();
		StringBuffer sb = new StringBuffer();
		// Each row is one buyable, published item (SKU) of a product, with its quantity in that
		// store.
		sb.append("select en.catentry_id,in.quantity,in.catentry_id from " + this.tempTableName + " en ");
		sb.append("LEFT OUTER JOIN CATENTREL cnr on (en.catentry_id=cnr.catentry_id_parent) ");
		sb.append("LEFT OUTER JOIN catentry en1 on (cnr.catentry_id_child=en1.catentry_id) ");
		sb.append("LEFT OUTER JOIN CATENTDESC endesc1 on (en1.catentry_id=endesc1.catentry_id) ");
		sb.append("LEFT OUTER JOIN inventory in on (en1.catentry_id=in.catentry_id) ");
		sb.append("where cnr.catreltype_id='PRODUCT_ITEM' and en1.catenttype_id='ItemBean' and en1.markfordelete=0 and en1.buyable = 1 and endesc1.language_id=-7 and endesc1.published=1 ");
		sb.append("and in.store_id=");
		sb.append(relatedStoreId);
		
		cur = System.currentTimeMillis();
		rs = state.executeQuery(sb.toString());
		while (rs.next()){
			String entryId = rs.getString(1);
			int inventory = rs.getInt(2);
			String skuEntryId = rs.getString(3);
			// Zero quantities are skipped, so those SKUs are absent from item2Inventory and count
			// as 0 in the size step.
			if (inventory == 0)
				continue;
			Catentry catentry = catentrys.get(entryId);
			if (catentry != null){
				// A product's inventory is the sum over its SKUs: items with 5 and 3 units give 8.
				catentry.setInventory(
						catentry.getInventory() + inventory);
			}
			item2Inventory.put(skuEntryId,
					new Integer(inventory));
		}
		rs.close();
		logger.info("fill inventory data use time:" + (System.currentTimeMillis()-cur));
		
		// get sizes
		sb.setLength(0);
		// The size for each SKU is FIELD2 when set, otherwise STRINGVALUE, both trimmed. Column 4
		// is the plain STRINGVALUE, used when the first value comes back empty. The filter selects
		// the attribute whose name appears in the query.
		sb.append("select en.catentry_id,LTRIM(RTRIM(nvl(v.FIELD2,v.STRINGVALUE))),v.catentry_id,LTRIM(RTRIM(v.STRINGVALUE)) from " + this.tempTableName + " en ");
		sb.append("LEFT OUTER JOIN ATTRIBUTE b on (en.catentry_id=b.catentry_id) ");
		sb.append("LEFT OUTER JOIN ATTRVALUE v on (b.ATTRIBUTE_ID=v.ATTRIBUTE_ID) ");
		sb.append("where b.LANGUAGE_ID=-7 and b.USAGE='1' and b.name='尺码' and v.catentry_id!=0 ");
		cur = System.currentTimeMillis();
		rs = state.executeQuery(sb.toString());
		while (rs.next()){
			String entryId = rs.getString(1);
			String sizeNum = rs.getString(2);
			String skuEntryId = rs.getString(3);
			if (sizeNum != null && sizeNum.equals("")) {
				sizeNum = rs.getString(4);
			}
			
			Catentry catentry = catentrys.get(entryId);
			if (catentry != null && sizeNum != null) {
                // Letter sizes XS to XL map to "1" to "5"; other values are kept as given.
                if (sizeNum.equals("XS"))
                    sizeNum = "1";
                else if (sizeNum.equals("S"))
                    sizeNum = "2";
                else if (sizeNum.equals("M"))
                    sizeNum = "3";
                else if (sizeNum.equals("L"))
                    sizeNum = "4";
                else if (sizeNum.equals("XL"))
                    sizeNum = "5";
                
                int inventory = 0;
                if (item2Inventory.containsKey(skuEntryId))
                	inventory = item2Inventory.get(skuEntryId).intValue();
                
                // The first size starts the lists and later sizes append to them. Sizes M and L
                // for SKUs 1001 (5 in stock) and 1002 (none) give size "#3#4#" and sizeAndEntryId
                // "3=1001=5,4=1002=0".
                if (catentry.getSize() == null) { 
                    catentry.setSize("#".concat(sizeNum).concat("#"));
                    catentry.setSizeAndEntryId(sizeNum+"="+skuEntryId+"="+inventory);
                }else {                        
                    catentry.setSize(catentry.getSize().concat(sizeNum).concat("#"));
                    catentry.setSizeAndEntryId(catentry.getSizeAndEntryId().concat(","+sizeNum+"="+skuEntryId+"="+inventory));
                }
                
                // Only sizes with stock enter sizeWithInventory, and continue skips the
                // start-of-list line once the list is non-empty. In the example above it becomes
                // "#3#".
                if (inventory > 0) {
                	if (catentry.getSizeWithInventory() != null && !catentry.getSizeWithInventory().equals("")) {
                    	catentry.setSizeWithInventory(catentry.getSizeWithInventory().concat(sizeNum).concat("#"));
                    	continue;
                    }
                	
                	catentry.setSizeWithInventory("#".concat(sizeNum).concat("#"));
                }
			}
		}
		rs.close();
		logger.info("fill size data use time:" + (System.currentTimeMillis()-cur));
		
		// get related products
		sb.setLength(0);
		// Each row pairs a product with a non-deleted REPLACEMENT product and that product's part
		// number.
		sb.append("select en.catentry_id,ma.catentry_id_to,en1.PARTNUMBER from " + this.tempTableName + " en ");
		sb.append("LEFT OUTER JOIN MASSOCCECE ma on (en.catentry_id=ma.catentry_id_from) ");
		sb.append("LEFT OUTER JOIN CATENTRY en1 on (ma.catentry_id_to=en1.catentry_id) ");
		sb.append("where ma.massoctype_id='REPLACEMENT' and en1.markfordelete=0");
		cur = System.currentTimeMillis();
		rs = state.executeQuery(sb.toString());
		while (rs.next()){
			String entryId = rs.getString(1);
			String relateId = rs.getString(2);
			String partNumber = rs.getString(3);
			
			Catentry catentry = catentrys.get(entryId);
			// Keeps only replacements that are themselves in the map, as "id=partNumber" entries
			// joined by commas.
			if (catentry != null && relateId != null && catentrys.get(relateId) != null){
				if (catentry.getRelatedProduct() == null){
					catentry.setRelatedProduct(relateId + "=" + partNumber);
				}else{
					catentry.setRelatedProduct(
						catentry.getRelatedProduct().concat(",").concat(relateId + "=" + partNumber));
				}
			}
		}
		rs.close();
		logger.info("fill related data use time:" + (System.currentTimeMillis()-cur));
		
		// get funs count
		sb.setLength(0);
		// For each product, counts the IITEM rows of this store whose item is a PRODUCT_ITEM child
		// of that product, and keeps counts above zero. The count text is stored as funs, which
		// createDoc formats as a number.
		sb.append("select d.CATENTRY_ID_PARENT,d.NUM from " + this.tempTableName + " en left join (");
		sb.append("select c.CATENTRY_ID_PARENT,count(CATENTRY_ID_PARENT) NUM from IITEM i ");
		sb.append("left join CATENTREL c on i.CATENTRY_ID=c.CATENTRY_ID_CHILD ");
		sb.append("where i.STOREENT_ID=");
		sb.append(this.storeId);
		sb.append(" and c.CATRELTYPE_ID='PRODUCT_ITEM' group by c.CATENTRY_ID_PARENT");
		sb.append(") d on en.CATENTRY_ID = d.CATENTRY_ID_PARENT where NUM > 0");
		cur = System.currentTimeMillis();
		rs = state.executeQuery(sb.toString());
		while (rs.next()) {
			String entryId = rs.getString(1);
			String num = rs.getString(2);
			
			Catentry catentry = catentrys.get(entryId);
			if (catentry != null){
				catentry.setFuns(num);
			}
		}
		rs.close();
		logger.info("fill wish list data use time:" + (System.currentTimeMillis()-cur));
		
		// end
		state.close();
	}
	
	/**
	 * Reads this store's bundles from the second database. Catentry_ids is a ";"-separated list of
	 * product ids. Each id found in catentrys gets a Bundle (id, name without spaces, priority,
	 * picture count) added to its list, and the found ids are joined with commas into the returned
	 * map under the bundle id. A bundle with no found component is left out of the map.
	 */
	private Map<String, String> getBundles(Map<String, Catentry> catentrys, Connection con) throws SQLException {
		Map<String, String> bundle2Component = new HashMap<String, String>(1000);
		
		StringBuffer sb = new StringBuffer();
		sb.append("select Bundle_id,Name,Priority,Pic_num,Catentry_ids from ISSU_BUNDLE where Store_id=");
		sb.append(this.storeId);
		long cur = System.currentTimeMillis();
		
		Statement state = con.createStatement();
		ResultSet rs = state.executeQuery(sb.toString());
		while (rs.next()){
			String bundleId = rs.getString(1);
			// Spaces are removed from the name; createDoc separates bundle entries with spaces, so
			// a name cannot split an entry.
			String name = rs.getString(2).trim().replaceAll(" ", "");
			double priority = rs.getDouble(3);
			int picNum = rs.getInt(4);
			String components = rs.getString(5).trim();
			String[] componentIds = components.split(";");
			// The query text has already run, so sb is cleared and reused to collect this bundle's
			// found component ids.
			sb.setLength(0);
			for (String componentId :componentIds){
				if (catentrys.get(componentId) == null){
					// the bundle Component is invalid or this catentry is invalid
					logger.warn("Can't get catentry for bundle(" + name + ")'s component:" + componentId);
				}else{
					Bundle bundle = new Bundle();
					bundle.setName(name);
					bundle.setEntryId(bundleId);
					bundle.setPriority(priority);
					bundle.setPicNum(picNum);
					catentrys.get(componentId).getBundles().add(bundle);
					
					if (sb.length() > 0)
						sb.append(",");
					sb.append(componentId);
				}
			}
			
			if (sb.length() > 0){
				bundle2Component.put(bundleId, sb.toString());
			}
		}
		rs.close();
		state.close();
		logger.info("get bundle data use time:" + (System.currentTimeMillis()-cur));
		return bundle2Component;
	}
	
	/**
	 * Runs the product query and passes each row to processData, which fills catentrys.
	 */
	private void getData(Map<String, Catentry> catentrys, String sql, 
			Connection con) throws SQLException {
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		while (rs.next())
			processData(catentrys, rs);
		rs.close();
		stmt.close();
	}
	
	/**
	 * Fills category2Parent from the same recursive expression getSql uses. A top-level group,
	 * whose parent column is the catalog id, maps to "". Any other group maps to its parent, "#",
	 * and the parent's own chain: 20 under 10 gives "10#". A group is added only if its parent is
	 * already in the map, and the first entry wins, so a group reached by several paths keeps the
	 * chain from the first row returned.
	 */
	private void getCategory(Map<String, String> category2Parent, Connection con) throws SQLException {
		StringBuffer sb = new StringBuffer();
		
		sb.append("with cate (catgroup_id_child,catgroup_id_parent) as ( ");
		sb.append("select catgroup_id,catalog_id from CATTOGRP where catalog_id="+catalogId);
		sb.append(" union all ");
		sb.append("select child.catgroup_id_child, child.catgroup_id_parent from cate parent,CATGRPREL child where parent.catgroup_id_child=child.catgroup_id_parent and child.catalog_id="+catalogId+")");
		
		sb.append("select * from cate");
		
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(sb.toString());
		while (rs.next()){
			String child = rs.getString(1);
			String parent = rs.getString(2);
			if (!category2Parent.containsKey(child)){
				if (parent.equals(catalogId)){
					category2Parent.put(child, "");
					continue;
				}
				if (category2Parent.containsKey(parent)){
					category2Parent.put(child, parent + "#" + category2Parent.get(parent));
				}
			}
		}
		rs.close();
		stmt.close();
	}
	
	/**
	 * 获取收藏数量
	 */
	private void getFuns(Map<String, Catentry> catentrys, Connection con) throws SQLException {
		long cur = System.currentTimeMillis();
		String sql = "CREATE TABLE " + this.tempTableName + "( CATENTRY_ID INT(11) NOT NULL, PRIMARY KEY (CATENTRY_ID) )";
		Statement state = con.createStatement();
		try {
			state.executeUpdate(sql);
		} catch (Exception ex) {
			state.executeUpdate("drop table " + this.tempTableName);
			state.executeUpdate(sql);
		}
		sql = "insert into " + this.tempTableName + "(CATENTRY_ID) values(?)";
		PreparedStatement pst = con.prepareStatement(sql);
		for (String catentryId : catentrys.keySet()){
			pst.setLong(1, Long.parseLong(catentryId));
			pst.addBatch();
		}
		pst.executeBatch();
		pst.close();
		logger.info("create temp table in mysql use time:" + (System.currentTimeMillis()-cur));
		
		StringBuffer sb = new StringBuffer();
		sb.append("select en.catentry_id,fun.SHOW_SCORE from " + this.tempTableName + " en ");
		sb.append("LEFT OUTER JOIN CATENTRY_LIKE_SUM fun on (en.catentry_id=fun.CATENTRY_ID) ");
		sb.append("where fun.SHOW_SCORE > 0");
		cur = System.currentTimeMillis();
		ResultSet rs = state.executeQuery(sb.toString());
		while (rs.next()) {
			String entryId = rs.getString(1);
			String funs = rs.getString(2);
			Catentry catentry = catentrys.get(entryId);
			if (catentry != null){
				catentry.setFuns(funs);
			}
		}
		rs.close();
		
		// drop the temp table
		sql = "drop table " + this.tempTableName;
		state.executeUpdate(sql);
		state.close();
		logger.info("fill funs data use time:" + (System.currentTimeMillis()-cur));
	}
	
	/**
	 * Builds each product's keywords string from three tables in the second database.
	 * PRODUCT_KEYWORD gives the keyword text for each SKU, matched here to the part number.
	 * PRODUCT_KEYWORD_DEFINE gives each keyword's define, and PRODUCT_KEYWORD_DEFINE_SORT lists
	 * the defines. Entries are grouped by define in sort order: words red and cotton, with
	 * red→color, cotton→material and order color, material, give "#color/red#material/cotton#".
	 * Products with no keyword text are not changed.
	 */
	private void getKeywords(Map<String, Catentry> catentrys, Connection con) throws SQLException {
		// A LinkedHashMap keeps the defines in "order by sort asc" order, which sets the order of
		// groups in each keywords string.
		Map<String, String> defineSortMap = new LinkedHashMap<String, String>(); // DEFINE->SORT
		Map<String, String> keywordDefineMap = new HashMap<String, String>();  // keyword->define
		Map<String, String> productKeywordMap = new HashMap<String, String>();  // SKU->keywords
		
		long cur = System.currentTimeMillis();
		Statement state = con.createStatement();
		
		String sql = "select DEFINE,SORT from PRODUCT_KEYWORD_DEFINE_SORT order by sort asc";
		ResultSet rs = state.executeQuery(sql);
		while (rs.next()){
			String define = rs.getString(1);
			String sort = rs.getObject(2) + "";
			defineSortMap.put(define, sort);
		}
		rs.close();
		logger.info("select define-sort use time:" + (System.currentTimeMillis()-cur) + ", size:" + defineSortMap.size());
		
		cur = System.currentTimeMillis();
		sql = "select KEYWORD,DEFINE from PRODUCT_KEYWORD_DEFINE";
		rs = state.executeQuery(sql);
		while (rs.next()){
			String keyword = rs.getString(1);
			String define = rs.getString(2);
			keywordDefineMap.put(keyword, define);
		}
		rs.close();
		logger.info("select keyword-define use time:" + (System.currentTimeMillis()-cur) + ", size:" + keywordDefineMap.size());
		
		cur = System.currentTimeMillis();
		sql = "select SKU,KEYWORDS from PRODUCT_KEYWORD";
		rs = state.executeQuery(sql);
		while (rs.next()){
			String sku = rs.getString(1);
			String keywords = rs.getString(2);
			productKeywordMap.put(sku, keywords);
		}
		rs.close();
		state.close();
		logger.info("select product-keyword use time:" + (System.currentTimeMillis()-cur) + ", size:" + productKeywordMap.size());
		
		cur = System.currentTimeMillis();
		for (String catentryId : catentrys.keySet()){
			Catentry catentry = catentrys.get(catentryId);
			if (catentry == null)
				continue;
			String partNumber = catentry.getPartNumber();
			String keywords = productKeywordMap.get(partNumber);
			
			if (keywords != null && keywords.length() > 0){
				String[] words;
				// Words are separated by "#" when any "#" is present, otherwise one per CRLF line.
				if (keywords.indexOf('#') >= 0)
					words = keywords.split("#");
				else
					words = keywords.split("\r\n");
				StringBuffer sb = new StringBuffer("#");
				for (String defineSort : defineSortMap.keySet()){
					StringBuffer tmp = new StringBuffer();
					
					for (String word : words){
						if (word.trim().length() > 0){
							// For this check only the part before "/" is looked up, so "red/x" is
							// looked up as "red".
							word = (word.indexOf('/')>0)?word.substring(0, word.indexOf('/')).trim():word.trim();
							tmp.append(keywordDefineMap.get(word) + "\r\n");
						}
					}
					
					// tmp joins the looked-up defines of all words, with a missing define
					// appearing as "null". The current define is skipped when it does not occur in
					// that text as a substring.
					if (tmp.indexOf(defineSort) < 0){
						continue;
					}
					
					for (String word : words){
						if (word.trim().length() > 0){
							// A word containing "/" is emitted when the text after the slash
							// equals the current define. Any other word is emitted when its
							// looked-up define equals it. Either way the entry has the form
							// "define/word#".
							if (word.indexOf('/') > 0)
							{
								String define = word.substring(word.indexOf('/')+1).trim();
								if (defineSort.equals(define)){
									word = (word.indexOf('/')>0)?word.substring(0, word.indexOf('/')).trim():word.trim();
									sb.append(((define!=null&&define.length()>0)?(define + "/" + word):word) + "#");
								} 
							} else {
								String define = keywordDefineMap.get(word);
								if (defineSort.equals(define)){
									sb.append(((define!=null)?(define + "/" + word):word) + "#");
								} 
							}
						}
					}	
				}
				
				if (catentry != null){
					catentry.setKeywords(sb.toString());
				}
			}
		}
	
		logger.info("setting keywords use time:" + (System.currentTimeMillis()-cur));
	}
	
	/**
	 * Loads the driver class by name and opens a DriverManager connection. With the Proxool
	 * driver, the URL names a pool registered from proxool.xml in build. Callers pass the
	 * connection to closeConnection when done.
	 */
	protected Connection getConnection(String dbDriver, String dbUrl) throws ClassNotFoundException, 
			SQLException, ProxoolException {	    
		Class.forName(dbDriver);
		return DriverManager.getConnection(dbUrl);
	}
	
	/**
	 * Ignores null and only logs a close failure, so cleanup on error paths never throws
	 * SQLException.
	 */
	protected void closeConnection(Connection con) {
		try {
			if (con != null)
				con.close();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}

	private void outMap(Map<String, Catentry> catentrys){
		int i = 1;
		for (String key : catentrys.keySet()){
			logger.info(i + ":");
			Catentry catentry = catentrys.get(key);
			logger.info(catentry);
			i++;
		}
	}
	
	/**
	 * Sends one directory refresh request through CDNUtil. The response, or any Exception, is only
	 * logged.
	 */
	public void refreshCDN(){
		logger.info("ready refresh cdn cache 'http://www.fashion-store.example/'");
		String result = null;
		CDNUtil cdn = new CDNUtil(null);
		try {
			result = cdn.startRefresh("dirs=http://www.fashion-store.example/");
			logger.info("refresh result:" + result);
		} catch (Exception ex) {
			result = "request error";
			logger.error(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Inclusive integer range: isInRange(20) is true for both "0-20" and "20-30", so with
	 * overlapping ranges the first listed wins in createDoc.
	 */
	private class RateRange{
		int begin = 0;
		int end = 0;
		public RateRange(int begin, int end){
			this.begin = begin;
			this.end = end;
		}
		
		public boolean isInRange(int num){
			return (num >= begin && num <= end);
		}
	}
	
}
