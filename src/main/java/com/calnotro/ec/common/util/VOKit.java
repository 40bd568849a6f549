package com.calnotro.ec.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers for value objects.
 */
public class VOKit {

	/**
	 * Sets each String field the object's class declares that is null to "", through the fields
	 * themselves, and returns the object.
	 */
	public static <T> T convertStringFieldValueNull2Blank(T vo) {
		if (vo == null)
			return null;
		try {
			// getDeclaredFields covers only the runtime class itself, so String fields inherited
			// from a superclass stay null.
			for (Field f : vo.getClass().getDeclaredFields()) {
				if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					if (f.get(vo) == null)
						f.set(vo, "");
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return vo;
	}
}
