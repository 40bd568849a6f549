package com.calnotro.fw.common.util;

/**
 * String checks.
 */
public class StringKit {

	/**
	 * Not null and not blank.
	 */
	public static boolean isValid(String s) {
		// trim() makes whitespace-only text such as "  " count as invalid.
		return s != null && s.trim().length() > 0;
	}
}
