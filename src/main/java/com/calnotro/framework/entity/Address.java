package com.calnotro.framework.entity;

import java.io.Serializable;

/**
 * A postal address; BankAccount composes one.
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields start empty rather than null; the three-argument constructor may still store
	 * null.
	 */
	protected String street = "";
	protected String city = "";
	protected String zipCode = "";

	public Address() {
	}

	public Address(String street, String city, String zipCode) {
		this.street = street;
		this.city = city;
		this.zipCode = zipCode;
	}

	/**
	 * The non-empty parts joined by spaces; "" when all are empty.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { street, city, zipCode }) {
			// Null and empty parts are skipped, so there are no doubled spaces: ("Main St", "",
			// "12345") gives "Main St 12345".
			if (part != null && part.length() > 0) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
