/*
 * Turns per-SKU description rows from the indexing database into HTML fragments on Catentry
 * objects. fill(Map) calls init to load every lookup table into static fields, runs fill(Catentry)
 * on each entry, then calls destroy; fill(Catentry) returns early outside that window. For each
 * SKU, codes listed in the auxdescription1 property become a definition list, codes in
 * auxdescription2 become plain lines, and the remaining codes, renamed to display names, become
 * the long description. Flagged values get matching words swapped for image tags, preferring image
 * rows tied to the SKU's product type. Concurrent fills would share and clear the same static
 * tables.
 */
package com.calnotro.ec.search.searcher;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.indexing.Catentry;
import com.calnotro.framework.util.PropertyUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

public class ProductDescHelper {
	protected static String auxdesc1 = "";
	protected static String auxdesc2 = "";
	protected static String longdesc = "";
	protected static String ignoredesc = "";

	static {
		// The keys come from system.properties on the classpath via readProperties; a key absent
		// from the file, or an unreadable file, leaves its field null. The first two hold
		// comma-separated description codes whose order sets the output order.
		Map<String, String> props = readProperties("system");
		auxdesc1 = props.get("product_auxdescription1");
		auxdesc2 = props.get("product_auxdescription2");
		longdesc = props.get("product_longdescription");
		ignoredesc = props.get("product_ignoredescnames");
	}

	/**
	 * Maps SKU to its description codes and values in DESC_SORT order; fill(Catentry) removes and
	 * renames entries in these inner maps, so each SKU's map is consumed by one fill.
	 */
	private static Map<String, Map<String, String>> skuDescs = null; // product_description
	/**
	 * Image rows as {word, image URL, store id, product type, description type}, taken from active
	 * PRODUCT_DESC_IMG rows.
	 */
	private static List<String[]> descImg = null; // product_desc_img
	/**
	 * Holds the pair returned by getDescType: index 0 becomes descType (code to display name),
	 * index 1 descReplace (code to the IS_REPLACE_IMG value as text).
	 */
	private static Map<String, String>[] descTypeArr = null;
	public static Map<String, String> descType = null; // product_desc_type
	private static Map<String, String> descReplace = null;
	/**
	 * SKU to the first top-level category keyword found in its keywords; SKUs without one have no
	 * entry.
	 */
	private static Map<String, String> proTypes = null;

	protected final static Logger logger = Logger.getLogger("Index");

	/**
	 * If init throws, the exception leaves this method before destroy runs. Null map values are
	 * skipped by fill(Catentry).
	 */
	public static void fill(Map<String, Catentry> catentrys) {
		init();
		long cur = System.currentTimeMillis();
		Catentry p = null;
		for (String catentryId : catentrys.keySet()) {
			p = catentrys.get(catentryId);
			fill(p);
		}
		logger.info("ProductDesc fill use time:"
				+ (System.currentTimeMillis() - cur));
		destroy();
	}

	protected static void fill(Catentry p) {
		// skuDescs is null before init and after destroy, so a call outside that window does
		// nothing.
		if (p == null || skuDescs == null) {
			return;
		}
		Map<String, String> descs = skuDescs.get(p.getPartNumber());
		if(descs == null){
			logger.info(p.getPartNumber() + " miss desc.");
			return;
		}

		String descCode = null;
		String descValue = null;
		String descName = null;
		String isReplace = null;

		StringBuffer sb = new StringBuffer();

		String sku = p.getPartNumber();
		String productType = proTypes.get(sku);

		sb.delete(0, sb.length());
		String[] arr = null;
		// Example: auxdesc1 "A,B" with descs {A: "x<br/>", C: "y"} yields
		// "<dl>\r\n<dt>nameA：</dt>\r\n<dd>x</dd>\r\n</dl>\r\n" and removes A; with no code matched
		// the result is still the empty "<dl>\r\n</dl>\r\n" pair.
		arr = auxdesc1.split(",");
		sb.append("<dl>\r\n");
		for (String s : arr) {
			descCode = s;
			descValue = descs.get(descCode);
			if (descValue != null) {
				descName = descType.get(descCode);
				isReplace = descReplace.get(descCode);
				descValue = replaceTextImage(descValue, descName, isReplace,
						descImg, productType);
				sb.append("<dt>" + descName + "："+"</dt>\r\n");
				sb.append("<dd>");
				// Both image paths of replaceTextImage can leave a trailing "<br/>", for instance
				// when every washing word became an image; those five characters are cut here.
				if (descValue.endsWith("<br/>")) {
					sb.append(descValue.substring(0, descValue.length() - 5));
				} else {
					sb.append(descValue);
				}
				sb.append("</dd>\r\n");
				// Removing the used code keeps it out of auxdescription2 and the long description.
				descs.remove(s);
			}
		}
		sb.append("</dl>\r\n");
		p.setAuxdescription1(sb.toString());
		sb.delete(0, sb.length());
		// auxdescription2 gets no wrapper: each matched value is followed by CRLF, and no match
		// gives an empty string.
		arr = auxdesc2.split(",");
		for (String s : arr) {
			descCode = s;
			descValue = descs.get(descCode);
			if (descValue != null) {
				descName = descType.get(descCode);
				isReplace = descReplace.get(descCode);
				descValue = replaceTextImage(descValue, descName, isReplace,
						descImg, productType);
				sb.append(descValue).append("\r\n");
				descs.remove(s);
			}
		}
		p.setAuxdescription2(sb.toString());
		//常规过滤规则
		descs.remove("-特殊皮料的保养");
		descs.remove("纤维含量小知识");
		String others = getOthers(descs, descImg, productType, descType, descReplace); 
		p.setLongdescription(others);
	}

	/**
	 * 获取除定义描述以外的描述内容
	 * @param descs
	 * @param descImg
	 * @param productType
	 * @param descType
	 * @param descReplace
	 * @return
	 */
	protected static String getOthers(Map<String, String> descs,
			List<String[]> descImg, String productType, Map<String, String> descType, Map<String, String> descReplace) {
		String descCode = null;
		String descValue = null;
		String descName = null;
		String isReplace = null;
		//将描述编码替换为描述名称
		List delList = new ArrayList(descs.keySet());
		// Keys are copied first because the loop removes and adds entries. With the LinkedHashMap
		// from getSkuDescs, codes c1,c2,c3 become n1,n2,n3 in the same order, since each removed
		// code's name is appended at the end. Two codes with the same display name leave only the
		// later value, and a code with no type row gets a null key, which formatOthers skips.
		for(Object o : delList){
			descCode = (String)o;
			descValue = descs.get(descCode);
			descName = descType.get(descCode);
			isReplace = descReplace.get(descCode);
			descValue = replaceTextImage(descValue, descName, isReplace,
					descImg, productType);
			descs.remove(o);
			descs.put(descName, descValue);
		}
		return formatOthers(descs);
	}
	
	/**
	 * 格式化非定义描述
	 * @param descs
	 * @return
	 */
	protected static String formatOthers(Map descs){
		StringBuffer sb = new StringBuffer();
		if(descs.size() <= 0){
			return sb.toString();
		}
		sb.append("<dl>\r\n");
		// A single entry under any other key, or a DEFAULT_LONG_DESC with a null value, goes to
		// the loop below.
		if(descs.size() == 1 && descs.get("DEFAULT_LONG_DESC") != null){
			String v = (String)descs.get("DEFAULT_LONG_DESC");
			if(v == null || v.trim().length() <= 0 || "null".equalsIgnoreCase(v.trim()) || "<br/>".equalsIgnoreCase(v.trim()) || "<br>".equalsIgnoreCase(v.trim())){
				return "";
			}
			sb.append("<dt>描述：</dt>\r\n");
			sb.append("<dd>").append(v).append("</dd>\r\n");
		} else {
			for (Object o : descs.keySet()) {
				if (o == null || o.toString().length() <= 0) {
					continue;
				}
				Object k = o;
				String v = (String) descs.get(o);
				// The key compared is the display name produced by getOthers, so this relabels the
				// entry whose type name is DEFAULT_LONG_DESC.
				if(k.equals("DEFAULT_LONG_DESC")){
					k = "描述";
					if(v == null || v.trim().length() <= 0 || "null".equalsIgnoreCase(v.trim()) || "<br/>".equalsIgnoreCase(v.trim()) || "<br>".equalsIgnoreCase(v.trim())){
						continue;
					}
				}
				sb.append("<dt>").append(k).append("："+"</dt>\r\n");
				sb.append("<dd>").append(v).append("</dd>\r\n");
			}
		}
		sb.append("</dl>\r\n");
		return sb.toString();
	}

	protected static String replaceTextImage(String descValue, String descName,
			String isReplace, List<String[]> descImg, String productType) {
		// Only codes whose IS_REPLACE_IMG text is exactly "1" are changed; a null column arrives
		// as "null" and is left alone.
		if (isReplace != null && "1".equalsIgnoreCase(isReplace)) {
			// This one name gets whole-part matching; every other flagged name goes through
			// substring replacement in replaceProductDescImgValue.
			if (descName.equals("洗涤方式")) {
				// 匹配到的洗涤词换成图片，其余保留为文字
				StringBuffer img = new StringBuffer();
				StringBuffer txt = new StringBuffer();
				// Half-width commas are made full-width first so both separators split the value.
				// Example: "A,B，C" where only A equals an image word gives "<img src=\"urlA\"
				// title=\"A\" alt=\"A\"/><br/>B，C".
				descValue = descValue.replaceAll(",", "，");
				String[] arr = descValue.split("，");
				String word = null;
				String imgUrl = null;
				String[] row = null;
				boolean isfind = false;
				for (String s : arr) {
					isfind = false;
					// The first row whose trimmed word equals the trimmed part, ignoring case,
					// wins; store and product type are not consulted here.
					for (int i = 0; i < descImg.size(); i++) {
						row = descImg.get(i);
						word = row[0];
						imgUrl = row[1];
						if (s != null && s.trim().equalsIgnoreCase(word.trim())) {
							img.append("<img src=\"").append(imgUrl)
									.append("\" " + getTitleText(word) + "/>");
							isfind = true;
							break;
						}
					}
					if (!isfind) {
						// Unmatched parts are rejoined with full-width commas in their original
						// order.
						txt.append(txt.length() > 0 ? "，" : "");
						txt.append(s);
					}
				}
				descValue = img.append("<br/>").append(txt).toString();
				// Square brackets are removed from the whole result, image tags included.
				descValue = descValue.replaceAll("\\[", "");
				descValue = descValue.replaceAll("\\]", "");
			} else {
				descValue = replaceProductDescImgValue(descValue, descImg,
						productType);
			}
		}
		return descValue;
	}

	/**
	 * Substring replacement in two passes. When the SKU has a product type, rows whose
	 * PRODUCT_TYPE contains it are applied first, and any hit returns at once, skipping generic
	 * rows even for other words: with rows X (type "T1,T2") and Y (no type) and type T1, "X and Y"
	 * gets an image for X only. Without a typed hit every row whose word occurs is applied.
	 * String.replace swaps every occurrence, each replacement adds "<br/>", and later rows see
	 * text produced by earlier ones.
	 */
	private static String replaceProductDescImgValue(String descValue,
			List<String[]> descImg, String productType) {
		// An empty image table returns the value unchanged.
		if (descImg.size() <= 0) {
			return descValue;
		}
		boolean hasfind = false;
		StringBuffer txt = new StringBuffer();
		// 处理店铺产品类别图片覆盖
		if (productType != null && productType.length() > 0) {
			for (String[] row : descImg) {
				String word = row[0];
				String imgUrl = row[1];
				String proType = row[3];
				if (descValue.indexOf(word) >= 0 && proType != null
						&& proType.indexOf(productType) >= 0) {
					txt.delete(0, txt.length());
					txt.append("<img src=\"").append(imgUrl).append("\" "
							+ getTitleText(word + "/" + productType)
							+ "/><br/>");
					descValue = descValue.replace(word, txt.toString());
					hasfind = true;
				}
			}
			if (hasfind) {
				return descValue;
			}
		}

		for (String[] row : descImg) {
			String word = row[0];
			String imgUrl = row[1];
			if (descValue.indexOf(word) >= 0) {
				txt.delete(0, txt.length());
				txt.append("<img src=\"").append(imgUrl).append("\" "
						+ getTitleText(word) + "/><br/>");
				descValue = descValue.replace(word, txt.toString());
			}
		}
		return descValue;
	}

	/**
	 * Example: "[wash]/T1" gives title="wash/T1" alt="wash/T1".
	 */
	private static String getTitleText(String text) {
		String txt = text;
		txt = txt.replaceAll("\\[", "").replaceAll("\\]", "").trim();
		return "title=\"" + txt + "\" alt=\"" + txt + "\"";
	}

	/**
	 * All lookup tables are loaded into static fields over one connection. A failure ends the fill
	 * with an exception.
	 */
	protected static void init() {
		// Each getter catches its own query errors and returns whatever it read, so a query
		// failure leaves a partial or empty table; only a connection failure or an error in this
		// method reaches the catch below. The connection is closed in every case.
		Connection con = null;
		try {
			logger.info("ProductDesc init begin. ");
			long cur = System.currentTimeMillis();
			con = getConnection();
			logger.info("ProductDesc getConnection use time:"
					+ (System.currentTimeMillis() - cur));

			cur = System.currentTimeMillis();
			skuDescs = getSkuDescs(con);
			logger.info("ProductDesc getSkuDescs use time:"
					+ (System.currentTimeMillis() - cur));

			cur = System.currentTimeMillis();
			descImg = getDescImg(con);
			logger.info("ProductDesc getDescImg use time:"
					+ (System.currentTimeMillis() - cur));

			cur = System.currentTimeMillis();
			descTypeArr = getDescType(con);
			// getDescType always returns a two-element array, so both indexes exist.
			descType = descTypeArr[0];
			descReplace = descTypeArr[1];
			logger.info("ProductDesc getDescType use time:"
					+ (System.currentTimeMillis() - cur));

			cur = System.currentTimeMillis();
			// A null brand turns off the brand filter in getSkuProductType.
			proTypes = getSkuProductType(con, null);
			logger.info("ProductDesc getProductType use time:"
					+ (System.currentTimeMillis() - cur));
			logger.info("ProductDesc init end. ");

		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalStateException("ProductDesc init failed", e);
		} finally {
			try {
				closeConnection(con);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * skuDescs serves as the loaded flag, so a second call returns at once. descType and proTypes
	 * keep their contents.
	 */
	protected static void destroy() {
		if (skuDescs == null) {
			return;
		}
		skuDescs.clear();
		skuDescs = null;

		descImg.clear();
		descImg = null;

		descTypeArr = null;
		descReplace.clear();
		descReplace = null;
	}

	protected static Map<String, Map<String, String>> getSkuDescs(Connection con) {
		// Rows arrive ordered by SKU and then DESC_SORT, and the LinkedHashMaps keep that order;
		// the left join keeps codes that have no type row. A repeated SKU and code keeps the last
		// value, and a query error returns the rows read so far.
		Map<String, Map<String, String>> skuDescs = new LinkedHashMap<String, Map<String, String>>();

		Statement state = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = getProductDescSql();
			state = con.createStatement();
			rs = state.executeQuery(sql);
			String sku = null;
			String descCode = null;
			String descValue = null;
			Map<String, String> attrs = null;
			while (rs.next()) {
				sku = rs.getString(1);
				descCode = rs.getString(2);
				descValue = rs.getString(3);
				attrs = skuDescs.get(sku);
				if (attrs == null) {
					attrs = new LinkedHashMap<String, String>();
				}
				attrs.put(descCode, descValue);
				skuDescs.put(sku, attrs);
			}
			rs.close();
			state.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (state != null) {
					state.close();
				}
			} catch (Exception e) {
			}
		}
		return skuDescs;
	}

	protected static List<String[]> getDescImg(Connection con) {

		// Query order is kept, which decides which row matches first in replaceTextImage. storeId
		// goes through getObject plus "", so a null column becomes the text "null".
		List<String[]> descImg = new LinkedList<String[]>();

		Statement state = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = getProductDescImgSql();
			state = con.createStatement();
			rs = state.executeQuery(sql);
			String descWord = null;
			String imgUrl = null;
			String storeId = null;
			String productType = null;
			String descType = null;
			while (rs.next()) {
				descWord = rs.getString(1);
				imgUrl = rs.getString(2);
				storeId = rs.getObject(3) + "";
				productType = rs.getString(4);
				descType = rs.getString(5);
				descImg.add(new String[] { descWord, imgUrl, storeId,
						productType, descType });
			}
			rs.close();
			state.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (state != null) {
					state.close();
				}
			} catch (Exception e) {
			}
		}
		return descImg;
	}

	protected static Map<String, String>[] getDescType(Connection con) {

		Map<String, String> descType = new LinkedHashMap<String, String>();
		Map<String, String> descReplace = new LinkedHashMap<String, String>();

		Statement state = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = getProductDescTypeSql();
			state = con.createStatement();
			rs = state.executeQuery(sql);
			String descCode = null;
			String descName = null;
			String isReplace = null;
			while (rs.next()) {
				descCode = rs.getString(1);
				descName = rs.getString(2);
				// getObject plus "" turns an integer 1 into "1", the form replaceTextImage checks.
				isReplace = rs.getObject(3) + "";
				descType.put(descCode, descName);
				descReplace.put(descCode, isReplace);
			}
			rs.close();
			state.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (state != null) {
					state.close();
				}
			} catch (Exception e) {
			}
		}

		// Returned as a raw array since a generic array cannot be created; callers read index 0 as
		// names and 1 as replace flags.
		return new Map[] { descType, descReplace };
	}

	protected static Set getProductTypeSet(Connection con) {

		// Collects the KEYWORD of each row whose DEFINE is the top-level category marker; the
		// DEFINE value itself is not kept.
		Set typeSet = new HashSet();

		Statement state = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = getProductTypeSql();
			state = con.createStatement();
			rs = state.executeQuery(sql);
			String keyword = null;
			String define = null;
			while (rs.next()) {
				keyword = rs.getString(1);
				define = rs.getString(2);
				typeSet.add(keyword);
			}
			rs.close();
			state.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (state != null) {
					state.close();
				}
			} catch (Exception e) {
			}
		}
		return typeSet;
	}

	private static Map<String, String> getSkuProductType(Connection con,
			String brand) {

		Map productTypeMap = new HashMap();

		Statement state = null;
		ResultSet rs = null;
		String sql = null;
		try {
			Set typeSet = getProductTypeSet(con);
			sql = getProductKeywordSql();
			state = con.createStatement();
			rs = state.executeQuery(sql);
			String sku = null;
			String kws = null;
			String[] kwarr = null;
			String _kw = null;
			String kwtype = null;
			while (rs.next()) {
				sku = rs.getString(1);
				kws = rs.getString(2);
				// Brand matching is a case-insensitive substring test on the raw keyword text.
				if (brand != null && brand.length() > 0) {
					if (kws.toLowerCase().indexOf(brand.toLowerCase()) < 0) {
						continue;
					}
				}
				// Keywords are split on '#' when one is present, otherwise on CRLF.
				kwarr = kws.indexOf('#') >= 0 ? kws.split("#") : kws
						.split("\r\n");
				kwtype = "";
				for (String kw : kwarr) {
					if (kw.trim().length() <= 0) {
						continue;
					}
					// A keyword counts when its part before the first '/', or the whole trimmed
					// keyword if it has none, is in the type set and, if it has a '/', it also
					// contains the category marker; one starting with '/' never counts. Example:
					// "T/M#x", where M is the marker and T is in the set, maps the SKU to T. The
					// first such keyword wins.
					_kw = kw.indexOf('/') > 0 ? kw.substring(0, kw
							.indexOf('/')).trim() : kw.trim();
					if (typeSet.contains(_kw)
							&& ((kw.indexOf('/') > 0 && kw.indexOf("大分类") >= 0) || kw
									.indexOf('/') < 0)) {
						kwtype = _kw;
						break;
					}
				}
				if (kwtype.length() > 0) {
					productTypeMap.put(sku, kwtype);
				}
			}
			rs.close();
			state.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (state != null) {
					state.close();
				}
			} catch (Exception e) {
			}
		}
		return productTypeMap;
	}

	/**
	 * Sorting through the joined type table puts each SKU's codes in DESC_SORT order.
	 */
	private static String getProductDescSql() {
		StringBuffer sb = new StringBuffer();
		sb
				.append("select A.SKU,A.DESC_CODE,A.DESC_VALUE from PRODUCT_DESCRIPTION A left join ")
				.append("PRODUCT_DESC_TYPE B on A.DESC_CODE = B.DESC_CODE ")
				.append("order by A.SKU,B.DESC_SORT asc ");
		return sb.toString();
	}

	private static String getProductDescTypeSql() {
		StringBuffer sb = new StringBuffer();
		sb
				.append("select DESC_CODE,DESC_NAME,IS_REPLACE_IMG from ")
				.append(" PRODUCT_DESC_TYPE order by DESC_SORT ");
		return sb.toString();
	}

	private static String getProductDescImgSql() {
		StringBuffer sb = new StringBuffer();
		sb
				.append("select DESC_WORD,IMG_URL,STORE_ID,PRODUCT_TYPE,DESC_TYPE from ")
				.append(" PRODUCT_DESC_IMG where STATUS = 1 ");
		return sb.toString();
	}

	/**
	 * Selects only keywords defined with the top-level category marker, the same marker
	 * getSkuProductType checks.
	 */
	private static String getProductTypeSql() {
		StringBuffer sb = new StringBuffer();
		sb
				.append("select KEYWORD,DEFINE from")
				.append(" PRODUCT_KEYWORD_DEFINE where DEFINE = '大分类' ");
		return sb.toString();
	}

	private static String getProductKeywordSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("select SKU,KEYWORDS from").append(" PRODUCT_KEYWORD ");
		return sb.toString();
	}

	/**
	 * Proxool is configured from proxool.xml at the classpath root and its driver loaded before
	 * each connection; errors in that step are swallowed, so a setup problem shows up as the
	 * SQLException from DriverManager.
	 */
	protected static Connection getConnection() throws ClassNotFoundException,
			SQLException, ProxoolException {
		try {
			JAXPConfigurator.configure(PropertyUtil.getRealPath4ClassPath()
					+ "proxool.xml", false);
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
		} catch (Exception e) {
		}
		return DriverManager.getConnection(Constants.INDEXING_DB_MYSQL_URL);
	}

	protected static void closeConnection(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads key=value lines as UTF-8, splitting at the first '=' and trimming both sides, so " a =
	 * b=c " gives key "a" and value "b=c". Lines without '=' or starting with it are skipped, a
	 * repeated key keeps the last value, and a missing resource or read error returns what was
	 * read so far.
	 */
	public static Map<String, String> readProperties(String fileName) {
		Map<String, String> props = new HashMap<String, String>();
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = ProductDescHelper.class.getResourceAsStream("/" + fileName
					+ ".properties");
			reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line = null;
			String key = null;
			String val = null;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() <= 0 || line.indexOf('=') <= 0) {
					continue;
				}
				key = line.substring(0, line.indexOf('='));
				val = line.substring(line.indexOf('=') + 1);
				props.put(key.trim(), val.trim());
			}

		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return props;
	}
}
