/*
 * Static helpers for web actions that map a request host to a brand, a top section id or a WCS
 * host name, and pick a brand's keyword out of a JSON array. Others HTML-escape or pattern-check
 * every declared property of a bean through BeanUtils, screen request parameters, and set an
 * expiry header. DOMAIN_SECT_ID is filled once in the static block, while DOMAIN_MY is filled
 * lazily by getMyServerName. Both are shared by all callers.
 */
package com.calnotro.ec.common.util;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.fw.common.util.JsonKit;
import com.calnotro.publish.plant.info.sect.entity.KeywordInfo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.web.util.HtmlUtils;

public class ActionUtil
{
	/**
	 * Cache from request server name to resolved WCS host, synchronized because requests fill it
	 * concurrently. Only successful lookups are stored, so hosts with no match are recomputed on
	 * every call.
	 */
	private static Map<String, String> DOMAIN_MY = Collections.synchronizedMap(new HashMap<String, String>());
	private static Map<String,Integer> DOMAIN_SECT_ID = new HashMap<String,Integer>();
	static {
		// Expects comma-separated "domain:id" pairs, e.g. "a.example:12,b.example:7" maps
		// a.example to 12. Pairs without exactly one colon are skipped, and a non-numeric id
		// throws during class initialization.
		String [] domains = Constants.DOMAIN_TOP_SECT_ID.split(",");
		for (String domain : domains) {
			String [] domain2id = domain.split(":");
			if(domain2id.length==2) {

				DOMAIN_SECT_ID.put(domain2id[0], new Integer(domain2id[1]));
			}
		}
		
	}

	/**
	 * 判断使用域名的品牌
	 * 
	 * @param serverName
	 * @return
	 */
	public static String getBrandByServerName(String serverName)
	{
		// Fallback when no brand matches: the combined "ochirly,fiveplus" string. Matching is by
		// substring in BRAND_ARR order, so the first brand contained in the host wins.
		String result = "ochirly,fiveplus";
		for (String brand : Constants.BRAND_ARR) {
			if (serverName.indexOf(brand) > -1) {
				result = brand;
				break;
			}
		}
		return result;
	}
	public static Integer getTopSectIdByServerName(String serverName)
	{
		// Exact host match only; unlisted hosts give null.
		return DOMAIN_SECT_ID.get(serverName);
	}

	/**
	 * 从jsonstring中获取所要使用品牌的keyword
	 * 
	 * @param jsonstring
	 * @param brand
	 * @return
	 */
	public static String getJsonString(String jsonstring, String brand)
	{
		if (jsonstring == null || jsonstring.equals("")) {
			return "";
		}
		else if (!jsonstring.startsWith("[")) {
			return jsonstring;
		} else {
			// Parse failure returns the raw text, so malformed JSON is shown as is; only the first
			// array element is read.
			List<KeywordInfo> list = null;
			try {
				list = JsonKit.toList(jsonstring, KeywordInfo.class);
			} catch (Exception e) {
				return jsonstring;
			}
			String content = null;
			if (list != null && list.size() > 0) {
				if (brand.equals("ochirly")) {
					content = list.get(0).getOchirly();
				} else if (brand.equals("fiveplus")) {
					content = list.get(0).getFiveplus();
				}
			}
			// Brands other than ochirly and fiveplus, an empty array, or a missing value all end
			// here as "".
			if (content == null) {
				return "";
			}
			return content;
		}

	}

	/**
	 * Reads and rewrites each field declared on the bean's own class, not inherited ones. Every
	 * non-null value passes through BeanUtils string conversion and back, and a field without
	 * accessors makes BeanUtils throw.
	 */
	public static <T> T convertStringFieldValueHtml2String(T vo)
			throws Exception
	{
		Field[] fields = vo.getClass().getDeclaredFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			String value = BeanUtils.getProperty(vo, fieldName);
			if (value != null) {
				BeanUtils.setProperty(vo, fieldName, HtmlUtils
						.htmlEscape(value));
			}
		}
		return vo;
	}

	/**
	 * Returns false on the first matching parameter and true when there are none. getParameter
	 * yields only the first value of a repeated parameter, so later values are not checked.
	 */
	public static Boolean filterHtmlTag(HttpServletRequest request)
	{
		Enumeration param = request.getParameterNames();
		// Rejects the whole request if any parameter contains one of these words, in any case, or
		// characters, matched anywhere, so "counter" or a hyphen in a value also fails.
		String regex = "select|update|delete|truncate|join|union|exec|insert|drop|count|'|\"|;|>|<|\\[|\\]|\\+|-|!|\\(|\\)|\\{|\\}|\\^|\\*|\\?|~|:|&|\\|";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = null;
		while (param.hasMoreElements()) {
			String str = request.getParameter((String) param
					.nextElement());
			matcher = pattern.matcher(str);
			if (matcher.find())
				return false;
		}
		return true;
	}

	/**
	 * Signals a match by returning null instead of the bean, so callers must test for null before
	 * use.
	 */
	public static <T> T filterSqlTag(T vo) throws Exception
	{
		String regex = "select|update|delete|truncate|join|union|exec|insert|drop|count|\\*|%";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Field[] fields = vo.getClass().getDeclaredFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				String value = BeanUtils.getProperty(vo, fieldName);
				if (value != null) {
					Matcher matcher = pattern.matcher(value);
					if (matcher.find())
						return null;
				}
			}
		return vo;
	}

	public static void setterResponse(HttpServletResponse response)
	{
		// Default of 3600000 ms (one hour) is kept when EXPIRES_TIME is not a number; otherwise it
		// is read as seconds, e.g. "600" gives 600000 ms.
		long expires = 3600000L;
		try {
			expires = Long.valueOf(Constants.EXPIRES_TIME) * 1000L;
		} catch (Exception e) {
		}
		response.addDateHeader("expires", System.currentTimeMillis() + expires);
		response.setHeader("Content-Type", "text/html");
	}
	

	public static String getMyServerName(HttpServletRequest request)
	{
		String my = DOMAIN_MY.get(request.getServerName());
        if(my != null)return my;
		
		// Substring match, so any host containing this portal name maps to the fixed WCS host.
		if(request.getServerName().indexOf("portal01.shop.example")!=-1) {
			my = "wcs01.shop.example";
			DOMAIN_MY.put(request.getServerName(), my);
			return my;
		}
		// The name before the last dot, after "www." when there is one: "www.shop.example" and
		// "shop.example" give "shop", "localhost" stays whole.
		int begin = request.getServerName().indexOf(".", request
						.getServerName().indexOf("www")) + 1;
		int end = request.getServerName().lastIndexOf(".");
		String serverName = request.getServerName().substring(
				begin > end ? 0 : begin, end < 0 ? request.getServerName().length() : end);
		// First list entry containing the derived name wins, e.g. "shop" matches
		// "wcs01.shop.example". No match returns null uncached.
		for(String hostNameTemp : Constants.WCS_HOST_NAME_LIST){
			if(hostNameTemp.indexOf(serverName) > -1){
				my = hostNameTemp;
				DOMAIN_MY.put(request.getServerName(), my);
				break;
			}
		}
		return my;
	}
}
