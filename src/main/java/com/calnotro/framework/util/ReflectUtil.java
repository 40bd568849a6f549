package com.calnotro.framework.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class ReflectUtil {

	/**
	 * Sets a declared field of the object or of one of its superclasses.
	 */
	public static void setFieldValue(Object obj, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
		// Walks up from the runtime class; the first declaration found wins, so a subclass field
		// hides one of the same name above it.
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				// Reaches private fields too.
				f.setAccessible(true);
				f.set(obj, value);
				return;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
