package com.calnotro.framework.util;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Reads properties files from the classpath.
 */
public class PropertyUtil {
	protected static final Logger log = Logger.getLogger(PropertyUtil.class);

	private static final Map<String, Properties> files = new ConcurrentHashMap<String, Properties>();

	/**
	 * The value of key in the classpath file baseName.properties, or null.
	 */
	public static String getProperty(String baseName, String key) {
		// Each file is read once and kept, even when missing or unreadable, so later edits are not
		// seen.
		Properties props = files.get(baseName);
		// Two threads may both load on first use; the later put replaces the earlier one.
		if (props == null) {
			props = new Properties();
			InputStream in = PropertyUtil.class.getClassLoader().getResourceAsStream(baseName + ".properties");
			try {
				if (in != null) {
					// Read as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream)
					// assumes.
					props.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				} else {
					log.warn(baseName + ".properties not found");
				}
			} catch (Exception e) {
				log.error("can not read " + baseName + ".properties: " + e);
			}
			files.put(baseName, props);
		}
		return props.getProperty(key);
	}

	/**
	 * The file-system folder of the classpath root that holds this class, ending with a separator.
	 */
	public static String getRealPath4ClassPath() {
		try {
			URL url = PropertyUtil.class.getProtectionDomain().getCodeSource().getLocation();
			// When the class is loaded from a jar, this is the jar file's path plus a separator.
			return new File(url.toURI()).getAbsolutePath() + File.separator;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
