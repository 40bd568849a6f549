/*
 * Part of the stand-in for the DB2 catalog database (H2 in DB2 mode, see schema.sql): DB2's
 * DEC(value, precision, scale), which the product query uses, as an H2 function alias.
 */
package catalogdb;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Db2Functions {

	/**
	 * DB2 DEC: the value with the digits past that scale cut off. It answers a DOUBLE, since H2
	 * would take a NUMERIC answer of a function as having no decimals when dividing.
	 */
	public static Double dec(BigDecimal value, int precision, int scale) {
		// precision is ignored here. DB2 instead fails on a value with more digits than precision
		// allows.
		return value == null ? null : value.setScale(scale, RoundingMode.DOWN).doubleValue();
	}
}
