/*
 * Static lookup tables for displaying products. Brand and size rows are loaded once in the static
 * block and copied into maps keyed by each row's first column. The getters lowercase their
 * argument and return "" for unknown keys. SKU helpers read the first digit as a 1-based index
 * into Constants.BRAND_ARR, the next two as the year and the fourth as a 1-based season letter,
 * and build image paths on a fixed image host from them.
 */
package com.calnotro.ec.common.util;

import com.calnotro.ec.common.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageDisplayUtil {

	/**
	 * Rows of {key, keyword, display name}; the two brand maps are derived from them.
	 */
	public static List<String[]> BRAND_LIST = new ArrayList<String[]>();

	public static HashMap<String, String> BRAND_DISPLAY_MAP = new HashMap<String, String>();

	public static HashMap<String, String> BRAND_KEYWORD_MAP = new HashMap<String, String>();

	public static String[] PRODUCT_BRANDS = Constants.BRAND_ARR;

	public static String[] PRODUCT_SEASONS = { "a", "b", "c", "d", "e", "f" };

	/**
	 * Rows of {key, code, display label}. Letter sizes XS to XL take codes 1 to 5 and shoe sizes
	 * 35 to 40 reuse codes 1 to 6, so codes repeat across rows.
	 */
	public static List<String[]> SIZE_LIST = new ArrayList<String[]>();

	public static HashMap<String, String> SIZE_CODE_MAP = new HashMap<String, String>();

	public static HashMap<String, String> SIZE_DISPLAY_MAP = new HashMap<String, String>();

	static {
		// Lists must be filled before the maps that copy from them; calling a map init first would
		// leave that map empty.
		initBrandList();
		initBrandDisplayMap();
		initBrandKeywordMap();
		initSizeList();
		initSizeDisplayMap();
		initSizeCodeMap();
	}

	private static void initSizeList() {
		SIZE_LIST.add(new String[] { "1", "1", "XS" });
		SIZE_LIST.add(new String[] { "2", "2", "S" });
		SIZE_LIST.add(new String[] { "3", "3", "M" });
		SIZE_LIST.add(new String[] { "4", "4", "L" });
		SIZE_LIST.add(new String[] { "5", "5", "XL" });
		SIZE_LIST.add(new String[] { "9", "9", "均" });
		SIZE_LIST.add(new String[] { "all", "", "" });
		SIZE_LIST.add(new String[] { "35", "1", "35" });
		SIZE_LIST.add(new String[] { "36", "2", "36" });
		SIZE_LIST.add(new String[] { "37", "3", "37" });
		SIZE_LIST.add(new String[] { "38", "4", "38" });
		SIZE_LIST.add(new String[] { "39", "5", "39" });
		SIZE_LIST.add(new String[] { "40", "6", "40" });
		SIZE_LIST.add(new String[] { "均码", "9", "均" });
	}

	private static void initSizeDisplayMap() {
		for (String[] size : SIZE_LIST) {
			SIZE_DISPLAY_MAP.put(size[0], size[2]);
		}
	}

	/**
	 * Example: "3" gives "M", "all" gives "" because its row stores an empty label. A null size
	 * throws.
	 */
	public static String getSizeDisplayName(String size) {
		
		if (!SIZE_DISPLAY_MAP.containsKey(size.toLowerCase())) {
			return "";
		}
		return SIZE_DISPLAY_MAP.get(size.toLowerCase());
	}
	private static void initSizeCodeMap() {
		for (String[] size : SIZE_LIST) {
			SIZE_CODE_MAP.put(size[0], size[1]);
		}
	}

	/**
	 * Example: "36" gives "2", "XL" is lowercased to "xl" and has no key, so it gives "".
	 */
	public static String getSizeCodeName(String size) {
		
		if (!SIZE_CODE_MAP.containsKey(size.toLowerCase())) {
			return "";
		}
		return SIZE_CODE_MAP.get(size.toLowerCase());
	}

	private static void initBrandList() {
		BRAND_LIST.add(new String[] { "ochirly", "ochirly", "ochirly欧时力" });
		BRAND_LIST.add(new String[] { "fiveplus", "fiveplus", "Five Plus" });
		BRAND_LIST.add(new String[] { "trendiano", "trendiano", "TRENDIANO" });
	}

	private static void initBrandDisplayMap() {
		for (String[] brand : BRAND_LIST) {
			BRAND_DISPLAY_MAP.put(brand[0], brand[2]);
		}
	}

	/**
	 * Example: "FivePlus" is lowercased to "fiveplus" and gives "Five Plus".
	 */
	public static String getBrandDisplayName(String brand) {
		if (!BRAND_DISPLAY_MAP.containsKey(brand.toLowerCase())) {
			return "";
		}
		return BRAND_DISPLAY_MAP.get(brand.toLowerCase());
	}

	/**
	 * The first SKU character must be a digit; a value above the array length gives "", and a
	 * non-digit throws NumberFormatException.
	 */
	public static String getBrand(String sku) {
		int brand = Integer.parseInt(sku.substring(0, 1));
		if (PRODUCT_BRANDS.length >= brand) {
			return PRODUCT_BRANDS[brand - 1];
		}
		return "";

	}

	private static void initBrandKeywordMap() {
		for (String[] brand : BRAND_LIST) {
			BRAND_KEYWORD_MAP.put(brand[0], brand[1]);
		}
	}

	public static String getBrandKeywordName(String brand) {
		if (!BRAND_KEYWORD_MAP.containsKey(brand.toLowerCase())) {
			return "";
		}
		return BRAND_KEYWORD_MAP.get(brand.toLowerCase());
	}

	public static String formatProductName(String productName) {
		String result = productName;
		// Removal is case-sensitive. "Ochirly欧时力" is removed before its parts so no fragment of it
		// is left behind.
		String[] brandStrArray = { "Ochirly欧时力", "Ochirly", "欧时力", "Five Plus",
				"TRENDIANO" };
		for (String brandStr : brandStrArray) {
			if (productName.indexOf(brandStr) > -1) {
				result = result.replaceAll(brandStr, "");
			}
		}
		// Drops tags emptied by the brand removal, e.g. "<strong>Ochirly</strong>Dress" becomes
		// "Dress".
		if(result.indexOf("<strong></strong>") > -1){
			result = result.replaceAll("<strong></strong>", "");
		}
		return result;
	}

	/**
	 * Example: SKU "1153001" gives BRAND_ARR[0] + "/2015/c/1153001". A short or non-numeric SKU
	 * falls into the catch and gives "/20//" followed by the SKU.
	 */
	public static String parseImgUrl(String sku) {
		String bname = null;
		String year = null;
		String season = null;
		String sname = null;
		try {
			String brand = sku.substring(0, 1);
			year = sku.substring(1, 3);
			 season = sku.substring(3, 4);
			bname = PRODUCT_BRANDS[Integer.parseInt(brand) - 1];
			sname = PRODUCT_SEASONS[Integer.parseInt(season) - 1];
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(sku + " is invalid");
			bname = "";
			year = "";
			sname = "";
		}
		return bname + "/20" + year + "/" + sname + "/" + sku;

	}

	/**
	 * Appends the file name SKU_symbolA_symbolB.jpg under the path derived from the SKU.
	 */
	public static String parseImgUrl(String sku, String symbolA, String symbolB) {
		return "http://img1.shop.example/wcsstore/TrendyCatalogAssetStore/images/trendy/"
				+ parseImgUrl(sku) + "/" + sku + "_" + symbolA + "_"
				+ symbolB + ".jpg";
	}

	public static String parseModelImgUrl(String symbol) {
		if(symbol==null || symbol.equals("")){
			return "";
		}
		String sku = symbol;
		// For "1153001_2" the directory comes from "1153001" while the file name keeps the whole
		// symbol.
		if (symbol.indexOf("_") != -1) {
			String[] temp = symbol.split("_");
			sku = temp[0];
		}
		return "http://img1.shop.example/wcsstore/TrendyCatalogAssetStore/images/trendy/"
				+ parseImgUrl(sku) + "/" + symbol + ".jpg";
	}

	/**
	 * "S=3,M=0" gives [["S","3"],["M","0"]]; an item without "=" becomes a one-element array.
	 */
	public static List<String[]> parseProductSize(String sizeStr) {
		List<String[]> result = new ArrayList<String[]>();
		String[] sizeArray = sizeStr.split(",");
		for (int i = 0; i < sizeArray.length; i++) {
			String size = sizeArray[i];
			result.add(size.split("="));

		}
		return result;

	}
}
