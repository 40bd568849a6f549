/*
 * Renders a FreeMarker template passed as a string against a data map, building a fresh
 * Configuration with a string loader for each call. The writer is an instance field that is never
 * reset, so a second merge on the same instance returns the first output followed by the second.
 * getContentMap seeds a model with a DateUtil under "DateKit" for templates to call.
 */
package com.calnotro.ec.common.util;

import com.calnotro.framework.util.DateUtil;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PageGenerator
{
	private static Logger logger = Logger.getLogger(PageGenerator.class);
	private StringWriter writer = new StringWriter();
	public String mergeByTemplate(String templateContent,Map<String,Object> rootMap) throws Exception {
		Configuration cfg = getFreemarkerConfiguration();
			StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
			stringTemplateLoader.putTemplate("stringTemp", templateContent);
			cfg.setTemplateLoader(stringTemplateLoader);
			
			Template template = cfg.getTemplate("stringTemp");
			
			template.process(rootMap, writer);
			return previewWriter();
	}
	
	private Configuration getFreemarkerConfiguration(){
		Configuration cfg = new Configuration();
		cfg.setObjectWrapper(new DefaultObjectWrapper());
		// Prints up to ten decimals without grouping, e.g. 3.50 as "3.5" and 1234 as "1234".
		cfg.setNumberFormat("0.##########");
		return cfg;
	}
	
	private String  previewWriter(){
		return writer.toString();
	}
	
	
	public HashMap<String,Object> getContentMap(){
		HashMap<String,Object> contentMap = new HashMap<String, Object>();
		contentMap.put("DateKit", new DateUtil());
		return contentMap;
		
	}
}
