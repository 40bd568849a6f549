package com.calnotro.framework.util;

/**
 * String helpers.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		// Whitespace-only text does not count as empty.
		return s == null || s.length() == 0;
	}

	/**
	 * The text form of a GUID from its 16 on-disk bytes: the first three groups are little-endian,
	 * the last two are in byte order, e.g. 75B22630-668E-11CF-A6D9-00AA0062CE6C.
	 */
	public static String bytes2Guid(byte[] b) {
		// -1 places a dash; b must hold at least 16 bytes.
		int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
		StringBuilder sb = new StringBuilder(36);
		for (int i : order) {
			if (i < 0)
				sb.append('-');
			else
				sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}
}
