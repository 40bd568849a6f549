/*
 * Builds a Lucene product search index from two relational databases and then asks a CDN to
 * refresh three site roots. build pairs each configured catalog with the store at the same index.
 * For each pair it walks the catalog's category tree in SQL to load products into Catentry
 * objects, then adds inventory, size, related-product and wish-list data. The merged products then
 * receive description and extra data from the helper classes, and bundles, keywords and release
 * dates from a second connection. createIndex writes one document per product into a fresh
 * directory and swaps it in place of the live one. category2Parent is kept on the instance and
 * fills up across every catalog in a run, so one builder serves one run.
 */
package com.calnotro.ec.search.indexing;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.model.Bundle;
import com.calnotro.ec.search.searcher.ProductDescHelper;
import com.calnotro.ec.search.searcher.ProductExtraHelper;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

public class BuildSearchIndexV2 {

	protected static final Logger logger = Logger.getLogger("Index");
	/**
	 * Proxool driver used for the first connection; its pools come from the proxool.xml that build
	 * loads before connecting.
	 */
	public static String driver = "org.logicalcobwebs.proxool.ProxoolDriver" ;// 获得连接的驱动
	public static String mysqlDriver = "org.gjt.mm.mysql.Driver" ;
	/**
	 * The patterns zero-pad numbers so their stored strings sort in numeric order for non-negative
	 * values within the width: a price of 129.5 becomes "00129.50", a priority of 7.5 becomes
	 * "007.5", and an inventory of 5 becomes "000005".
	 */
	public static DecimalFormat priceFormatter = new DecimalFormat("00000.00");
	public static DecimalFormat priorityFormatter = new DecimalFormat("000.0");
	public static DecimalFormat numberFormatter = new DecimalFormat("000000");
	
	protected String url = Constants.INDEXING_DB_URL;//得到连接的URI
	protected String mysqlUrl = Constants.INDEXING_DB_MYSQL_URL;
	protected String storeId = Constants.STORE_ID;
	protected String catalogId = Constants.CATALOG_ID;
	protected String indexPath = Constants.INDEXING_PATH;
	/**
	 * Divisor for the "step" field in createDoc; it must be nonzero, or the integer division there
	 * throws ArithmeticException.
	 */
	private int inventoryLevel = Constants.INDEXING_INVENTORY_STEP;
	/**
	 * One slot per comma-separated entry of the configured rate-range string; a slot stays null
	 * when its entry is blank or lacks exactly one '-', and createDoc skips such slots.
	 */
	private RateRange[] rateRanges = new RateRange[0];
	/**
	 * Name of the scratch table that fillData empties and refills with the current catalog's entry
	 * ids; build sets it before fillData runs.
	 */
	private String tempTableName = null;
	/**
	 * Maps a category id to its ancestor chain, nearest first, each followed by '#', or "" for a
	 * top category. For top A, child B and grandchild C it holds A:"", B:"A#" and C:"B#A#".
	 */
	private Map<String, String> category2Parent = new HashMap<String, String>();
	
	/**
	 * Runs one full build and then the CDN refresh. build returns normally after a per-catalog
	 * query failure, so in that case the refresh still runs and the process still exits with 0.
	 */
	public static void main(String[] args) {
		long begin = System.currentTimeMillis();
		BuildSearchIndexV2 builder = new BuildSearchIndexV2();
		builder.build();
		logger.info("build indexing total use time:"+(System.currentTimeMillis()-begin));
		
		//刷新CDN
		builder.refreshCDN();
		
		// Forces the JVM to end even if pool or library threads are still alive.
		System.exit(0);
	}
	
	/**
	 * Turns the configured string into RateRange objects. For "1-20,20-40,40-60" this gives slot 0
	 * covering 1..20, slot 1 covering 20..40, and slot 2 covering 40..60. A non-numeric bound
	 * makes Integer.parseInt throw here, during construction.
	 */
	public BuildSearchIndexV2(){
		//parse RateRange string to array.
		//e.g.: '1-20,20-40,40-60,60-80,80-100'
		String rateRangeStr = Constants.INDEXING_RATE_RANG;
		if(rateRangeStr!=null && rateRangeStr.length()>0){
			String[] rrs = rateRangeStr.split(",");
			rateRanges = new RateRange[rrs.length];
			for(int i=0;i<rrs.length;i++){
				if(rrs[i].trim().length()>0){
					String[] beginend = rrs[i].trim().split("-");
					// Entries such as "30" or "1-2-3" leave their slot null rather than shifting
					// later slots, so slot indexes keep matching entry positions.
					if(beginend.length==2){
						RateRange rateRange = new RateRange(Integer.parseInt(beginend[0]),Integer.parseInt(beginend[1]));
						rateRanges[i] = rateRange;
					}
				}
			}
		}else{
			rateRanges = new RateRange[0];
		}
	}
	
	/**
	 * Runs the three stages in order: load and fill per catalog on the first connection, enrich
	 * all products on the second connection, then write the index. A connection or index failure
	 * ends the JVM with status 1. A failure while loading a catalog only closes the connection and
	 * returns, so no index is written.
	 */
	public void build(){
		String[] catalogs = catalogId.split(",");
		String[] stores = storeId.split(",");
		
		// Catalog i is indexed with store i, so both comma lists must have the same number of
		// entries; otherwise nothing is built and only an error is logged.
		if (catalogId!=null && catalogId.trim().length()!=0 && catalogs.length==stores.length) {//判断catalogId的有效性
			Map<String,Catentry> allCatentrys = new HashMap<String,Catentry>(catalogs.length*1000);
			Map<String,Catentry> catentrys = new HashMap<String,Catentry>(1000);
			Map<String, String> bundles = null;
			Connection con = null;
			//连接数据库
			try{
				// The pool definitions must be registered before getConnection asks the Proxool
				// driver for a connection.
				JAXPConfigurator.configure(PropertyUtil.getRealPath4ClassPath()+"proxool.xml", false);
				con = this.getConnection(driver,url);
				
			}catch (Exception e){
				this.closeConnection(con);
				e.printStackTrace();
				logger.error(e.getMessage());
				System.exit(1);
			}
			
			String sql = null;
			long cur = System.currentTimeMillis();
			// Each catalog reuses the same connection, the same temp table and the same catentrys
			// map, which is cleared first.
			for(int i=0;i<catalogs.length;i++){
				String catalog = catalogs[i];
				String store = stores[i];
				catentrys.clear();
				tempTableName = "tmp_trendy_create_index";
				//基于catalog查询分园单品数据
				try{
					sql = getSql(catalog);//return sql
					getData(catentrys, sql, con);//将catentry的数据整个取出来。
					logger.info("get "+catentrys.size()+" catentries of "+catalog+" use time:"+(System.currentTimeMillis()-cur));
					cur = System.currentTimeMillis();
					// An empty catalog skips fillData, so its temp-table work is never done.
					if(catentrys.size()==0){
						continue;
					}
					//补全数据inventory、size、related
					fillData(catentrys,store,con);
				}catch (Exception e){
					// Ends build without indexing anything, even for catalogs that were already
					// loaded.
					this.closeConnection(con);
					e.printStackTrace();
					logger.error(e.getMessage());
					return;
				}
				
				logger.info("fill data use time:"+(System.currentTimeMillis()-cur));
				cur = System.currentTimeMillis();
				// Entries are keyed by entry id, so a product found in a later catalog replaces
				// the object from an earlier one.
				allCatentrys.putAll(catentrys);
			}

			//释放原来的连接，再获得mysql的连接进行bundle、keyword、ReleaseDate 的获取。
			this.closeConnection(con);
			// These helpers work on the merged map after the first connection is closed and before
			// the second one is opened.
			ProductDescHelper.fill(allCatentrys);
			ProductExtraHelper.fill(allCatentrys);
			
			try{
				con = this.getConnection(mysqlDriver,mysqlUrl);
				// Order matters for fields that more than one stage sets. getKeywords may
				// overwrite brand and colorName taken from the first query, and getReleaseDate
				// overwrites firstDate. createDoc reads whatever value was written last.
				bundles = getBundles(allCatentrys,con);
				getKeywords(allCatentrys,con);
				getReleaseDate(allCatentrys,con);
			}catch (Exception e){
				this.closeConnection(con);
				e.printStackTrace();
				logger.error(e.getMessage());
				System.exit(1);
			}
			this.closeConnection(con);
			
			cur = System.currentTimeMillis();
			//创建索引.
			try{
				// The index lives under indexPath/"0"/"0". The store and catalog sub-directory
				// names passed here are fixed and do not come from the configured ids.
				createIndex(allCatentrys,bundles,this.indexPath,"0","0");
			}catch (Exception e){
				e.printStackTrace();
				logger.error(e.getMessage());
				System.exit(1);//退出java虚拟机，表示非正常退出，并返回1.
			}
			logger.info("create indexing use time:"+(System.currentTimeMillis()-cur));
		}else {
			logger.error("catalog: "+catalogId+" and store:"+storeId+" is invalid!");
		}
	}
	
	/**
	 * 创建索引。
	 * @param catentrys
	 * @param bundles
	 * @param indexHome
	 * @param storeId
	 * @param catalogId
	 * @return
	 * @throws IOException
	 */
	private Directory createIndex(Map<String,Catentry> catentrys, Map<String, String> bundles, String indexHome, String storeId, String catalogId) throws IOException{
		// Writes the index into a directory that does not exist yet, so the directory currently
		// being served is never opened for writing. If the target was free from the start, it is
		// used directly; otherwise the new copy replaces the old one after writing.
		String _catalogId = catalogId;
		
		//当已经存在该仓库相应的产品的索引文件夹时，则在名字前面添加"_"。直到不存在相应的索引文件夹时，那么就使用该文件夹来创建索引文件。_0，__0等等
		while(true){
			boolean indexExists = SearchUtil.isLuceneIndexDir(indexHome, storeId, _catalogId);//判断是否已经存在“该仓库相应的产品”的索引文件夹，如果存在返回true
			if(!indexExists){
				break;
			}else{
				_catalogId = "_"+_catalogId;
			}
		}
		Directory directory = SearchUtil.getDirectory(indexHome, storeId, _catalogId);//当不存在“该仓库相应的产品”的索引文件夹时，创建相应的文件夹。
		IndexWriter writer;
		
		try {
			writer = new IndexWriter(directory, new IKAnalyzer(),IndexWriter.MaxFieldLength.UNLIMITED);
			
			// A product without any size row is logged and left out of the index, so size data
			// from fillData decides which products can be found.
			for (Catentry catentry : catentrys.values()) {
				String str = catentry.getSize();//没有size数据的产品只打印log，不记录进索引文件。
				if(str==null){
					logger.warn("Product "+catentry.getEntryId()+"("+catentry.getPartNumber()+") don't have size data.");//warn.
					continue;
				}
				writer.addDocument(createDoc(catentry,bundles));
			}
			
			//关闭索引写入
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
		
		// Runs only when a prefixed directory was used. The live directory is renamed to a copy
		// with a date-based suffix from CommonUtil.parseDate, and the new one then takes its name.
		// The return values of renameTo are not checked.
		if(!catalogId.equals(_catalogId)){//新索引建在了别的文件夹，则将原索引备份，并将新生成的索引文件夹重命名。
			File file = new File(indexHome+File.separator+storeId+File.separator+catalogId);//原来的索引目录，也是正在使用的。
			File toFile = new File(indexHome+File.separator+storeId+File.separator+catalogId+"_"+CommonUtil.parseDate(new Date(), 3));//赋予一个新的名字。
			file.renameTo(toFile);
			logger.info("old indexing file backup to "+toFile.getAbsolutePath());
			file = new File(indexHome+File.separator+storeId+File.separator+_catalogId);
			file.renameTo(new File(indexHome+File.separator+storeId+File.separator+catalogId));//所谓的索引备份其实就是索引的改名。
		}
		
		return directory;
	}
	
	/**
	 * Removes a separator from a three-part date and pads month and day to two digits: "2012-3-5"
	 * with "-" becomes "20120305". A value without the separator, or with any other number of
	 * parts, comes back unchanged, and null becomes "".
	 */
	private String convert2Date(String date, String splitChar){
		if(date==null){
			return "";
		}
		
		if(date.indexOf(splitChar)!=-1){
			String[] dates = date.split(splitChar);
			if(dates.length==3){
				if(dates[1].length()==1){
					dates[1] = "0"+dates[1];
				}
				if(dates[2].length()==1){
					dates[2] = "0"+dates[2];
				}
				return dates[0]+dates[1]+dates[2];//如果时间中间使用/或者-来分割，就把他们去掉。
			}
		}
		return date;
	}
	
	/**
	 * 通过Catentry ，创建doc 。
	 * @param p
	 * @param bundles
	 * @return
	 */
	private Document createDoc(Catentry p, Map<String, String> bundles){
		// Builds one document from a product. All fields are stored; free-text fields are
		// analyzed, while numbers, ids and formatted dates are indexed as single untokenized terms
		// so they can be matched exactly or sorted.
		Document doc = new Document();
		Field categoryField = new Field("category",p.getCategory(),Field.Store.YES,Field.Index.ANALYZED_NO_NORMS);
		Field priorityField = new Field("priority",priorityFormatter.format(p.getPriority()),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field nameField = new Field("name",p.getName(),Field.Store.YES,Field.Index.ANALYZED_NO_NORMS);
		Field priceField = new Field("price",priceFormatter.format(p.getPrice()),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field sizeField = new Field("size",p.getSize(),Field.Store.YES,Field.Index.ANALYZED_NO_NORMS);
		// Two passes, so dates written with either '-' or '/' end up as yyyyMMdd.
		String date = convert2Date(p.getDate(),"-");
		date = convert2Date(date,"/");
		Field dateField = new Field("date",date,Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field saleField = new Field("sale",numberFormatter.format(Float.valueOf(p.getSaleNum())),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field pointField = new Field("point",p.getPoint(),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field partNumberField = new Field("partNumber",p.getPartNumber(),Field.Store.YES,Field.Index.ANALYZED_NO_NORMS);
		Field catentryIdField = new Field("catentryId",p.getEntryId()+"",Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field listPriceField = new Field("listPrice",priceFormatter.format(p.getListPrice()),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field inventoryField = new Field("inventory",numberFormatter.format(Float.valueOf(p.getInventory())),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		// Integer division groups stock into bands: with a step of 10, an inventory of 57 gives
		// step 5, stored as "000005".
		int inventoryStep = p.getInventory()/inventoryLevel;
		Field stepField = new Field("step",numberFormatter.format(Float.valueOf(inventoryStep)),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		
		// The sold share is a percentage, and it stays 100 when both sale count and inventory are
		// zero. Sale 30 and inventory 70 gives 30; with ranges "1-20,20-40,40-60" it falls in slot
		// 1 and is stored as "1". A value on a shared bound, such as 20, takes the first matching
		// slot. A value that matches no slot is stored as the raw percentage.
		int saleRate = 100;
		if(p.getSaleNum()+p.getInventory()>0){
			saleRate = p.getSaleNum()*100/(p.getSaleNum()+p.getInventory());
		}
		for(int i=0;i<rateRanges.length;i++){
			RateRange rr = rateRanges[i];
			if(rr != null && rr.isInRange(saleRate)){
				saleRate = i;
				break;
			}				
		}
		
		Field saleRateField = new Field("saleRate",saleRate+"",Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		// catalogId here is the instance field, that is, the whole configured comma list, not a
		// per-catalog value.
		Field catalogField = new Field("catalog",catalogId,Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		Field tagsField = new Field("tags", p.getTags(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		
		Field picNumField = new Field("picNum",p.getPicNum(),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field shortdescriptionField = new Field("shortdescription", p.getShortdescription(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field longdescriptionField = new Field("longdescription", p.getLongdescription(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field auxdescription1Field = new Field("auxdescription1", p.getAuxdescription1(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field auxdescription2Field = new Field("auxdescription2", p.getAuxdescription2(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field relatedField = new Field("related", p.getRelatedProduct()!=null?p.getRelatedProduct():"", Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field colorNameField = new Field("colorName", p.getColorName(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field funsField = new Field("funs",numberFormatter.format(Float.valueOf(p.getFuns())),Field.Store.YES,Field.Index.NOT_ANALYZED_NO_NORMS);
		
		//size + entry id + inventory
		Field sizeAndEntryIdField = new Field("sizeAndEntryId", p.getSizeAndEntryId(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		
		Field saleCateField = new Field("saleCate", p.getSaleCate(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field buyableField = new Field("buyable", p.getBuyable()+"", Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field promotionField = new Field("promotion", p.getPromotion(), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		// Holds the lowest offer in a currency other than CNY, collected by process.
		Field pointPriceField = new Field("pointPrice", numberFormatter.format(p.getPointPrice()), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		// Joins the product's known bundles as key#components, separated by '*'. Bundles that
		// getBundles did not map are skipped. An example is
		// "12^Set#34^P1^Coat,56^P2^Hat*78^#90^P3^Bag".
		StringBuffer strBundles = new StringBuffer();
		for(Bundle b : p.getBundles()){
			String bundleId = b.getEntryId();
			if(bundles.get(bundleId)!=null){
				if(strBundles.length()>0) strBundles.append("*");
				strBundles.append(bundleId);
				strBundles.append("#");
				strBundles.append(bundles.get(bundleId));
			}
		}
		Field bundlesField = new Field("bundles", strBundles.toString(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field keywordsField = new Field("keywords", p.getKeywords(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		String firstDate = convert2Date(p.getFirstDate(),"-");
		firstDate = convert2Date(firstDate,"/");
		String firstMonth = "";
		// Keeps yyyyMM of a normalized first date: "20120305" gives "201203"; dates of six
		// characters or fewer give "".
		if(firstDate!=null && firstDate.length()>6) firstMonth = firstDate.substring(0,6);
		Field firstDateField = new Field("firstDate", firstDate, Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		Field sizeWithInventoryField = new Field("sizeWithInventory", p.getSizeWithInventory(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field brandField = new Field("brand", p.getBrand(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field sexField = new Field("sex", p.getSex(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field typeField = new Field("type", p.getType(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field mainKeywordsField = new Field("mainKeywords", p.getMainKeywords()!=null?p.getMainKeywords():"", Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field keywordsCmsField = new Field("keywordsCms", p.getKeywordsCms(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field discountField = new Field("discount", p.getDiscount(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field suppliedField = new Field("supplied", p.getSupplied(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		Field firstMonthField = new Field("firstMonth", firstMonth, Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS);
		//只将货号的前十位做分词。
		Field tenPartNumberField = new Field("tenPartNumber", (p.getPartNumber()!=null && p.getPartNumber().length()>10)?p.getPartNumber().substring(0,10):p.getPartNumber(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
        Field labelField = new Field("label", p.getLabel(), Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		String tenPartNumber = p.getPartNumber();
		if(tenPartNumber!=null && tenPartNumber.length()>10) tenPartNumber = tenPartNumber.substring(0,10);
		Field repeatedTenPartNumberField = new Field("tenPartNumber", tenPartNumber, Field.Store.YES, Field.Index.ANALYZED_NO_NORMS);
		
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
		doc.add(brandField);
		doc.add(sexField);
		doc.add(typeField);
		doc.add(mainKeywordsField);
		doc.add(keywordsCmsField);
		doc.add(discountField);
		doc.add(suppliedField);
		doc.add(firstMonthField);
		doc.add(tenPartNumberField);
        doc.add(labelField);
		doc.add(repeatedTenPartNumberField);
		return doc;
	}
	
	/**
	 * Builds the product query for one catalog. The id is concatenated into the SQL text, so it
	 * must be a plain numeric string.
	 */
	private String getSql(String catalogId){
		StringBuffer sb = new StringBuffer();
		// Recursive CTE: the first part seeds (group, catalog) pairs for the catalog's top groups;
		// the union adds (child, parent) pairs from CATGRPREL for as many levels as exist.
		sb.append("with cate (catgroup_id_child,catgroup_id_parent) as ( ");
		sb.append("select catgroup_id,catalog_id from CATTOGRP where catalog_id="+catalogId);

		sb.append(" union all ");
		sb.append("select child.catgroup_id_child, child.catgroup_id_parent from cate parent,CATGRPREL child where parent.catgroup_id_child=child.catgroup_id_parent and child.catalog_id="+catalogId+")");
		// Column positions here must stay in line with the indexes read in processData. The rating
		// average is computed with decimal casts to two places.
		sb.append("select en.CATENTRY_ID,en.PARTNUMBER,en.FIELD3,endesc.NAME,endesc.SHORTDESCRIPTION," +
				"endesc.LONGDESCRIPTION,endesc.auxdescription1,endesc.auxdescription2," +
				"c.catgroup_id_parent,c.catgroup_id_child,xen.NEWOLD,xen.OWKOFFQTY," +
				"lp.LISTPRICE,ofp.PRICE,enr.sequence,dec(dec(rating.total_value,17,2)/dec(rating.num_ratings,17,2),17,2) rat_avg," +
				"xen.colorname,xen.othstyle,xen.osalcls,en.BUYABLE,en.FIELD4,ofp.currency,xen.OFSPUBTIM,xen.BRAND ");
		sb.append("from cate c LEFT OUTER JOIN CATGROUP g ON (c.catgroup_id_child=g.catgroup_id) ");
		sb.append("LEFT OUTER JOIN CATGRPDESC gdesc ON (c.catgroup_id_child=gdesc.catgroup_id) ");
		//通过子分类与sku关系表CATGPENREL关联产品
		sb.append("LEFT OUTER JOIN CATGPENREL enr on (c.catgroup_id_child=enr.catgroup_id) ");
		sb.append("LEFT OUTER JOIN CATENTRY en on (enr.catentry_id=en.catentry_id) ");
		
		sb.append("LEFT OUTER JOIN CATENTDESC endesc on (en.catentry_id=endesc.catentry_id) ");
		sb.append("LEFT OUTER JOIN XCATENTRY xen on (en.catentry_id=xen.catentry_id) ");
		sb.append("LEFT OUTER JOIN LISTPRICE lp on (en.catentry_id=lp.catentry_id) ");
		sb.append("LEFT OUTER JOIN OFFER of on (en.catentry_id=of.catentry_id) ");
		sb.append("LEFT OUTER JOIN OFFERPRICE ofp on (of.offer_id=ofp.offer_id) ");
		sb.append("LEFT OUTER JOIN WC_CATENT_RT_SUM rating on (en.catentry_id=rating.catentry_id) ");
		
		// The first branch keeps category rows that have no product at all; process uses these
		// only to register the category chain. The second branch keeps published, undeleted
		// products that have CNY list prices and CNY or point offers. One product can yield
		// several rows, one per category and per offer price.
		sb.append("where (en.catenttype_id is null and en.CATENTRY_ID is null and g.markfordelete = 0 and gdesc.language_id=-7 and gdesc.published=1) or (");
		sb.append("g.markfordelete = 0 and gdesc.language_id=-7 and gdesc.published=1 ");
		sb.append("and en.catenttype_id='ProductBean' and en.markfordelete=0 and endesc.language_id=-7 and endesc.published=1 ");
		sb.append("and lp.currency='CNY' and of.PUBLISHED=1 and (ofp.currency='CNY' or ofp.currency='PNT')) order by c.catgroup_id_child");
		
		return sb.toString();
	}
	
	/**
	 * Reads one row by column position. Columns map by position: FIELD3 is picNum, NEWOLD is date,
	 * OWKOFFQTY is saleNum, sequence is priority, the rating average is point, othstyle is tags,
	 * osalcls is saleCate, FIELD4 is promotion, and OFSPUBTIM is firstDate.
	 */
	private void processData(Map<String,Catentry> catentrys, ResultSet rs) throws SQLException{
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
		String brand = rs.getString(24);
		
		process(catentrys, entryId, partNumber, name, tags, parent, child,
				price, listPrice, date, point, priority, saleNum,
				picNum,
				shortdescription, longdescription, auxdescription1, auxdescription2, colorName, saleCate, buyable, promotion, currency, firstDate, brand);
	}
	
	/**
	 * Folds one row into the map and into category2Parent. The first row seen for a product
	 * creates it; later rows only add categories and improve prices and priority.
	 */
	private Map<String,Catentry> process(Map<String,Catentry> catentrys, String entryId, String partNumber, String name,String tags,String parent,String child,double price,double listPrice,String date,String point,double priority,int saleNum,
					  String picNum,
					  String shortdescription, String longdescription,String auxdescription1, String auxdescription2,String colorName,
					  String saleCate,int buyable,String promotion,String currency, String firstDate, String brand){
		
		
		// The parent is one of the catalogs, so the child is a top category.
		boolean topCategory = ("," + catalogId + ",").contains("," + parent + ",");
		// A row with no product only records its category's ancestor chain, and only when the
		// parent is a catalog or is already known.
		if(entryId==null){
			if(topCategory){
				category2Parent.put(child, "");
			}else if(category2Parent.containsKey(parent)){
				category2Parent.put(child, parent+"#"+category2Parent.get(parent));
			}
			return catentrys;
		}
		// Registers the child category before the product is attached to it, so the chain lookup
		// below finds an entry.
		if(topCategory){
			if(!category2Parent.containsKey(child)){
				category2Parent.put(child, "");
			}
		}else if(category2Parent.containsKey(parent)){
			if(!category2Parent.containsKey(child)){
				category2Parent.put(child, parent+"#"+category2Parent.get(parent));
			}
		}else{//parent尚未登记时，把它当作没有父分类的顶层分类。
			// With parent P unknown, P is stored as top level and the child gets the chain "P#".
			category2Parent.put(parent, "");
			category2Parent.put(child, parent+"#");
		}

		// Products are attached only when their parent is the catalog field value itself or a
		// registered category.
		if(parent.equals(catalogId) || category2Parent.containsKey(parent)){//如果parent是目录本身，或者parent是已登记的分类。
			//STEP1: convert result set into Catentry 
			Catentry p = catentrys.get(entryId);
			// Builds the category path from the category itself to the top: a product in C with
			// C:"B#A#" gets "#C#B#A#".
			String cate = "#"+child+"#"+category2Parent.get(child);//得到的是当前sku直属分类的分类层级。
			
			// The first row fixes the fields that are never merged, such as name, date, sale count
			// and descriptions. name.trim() requires a non-null name.
			if(p==null){
				p = new Catentry();
				p.setEntryId(entryId);
				p.setPartNumber(partNumber);
				p.setCategory(cate);//set the cate level.
				p.setDate(date);
				
				p.setName(name.trim());
				p.setListPrice(listPrice);
				if("CNY".equals(currency)){
					p.setPrice(price);
				}else{
					p.setPointPrice(price);
				}
				
				p.setPoint(point!=null?point:"0.00");
				p.setPriority(priority);
				p.setSaleNum(saleNum);				
				p.setPicNum(picNum);//设置产品的图片数量。
				p.setShortdescription(shortdescription);
				p.setLongdescription(longdescription);
				p.setAuxdescription1(auxdescription1);
				p.setAuxdescription2(auxdescription2);
				p.setColorName(colorName);
				p.setSaleCate(saleCate);
				p.setBuyable(buyable);
				p.setPromotion(promotion);
				p.setFirstDate(firstDate);
				p.setBrand(brand);
				// Removes spaces and turns ASCII and full-width commas into '#': "a b, c，d"
				// becomes "#ab#c#d#".
				if(tags!=null && tags.trim().length()>0){
					tags = tags.replaceAll(" ", "").replace(",", "#").replace("，", "#");
					p.setTags("#".concat(tags).concat("#"));
				}else{
					p.setTags("");
				}
				
				catentrys.put(entryId, p);
			}else{
				// Adds a path as a further comma-separated entry, unless the current text already
				// contains it as a substring.
				if(p.getCategory().indexOf(cate)==-1){//如果当前的sku原来的分类中没有的话。
					p.setCategory(p.getCategory().concat(",").concat(cate));//将当前分类追加到产品原有的分类中。
				}				
				if("CNY".equals(currency)){
					// Keeps the lowest positive price per currency: rows at 199 and then 159 leave
					// 159, while a row at 0 never replaces a price.
					if(price>0 && (p.getPrice()<=0 || price<p.getPrice())){
						p.setPrice(price);
					}
				}else{
					if(price>0 && (p.getPointPrice()<=0 || price<p.getPointPrice())){
						p.setPointPrice(price);
					}
				}


				// Keeps the highest sequence value across the product's category rows.
				if(priority>p.getPriority()){
					p.setPriority(priority);
				}				
			}

		}
		return catentrys;
	}
	
	/**
	 * Adds per-product data from four queries that join against the temp table, so only this
	 * catalog's products are looked up. The inventory step must come before the size step, because
	 * sizes read the SKU stock it collects. A single Statement runs every query, and each
	 * ResultSet is read fully and closed before the next one.
	 */
	private void fillData(Map<String,Catentry> catentrys, String storeId, Connection con) throws SQLException{
		long cur = System.currentTimeMillis();
		Statement state = con.createStatement();
		// Clears rows left from the previous catalog, then batch-inserts every current entry id.
		// Ids must parse as long.
		String sql = "delete from "+tempTableName;
		state.executeUpdate(sql);
		sql = "insert into "+tempTableName+"(CATENTRY_ID) values(?)";
		PreparedStatement pst = con.prepareStatement(sql);
		for(String catentryId : catentrys.keySet()){
			pst.setLong(1, Long.parseLong(catentryId));
			pst.addBatch();
		}
		pst.executeBatch();
		pst.close();
		logger.info("create temp table use time:"+(System.currentTimeMillis()-cur));
		
		//补充Inventory
		Map<String,Integer> item2Inventory = new HashMap<String,Integer>(2000);
		String relatedStoreId = storeId;
		// Stock is read from the first non-null related store of that relation type; with none,
		// the product's own store is used.
		ResultSet rs = state.executeQuery("select relatedstore_id FROM storerel WHERE STRELTYP_ID =-13 and store_id="+storeId);
        while (rs.next()){
        	String _storeId = rs.getString(1);
        	if(_storeId!=null){
        		relatedStoreId = _storeId;
        		break;
        	}        		
        }
        rs.close();
        
		StringBuffer sb = new StringBuffer();
		sb.append("select en.catentry_id,in.quantity,in.catentry_id from ");
		sb.append(tempTableName);
		sb.append(" en ");
		sb.append("LEFT OUTER JOIN CATENTREL cnr on (en.catentry_id=cnr.catentry_id_parent) ");
		sb.append("LEFT OUTER JOIN catentry en1 on (cnr.catentry_id_child=en1.catentry_id) ");
		sb.append("LEFT OUTER JOIN CATENTDESC endesc1 on (en1.catentry_id=endesc1.catentry_id) ");
		sb.append("LEFT OUTER JOIN inventory in on (en1.catentry_id=in.catentry_id) ");
		sb.append("where cnr.catreltype_id='PRODUCT_ITEM' and en1.catenttype_id='ItemBean' and en1.markfordelete=0 and en1.buyable = 1 and endesc1.language_id=-7 and endesc1.published=1 ");
		sb.append("and in.store_id=");
		sb.append(relatedStoreId);
		
		cur = System.currentTimeMillis();
		rs =  state.executeQuery(sb.toString());
		// A product's inventory is the sum of its buyable SKUs' quantities: SKUs with 3 and 5 give
		// 8.
		while(rs.next()){//读取SKU商品的库存信息，并且承载到对应当前产品的Catentry对象中。
			String entryId = rs.getString(1);
			int inventory = rs.getInt(2);
			String skuEntryId = rs.getString(3);
			// SKUs with zero stock are left out of item2Inventory, so the size step sees them as 0
			// as well.
			if(inventory==0){
				continue;
			}
			Catentry p = catentrys.get(entryId);//得到当前的sku的父级产品对象。
			if(p!=null){
				p.setInventory(p.getInventory()+inventory);//设置父级商品的库存为：sku的库存之和。
			}	
			item2Inventory.put(skuEntryId,new Integer(inventory));
		}
		rs.close();

		logger.info("fill inventory data use time:"+(System.currentTimeMillis()-cur));
		
		//补充size
		sb.setLength(0);
		// Column 2 prefers FIELD2 and falls back to STRINGVALUE when FIELD2 is null; column 4 is
		// the raw trimmed STRINGVALUE.
		sb.append("select en.catentry_id,LTRIM(RTRIM(nvl(v.FIELD2,v.STRINGVALUE))),v.catentry_id,LTRIM(RTRIM(v.STRINGVALUE)) from ");
		sb.append(tempTableName);
		sb.append(" en ");
		sb.append("LEFT OUTER JOIN ATTRIBUTE b on (en.catentry_id=b.catentry_id) ");
		sb.append("LEFT OUTER JOIN ATTRVALUE v on (b.ATTRIBUTE_ID=v.ATTRIBUTE_ID) ");
		sb.append("where b.LANGUAGE_ID=-7 and b.USAGE='1' and b.name='尺码' and v.catentry_id!=0 ");
		
		cur = System.currentTimeMillis();
		rs =  state.executeQuery(sb.toString());
		while(rs.next()){
			String entryId = rs.getString(1);
			String sizeNum = rs.getString(2);
			String skuEntryId = rs.getString(3);
			// A trimmed FIELD2 that is empty also falls back to STRINGVALUE.
			if(sizeNum!=null && sizeNum.equals("")){
				sizeNum = rs.getString(4);
			}
			Catentry p = catentrys.get(entryId);
			if(p!=null && sizeNum!=null){
				
				// Letter sizes XS to XL become 1 to 5; any other value is kept as written.
				if(sizeNum.equals("XS")){
					sizeNum="1";
				}
				else if(sizeNum.equals("S")){
					sizeNum="2";
				}
				else if(sizeNum.equals("M")){
					sizeNum="3";
				}
				else if(sizeNum.equals("L")){
					sizeNum="4";
				}
				else if(sizeNum.equals("XL")){
					sizeNum="5";
				}
		
				
				int inventory = 0;//当读取到size的同时，也加入单个SKU商品的库存的具体数量。
				if(item2Inventory.containsKey(skuEntryId)){
					inventory = item2Inventory.get(skuEntryId).intValue();
				}
				// Sizes accumulate per product. SKU 1001 in S with stock 3, then SKU 1002 in M
				// with none, gives size "#2#3#" and sizeAndEntryId "2=1001=3,3=1002=0". Repeated
				// sizes are not merged.
				if(p.getSize()==null){
					p.setSize("#".concat(sizeNum).concat("#"));
					p.setSizeAndEntryId(sizeNum+"="+skuEntryId+"="+inventory);
				}else{
					p.setSize(p.getSize().concat(sizeNum).concat("#"));
					p.setSizeAndEntryId(p.getSizeAndEntryId().concat(","+sizeNum+"="+skuEntryId+"="+inventory));
				}
				// Only sizes with stock go here; for the example above this gives "#2#".
				if(inventory>0){
					if(p.getSizeWithInventory()==null || p.getSizeWithInventory().equals("")){
						p.setSizeWithInventory("#".concat(sizeNum).concat("#"));
					}else{
						p.setSizeWithInventory(p.getSizeWithInventory().concat(sizeNum).concat("#"));
					}
				}
			}
		}
		rs.close();
		logger.info("fill size data use time:"+(System.currentTimeMillis()-cur));
		
		//补充Related
		sb.setLength(0);
		sb.append("select en.catentry_id,ma.catentry_id_to,en1.PARTNUMBER from ");
		sb.append(tempTableName);
		sb.append(" en ");
		sb.append("LEFT OUTER JOIN MASSOCCECE ma on (en.catentry_id=ma.catentry_id_from) ");
		sb.append("LEFT OUTER JOIN CATENTRY en1 on (ma.catentry_id_to=en1.catentry_id) ");
		sb.append("where ma.massoctype_id='REPLACEMENT' and en1.markfordelete=0");
		cur = System.currentTimeMillis();
		rs =  state.executeQuery(sb.toString());
		while(rs.next()){
			String entryId = rs.getString(1);
			String relateId = rs.getString(2);
			String partNumber = rs.getString(3);
			Catentry p = catentrys.get(entryId);
			// A replacement is recorded only when the target product is in the same catalog batch,
			// since its colour name is read from the map. The format is "id=partNumber=colorName",
			// comma-joined.
			if(p!=null && relateId!=null && catentrys.get(relateId)!=null){
				Catentry c = catentrys.get(relateId);
				if(p.getRelatedProduct()==null){
					p.setRelatedProduct(relateId+"="+partNumber+"="+c.getColorName());
				}else{
					p.setRelatedProduct(p.getRelatedProduct().concat(",").concat(relateId+"="+partNumber+"="+c.getColorName()));
				}
			}
		}
		rs.close();
		logger.info("fill related data use time:"+(System.currentTimeMillis()-cur));
		
		//获取单品的funs（心愿单数量）
		sb.setLength(0);
		// Counts IITEM rows for the store per parent product through PRODUCT_ITEM links; only
		// counts above zero come back.
		sb.append("select d.CATENTRY_ID_PARENT,d.NUM from ");//这里的CATENTRY_ID是子sku对应顶层产品spu的CATENTRY_ID，即parent_id。
		sb.append(tempTableName);
		sb.append(" en left join (");
		sb.append("select c.CATENTRY_ID_PARENT,count(CATENTRY_ID_PARENT) NUM from IITEM i ");
		sb.append("left join CATENTREL c on i.CATENTRY_ID=c.CATENTRY_ID_CHILD ");
		sb.append("where i.STOREENT_ID=");
		sb.append(storeId);
		sb.append(" and c.CATRELTYPE_ID='PRODUCT_ITEM' group by c.CATENTRY_ID_PARENT");
		sb.append(") d on en.CATENTRY_ID = d.CATENTRY_ID_PARENT where NUM > 0");
		cur = System.currentTimeMillis();
		rs =  state.executeQuery(sb.toString());
		while(rs.next()){
			String entryId = rs.getString(1);
			String num = rs.getString(2);
			Catentry p = catentrys.get(entryId);
			if(p!=null){
				p.setFuns(num);
			}
		}
		rs.close();
		logger.info("fill wish list data use time:"+(System.currentTimeMillis()-cur));
		
		state.close();
	}
	
	/**
	 * Returns a map from each bundle key to its component list, as "id^partNumber^name" entries
	 * joined by commas. It also adds a Bundle carrying that key to each component product found in
	 * the map. Components that are not loaded are skipped, and a bundle with none left is not
	 * returned.
	 */
	private Map<String, String> getBundles(Map<String,Catentry> catentrys, Connection con) throws SQLException{
		Map<String, String> bundle2Component = new HashMap<String, String>(1000);
		StringBuffer sb = new StringBuffer();
		sb.append("select Bundle_id,Catentry_ids,PName from ISSU_BUNDLE");
		long cur = System.currentTimeMillis();
		Statement state = con.createStatement();
		ResultSet rs =  state.executeQuery(sb.toString());
		while(rs.next()){
			String bundleId = rs.getString(1);
			String components = rs.getString(2);
			String pname = rs.getString(3);
			String[] componentIds = components.split(";");
			// The key joins the bundle id and its name with '^'; a null name gives "id^".
			String key = bundleId+"^"+(pname!=null?pname:"");
			// The SQL text has already been sent, so sb can be reused for the component list.
			sb.setLength(0);
			for(String componentId : componentIds){
				Catentry c = catentrys.get(componentId);
				if(c!=null){
					Bundle b = new Bundle();
					b.setEntryId(key);					
					c.getBundles().add(b);
					if(sb.length()>0){
						sb.append(",");
					}
					sb.append(componentId);
					sb.append("^");
					sb.append(c.getPartNumber());
					sb.append("^");
					sb.append(c.getName());
				}
			}
			if(sb.length()>0){
				bundle2Component.put(key, sb.toString());
			}
		}
		rs.close();
        state.close();
        logger.info("get bundle data use time:"+(System.currentTimeMillis()-cur));
				
		return bundle2Component;
	}
	
	/**
	 * 获取产品（catentry）的信息。
	 */
	private void getData(Map<String,Catentry> catentrys, String sql, Connection con) throws SQLException{
		// Feeds each row to processData in result order; the query's ordering by child category
		// decides which row of a product is seen first.
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		while(rs.next()){
			processData(catentrys, rs);//把每一个sku的产品信息整合起来。
		}
		rs.close();
		stmt.close();
	}

    /**
     * Replaces firstDate with a RELEASE_DATE description wherever the product's part number has
     * one. When several rows share a SKU, the last one read wins. Products without a match keep
     * the value from the first query.
     */
    private void getReleaseDate(Map<String,Catentry> catentrys, Connection con) throws SQLException {
        Map<String,String> sku2date = new HashMap<String,String>();
        Statement state = con.createStatement();
        long cur = System.currentTimeMillis();
        String sql = "select SKU,DESC_VALUE from PRODUCT_DESCRIPTION where DESC_CODE='RELEASE_DATE' and DESC_VALUE is not null and DESC_VALUE != ''";
        ResultSet rs = state.executeQuery(sql);
        while (rs.next()) {
            sku2date.put(rs.getString(1),rs.getString(2));
        }
        rs.close();

        logger.info("select release date use time:" + (System.currentTimeMillis() - cur)+", size:"+sku2date.size());
        int i = 0;
        for (Catentry catentry : catentrys.values()) {
            String releaseDate = sku2date.get(catentry.getPartNumber());
            if (releaseDate != null) {
                catentry.setFirstDate(releaseDate);
                i++;
            }
        }

        logger.info("update release date to catentry size:"+i);
    }

    /**
     * Turns each product's keyword text into "#define/word#…" strings using groups whose order
     * comes from PRODUCT_KEYWORD_DEFINE_SORT. Matching also sets sex, brand, colorName,
     * mainKeywords and type. Products are matched on part number.
     */
    private void getKeywords(Map<String,Catentry> catentrys, Connection con) throws SQLException{
        List<String> defineSortList = new ArrayList<String>();
        Map<String, List<String>> keywordDefineMap = new HashMap<String, List<String>>();
        Map<String, String> productKeywordMap = new HashMap<String, String>();

		long cur = System.currentTimeMillis();
        Statement state = con.createStatement();
        // The sort order decides in which order groups are appended, and so which match sets a
        // field last.
        String sql = "select DEFINE from PRODUCT_KEYWORD_DEFINE_SORT order by sort asc";
        ResultSet rs = state.executeQuery(sql);
        while(rs.next()){
            String define = rs.getString(1);
            defineSortList.add(define);
            keywordDefineMap.put(define, new ArrayList<String>());
        }
        rs.close();
        logger.info("select define-sort use time:" + (System.currentTimeMillis() - cur)+", size:"+defineSortList.size());

		cur = System.currentTimeMillis();
        sql = "select distinct KEYWORD,DEFINE from PRODUCT_KEYWORD_DEFINE";
        rs = state.executeQuery(sql);
        while (rs.next()) {
            String keyword = rs.getString(1);
            String define = rs.getString(2);
            // A keyword whose group is missing from the sort table is logged and ignored.
            if(keywordDefineMap.get(define) != null){
                keywordDefineMap.get(define).add(keyword);
            }else{
                logger.warn("can't find define "+define+" in table PRODUCT_KEYWORD_DEFINE_SORT");
            }
        }
        rs.close();
        logger.info("select keyword-define use time:" + (System.currentTimeMillis() - cur)+", size:"+keywordDefineMap.size());

        cur = System.currentTimeMillis();
        sql = "select SKU,KEYWORDS from PRODUCT_KEYWORD";
        rs = state.executeQuery(sql);
        while (rs.next()) {
            String sku = rs.getString(1);
            String keywords = rs.getString(2);
            productKeywordMap.put(sku,keywords);
        }
        rs.close();
        state.close();
        logger.info("select product-keyword use time:" + (System.currentTimeMillis() - cur)+", size:"+productKeywordMap.size());

		cur = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        for(String catentryId : catentrys.keySet())
		{
            Catentry p = catentrys.get(catentryId);
            if (p == null) continue;
            
            String partNumber = p.getPartNumber();
            String keywords = productKeywordMap.get(partNumber);
            // The raw text is kept as is in keywordsCms before any parsing.
            if(keywords != null && keywords.length() > 0){
				p.setKeywordsCms(keywords);
                
                sb.setLength(0);
                sb.append("#");
                //关键字含'#'时按'#'分隔，否则按'\r\n'分隔
				String[] words = keywords.indexOf('#')>=0 ? keywords.split("#") : keywords.split("\r\n");
                for(String defineSort : defineSortList)
				{
                    List<String> list = keywordDefineMap.get(defineSort);
                    for(String word : words){
                        String define = defineSort;
                        if(word.trim().length()>0){
                            // A word written as "word/define" names its own group, for this word
                            // only.
                            if(word.indexOf('/')>0){
                                // "coat/X" is checked as "coat", but is recorded under group X;
                                // the match still uses the list of the current sort group.
                                define = word.substring(word.indexOf('/')+1).trim();
                                word = word.indexOf('/')>0 ? word.substring(0,word.indexOf('/')).trim():word.trim();
                            }
                            // A word can match several groups and is then appended once per
                            // matching group.
                            if(list.contains(word)){
                                sb.append(define+"/"+word);
                                sb.append("#");
                                
                                if(define.equals("性别")){
									p.setSex(word);
                                }else if(define.equals("品牌")){
									p.setBrand(word);
                                }else if(define.equals("颜色")){
									p.setColorName(word);
                                }							
								// Words from these three groups build mainKeywords as "#w1#w2#".
								if(define.equals("类别") || define.equals("大分类") || define.equals("小分类")){
									if(p.getMainKeywords()==null){
										p.setMainKeywords("#"+word+"#");
									}else{
										p.setMainKeywords(p.getMainKeywords()+word+"#");
									}
								}
								
								// Maps the category word to a code: 服装 is 1, 鞋包 is 2, 配饰 is 3, and
								// any other word is 4.
								if(define.equals("类别")){
									if("服装".equals(word)){
										p.setType("1");
									}else if("鞋包".equals(word)){
										p.setType("2");
									}else if("配饰".equals(word)){
										p.setType("3");
									}else{
										p.setType("4");//其他的类别值。
									}
								}
								
                            }
                        }
                    }
                }
                // Every "word/group" entry is then added as "group/word#" unless that text is
                // already present, even when no group list contains the word.
                for(String word : words){
            		if(word.trim().length()>0 && word.indexOf('/')>0){
            			String define = word.substring(word.indexOf('/')+1).trim();
            			String myword = word.indexOf('/')>0 ? word.substring(0,word.indexOf('/')).trim():word.trim();
            			String newword = define+"/"+myword;
            			if(sb.indexOf(newword)<0){
            				sb.append(newword);
            				sb.append("#");
            			}
                    }            			
            	}
                // Only text longer than the leading "#" is saved, so products whose words match
                // nothing keep their old keywords.
                if(sb.length()>2) {//把整理后的关键字回写入catentry对象中。
                    p.setKeywords(sb.toString());
                }
            }
        }
        logger.info("setting keywords use time:" + (System.currentTimeMillis() - cur));
    }	
	
	/**
	 * 获得相应的connection对象.
	 * @param dbDriver 数据库连接驱动
	 * @param dbUrl 数据库连接地址
	 * @return java.sql.Connection
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws ProxoolException
	 */
	protected Connection getConnection(String dbDriver, String dbUrl) throws ClassNotFoundException, SQLException, ProxoolException {
		// Loads the driver class by name and opens a connection for the URL.
		Class.forName(dbDriver);
		return DriverManager.getConnection(dbUrl);//得到数据库的连接，返回了Connection对象。
	}
	/**
	 * 关闭连接connection
	 * @param con
	 */
	protected void closeConnection(Connection con) {
	    // Accepts null. A failed close ends the JVM with status 1.
	    try {
	    	if(con!=null){
	    		con.close();
	    	}
        } catch (SQLException e) {
           e.printStackTrace();
           logger.error(e.getMessage());
           System.exit(1);
        }    
	  }
	
	/**
	 * Inclusive percentage band used to turn a sell-through rate into a slot index.
	 */
	private class RateRange{
		int begin;
		int end;
		public RateRange(int begin, int end) {
			super();
			this.begin = begin;
			this.end = end;
		}
		
		/**
		 * Both bounds are inclusive: 20 is in 1-20 and in 20-40.
		 */
		public boolean isInRange(int num){
			return num>=this.begin && num<=this.end;
		}
	}
	
	/**
	 * Sends three directory refresh requests through CDNUtil and logs each result.
	 */
	private void refreshCDN(){
		String result = null;
		CDNUtil cdn = new CDNUtil(null);
		// The first two requests share one try, so a failure in the first skips the second.
		try{
			result = cdn.startRefresh("dirs=http://www.shop-one.example/");
			logger.info("refresh shop-one result:"+result);
			result = cdn.startRefresh("dirs=http://www.shop-two.example/");
			logger.info("refresh shop-two result:"+result);
            
		}catch (Exception ex){
			result = "request error";
			logger.error(ex.getMessage());
			ex.printStackTrace();
		}
        
        // The third request runs even if the first two failed; any exception from it is discarded.
        try{
            result = cdn.startRefresh("dirs=http://www.shop-three.example/");
            logger.info("refresh shop-three result:"+result);
            
        }catch (Exception ex){
        }
	}
	
}
