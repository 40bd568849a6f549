package com.calnotro.publish.plant.merchandise.service.impl;

import com.calnotro.publish.plant.merchandise.entity.InventoryTag;
import com.calnotro.publish.plant.merchandise.service.TagCondition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A condition is a list of rules separated by ";", each "status=test&test...", a test being
 * quantity, sizeCount or days (from the sale date to today, negative before it) compared with
 * &lt;, &lt;=, =, &gt;= or &gt; to a whole number, e.g. "即将发售=days&lt;0;售罄=quantity&lt;=0;新品=days&lt;=30".
 * The first rule whose tests all hold gives the status; none gives no status.
 */
public class TagConditionImpl implements TagCondition {
	protected static final Logger log = Logger.getLogger(TagConditionImpl.class);
	/**
	 * Spaces around the name, operator and number are allowed; anything else fails the whole test.
	 */
	private static final Pattern TEST = Pattern.compile("\\s*(quantity|sizeCount|days)\\s*(<=|>=|<|>|=)\\s*(-?\\d+)\\s*");

	public void parseStatus(InventoryTag tag, String condition) {
		if (condition == null)
			return;
		for (String rule : condition.split(";")) {
			// The first '=' ends the status, so "a=quantity=1" has status "a" and test
			// "quantity=1"; no '=' or an empty status skips the rule.
			int eq = rule.indexOf('=');
			if (eq <= 0)
				continue;
			boolean holds = true;
			// && stops at the first failing test; the tests after it are not evaluated or logged.
			for (String test : rule.substring(eq + 1).split("&"))
				holds = holds && holds(tag, test);
			if (holds) {
				tag.setStatus(rule.substring(0, eq).trim());
				return;
			}
		}
	}

	private boolean holds(InventoryTag tag, String test) {
		Matcher m = TEST.matcher(test);
		if (!m.matches()) {
			log.warn("unknown test: " + test);
			return false;
		}
		// The regex admits only three names, so the last branch is days.
		Long value = "quantity".equals(m.group(1)) ? tag.getQuantity() : "sizeCount".equals(m.group(1)) ? tag.getSizeCount() : days(tag.getSaleDate());
		if (value == null)
			return false;
		// A number beyond the long range throws NumberFormatException out of parseStatus.
		int c = Long.compare(value, Long.parseLong(m.group(3)));
		String op = m.group(2);
		return op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals("=") ? c == 0 : op.equals(">=") ? c >= 0 : c > 0;
	}

	/** Whole days from the sale date to today, or null when it is not a yyyy-MM-dd date. */
	private Long days(String saleDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Non-lenient, so a date such as 2012-02-30 is rejected instead of rolled into March.
			format.setLenient(false);
			Date sale = format.parse(saleDate);
			// Formatting and reparsing today drops the time of day, so both dates are midnights.
			Date today = format.parse(format.format(new Date()));
			// Rounding absorbs 23- or 25-hour days at clock changes; a sale date of yesterday
			// gives 1, tomorrow gives -1.
			return Math.round((today.getTime() - sale.getTime()) / 86400000.0);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
}
