package com.calnotro.publish.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Splits on the literal delimiter, keeping empty tokens (also at the ends), trimmed when asked.
	 */
	public static String[] split(String text, String delim, boolean trim) {
		List<String> tokens = new ArrayList<String>();
		int from = 0;
		// The delimiter must not be empty, or indexOf keeps matching at from and the loop never
		// ends.
		for (int at; (at = text.indexOf(delim, from)) >= 0; from = at + delim.length())
			tokens.add(text.substring(from, at));
		// The tail is always added, so "a*" gives ["a", ""] and text without the delimiter gives
		// itself.
		tokens.add(text.substring(from));
		if (trim)
			for (int i = 0; i < tokens.size(); i++)
				tokens.set(i, tokens.get(i).trim());
		return tokens.toArray(new String[tokens.size()]);
	}
}
