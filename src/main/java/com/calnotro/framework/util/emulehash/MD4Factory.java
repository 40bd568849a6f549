package com.calnotro.framework.util.emulehash;

/**
 * A Factory for Creating instance of MD4. 
 */
public class MD4Factory {

	private static IMD4 md4 = null;

	/**
	 * Lazily creates one shared MD4SimpleImpl; synchronized so concurrent first calls build only
	 * one instance.
	 */
	public static synchronized IMD4 getInstance() throws Exception {
		if (md4 == null) {
			md4 = new MD4SimpleImpl();
		}
		return md4;
	}
}
