package com.calnotro.publish.common.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats and digests.
 */
public class CommonUtil {
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyyMMdd", "yyyyMMddHHmmss" };

	/**
	 * The date in one of the forms: 0 yyyy-MM-dd, 1 yyyy-MM-dd HH:mm:ss, 2 yyyyMMdd, 3
	 * yyyyMMddHHmmss (a suffix for backup folders).
	 */
	public static String parseDate(Date date, int type) {
		// A new format per call, as SimpleDateFormat is not thread-safe; a type outside 0..3
		// throws ArrayIndexOutOfBoundsException.
		return new SimpleDateFormat(DATE_PATTERNS[type]).format(date);
	}

	/**
	 * The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String encyptByMD5(String text) {
		try {
			StringBuilder sb = new StringBuilder(32);
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
