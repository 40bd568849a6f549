/*
 * Central holder of application constants: fixed literals plus values read once from the "system"
 * properties file through PropertyUtil when the class is first initialized. Static fields are
 * evaluated in declaration order, so any property read or parse failure surfaces as a class
 * initialization error on first use of any constant. The nested CACHE_TYPE class groups cache key
 * names and builds composite cache keys from them.
 */
package com.calnotro.ec.common.config;

import com.calnotro.framework.util.PropertyUtil;

public class Constants {

	/**
	 * Base name passed to every PropertyUtil lookup in this class.
	 */
	public static final String PROP_FILE_NAME = "system"; // 配置文件名称
	public static final String CACHE_NAME = "OsCache";
	
	public static final String[] BRAND_ARR = {"ochirly","fiveplus","trendiano"};//列表品牌

	public static final String CATALOG_ID = PropertyUtil.getProperty(PROP_FILE_NAME, "catalog_id"); // 店铺目录ID
	public static final String WCS_HOST_NAMES = PropertyUtil.getProperty(PROP_FILE_NAME, "wcs_host_names"); // wcs站点的域名,逗号分隔
	/**
	 * Split on bare commas with no trimming, so a space after a comma stays part of the next host
	 * name. A property with no comma yields a one-element array.
	 */
	public static final String[] WCS_HOST_NAME_LIST = WCS_HOST_NAMES.split(",");
	
	public static final String APP_HOST_NAMES = PropertyUtil.getProperty(PROP_FILE_NAME, "app_host_names"); // 掌上店铺
	public static final String DOMAIN_TOP_SECT_ID = PropertyUtil.getProperty(PROP_FILE_NAME, "domain_top_sect_id"); // domain的顶级sectId
	
	public static final String KEYWORDS_TYPE = PropertyUtil.getProperty(PROP_FILE_NAME, "keywords_type");
	public static final String STORE_ID = PropertyUtil.getProperty(PROP_FILE_NAME, "storeId");
	public static final String CACHE_RESPONSE = "200";
	
	public static final Integer DEFAULT_PIC_NUM = 8; // 默认的为你挑选的图片个数
	public static final Integer DEFAULT_NO_PAGE = 99999;
	public static final Integer DEFAULT_TOPSALE_NUM = 10;
	public static final String RECENT_COOKIENAME = "recentView";
	public static final int RECENT_PRODUCT_NUM = 8; // 最近浏览
	public static final int DEFAULT_PAGE_INDEX = 1;
	public static final int DEFAULT_PAGE_SIZE = 40;
	
	public static final String INDEX_TYPE = "INDEX";
	public static final String LIST_TYPE = "LIST";
	public static final String PRODUCT_TYPE = "PRODUCT";
	public static final String PRODUCT_INFO = "PRODUCTINFO";
	
	/**
	 * Comma-separated field and direction pairs applied in this order, so supplied is the primary
	 * sort key and firstDate the last tie-breaker.
	 */
	public static final String SECT_DEFAULT_ORDERBY = "supplied desc,type asc,priority desc,firstDate desc"; //默认的排序规则
	public static final String SECT_NO_ORDERBY = "-1"; //不含排序
	
	//索引配置
	public static final String INDEXING_PATH = PropertyUtil.getProperty(PROP_FILE_NAME,"indexing_path");
	public static final String INDEXING_DB_URL = PropertyUtil.getProperty(PROP_FILE_NAME,"indexing_db_db2_url");
	public static final String INDEXING_DB_MYSQL_URL = PropertyUtil.getProperty(PROP_FILE_NAME,"indexing_db_mysql_url");
	
	/**
	 * Integer.parseInt rejects a missing, blank or non-numeric value, and the exception aborts
	 * initialization of the whole class, so both of these properties must hold plain integers.
	 */
	public static final int INDEXING_INVENTORY_STEP = Integer.parseInt(PropertyUtil.getProperty(PROP_FILE_NAME, "indexing_inventory_step"));
	public static final int INDEXING_REFRESH_PERIOD = Integer.parseInt(PropertyUtil.getProperty(PROP_FILE_NAME, "indexing_refresh_period"));
	
	public static final String INDEXING_HIGHLIGHTER_FORMAT = PropertyUtil.getProperty(PROP_FILE_NAME, "indexing_highlighter_format");
	
	public static final String INDEXING_RATE_RANG = PropertyUtil.getProperty(PROP_FILE_NAME, "indexing_rate_rang");
	
	public static final String EXPIRES_TIME = PropertyUtil.getProperty(PROP_FILE_NAME, "http_response_expires_time");

	// 缓存类型
	public static final class CACHE_TYPE{
		//首页模板名称
		public static final String TEMPLATE_INDEX_PAGE = "INDEX";
		//列表模板名称
		public static final String TEMPLATE_LIST_PAGE = "LIST";
		//详细页模板名称
		public static final String TEMPLATE_PRODUCT_PAGE = "PRODUCT";
		//列表缓存前缀
		public static final String LIST_PAGE_PREFIX = "LIST_PAGE_";
		//商品详细缓存前缀
		public static final String PRODUCT_PAGE_PREFIX = "PRODUCT_PAGE_";
		//用户评价缓存前缀
		public static final String USER_EVALNUM_PREFIX = "USER_EVALNUM_";
		//列表过滤条件缓存前缀
		public static final String LIST_PAGE_CONDITION = "LIST_CONDITION";
		//商品分类缓存KEY
		public static final String SECT_CACHE_PREFIX = "SECT_CACHE";
		public static final int SECT_CACHE_SECONDES = 1000;
		public static final int USEREVAL_CACHE_SECONDES = 900;

		public static final String PARENT_SECT_LIST = "PARENT_SECT_LIST";
		public static final String SECT_PATH_PRE = "SECT_PATH_";
		public static final String SECT_LIST_FOR_TYPE = "SECT_LIST_FOR_TYPE";
		public static final String SECT_LIST_FOR_PARENT = "SECT_LIST_FOR_PARENT";
		public static final String SECT_TYPE = "SECT_TYPE";
		public static final String LIST_PAGE_KEYWORDS = "LIST_KEYWORDS";


		/**
		 * 获取商品列表缓存Key
		 * @param cateId
		 * @param pageIndex
		 * @param pageSize
		 * @return 缓存key
		 */
		public static final String getListCacheKey(String cateId, int pageIndex, int pageSize) {
			// Joins the three parts with underscores, e.g. cateId 123, page 1 and size 40 give
			// 123_1_40. A null cateId makes the StringBuilder constructor throw
			// NullPointerException.
			return new StringBuilder(cateId).append("_").append(pageIndex).append("_").append(pageSize).toString();
		}
		
		/**
		 * 获取商品过滤条件缓存KEY
		 * @param cateId
		 * @return 缓存key
		 */
		public static final String getConditionCacheKey(String cateId) {
			// Prefix and id are concatenated with no separator, e.g. cateId 123 gives
			// LIST_CONDITION123. A null cateId is appended as the text null.
			return new StringBuilder(LIST_PAGE_CONDITION).append(cateId).toString();
		}
		
	}
	
	
}
