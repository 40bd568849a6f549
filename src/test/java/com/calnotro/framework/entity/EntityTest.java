/*
 * Checks the entity value types. Phone numbers format with dashes and compare all their parts. A
 * bank account equals one with the same fields even after an address is set on it. Money converts
 * between the two currencies both ways.
 */
package com.calnotro.framework.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calnotro.framework.entity.money.RMB;
import com.calnotro.framework.entity.money.USD;

import org.junit.Test;

public class EntityTest {

	@Test
	public void phoneNumbersFormatAndCompareAllParts() {
		assertEquals("010-1234567-8", new PhoneNumber("010", "1234567", "8").toString());
		assertEquals("1234567", new PhoneNumber("1234567").toString());
		// A missing extension counts the same as an empty one, in both equals and hashCode.
		assertEquals(new PhoneNumber("010", "1234567"), new PhoneNumber("010", "1234567", ""));
		assertEquals(new PhoneNumber("010", "1234567").hashCode(), new PhoneNumber("010", "1234567", "").hashCode());
		assertFalse(new PhoneNumber("010", "1234567").equals(new PhoneNumber("021", "1234567")));
		assertFalse(new PhoneNumber("1").equals("1"));
	}

	@Test
	public void bankAccountsPrintTheirAddress() {
		BankAccount account = new BankAccount("Bank", "6222", "Li");
		assertEquals("Bank:Li/6222", account.toString());
		account.setAddress(new Address("1 Road", "Shanghai", "200000"));
		// Once an address is set, toString appends a space, a colon, and the address parts joined
		// by spaces.
		assertEquals("Bank:Li/6222 :1 Road Shanghai 200000", account.toString());
		assertEquals(new BankAccount("Bank", "6222", "Li"), account);
		assertFalse(new BankAccount("Bank", "6223", "Li").equals(account));
	}

	@Test
	public void moneyExchangesThroughTheRates() {
		// 78 RMB gives 10 USD and 10 USD gives 78 RMB, so the test expects a rate of 7.8 in both
		// directions.
		assertEquals(10.0, USD.exchange(new RMB(78)).getValue(), 0.0001);
		assertEquals(78.0, RMB.exchange(new USD(10)).getValue(), 0.001);
		assertTrue(new RMB(1234.5).toString().startsWith("RMB ¥1,234.50"));
	}
}
