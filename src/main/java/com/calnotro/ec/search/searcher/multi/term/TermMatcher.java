package com.calnotro.ec.search.searcher.multi.term;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a term of a query string that a searcher handles itself, and peels it off the query.
 */
public abstract class TermMatcher {

	/** The term's value, or null when the query has none. */
	public abstract String match(String content);

	/** The query without the matched term. */
	public abstract String peel(String content);

	/** The matched term's text. */
	public abstract String peelText();

	/** Group 1 of the first match of regex in content, or null. */
	protected String getValue(String content, String regex) {
		// The regex is compiled on every call. It needs a capturing group, or group(1) throws
		// IndexOutOfBoundsException.
		Matcher m = Pattern.compile(regex).matcher(content);
		return m.find() ? m.group(1) : null;
	}
}
