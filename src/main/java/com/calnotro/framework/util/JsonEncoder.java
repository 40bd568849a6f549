/*
 * Serializes an object graph to JSON text by dispatching recursively on the runtime type of each
 * value. Every nested value is appended into one shared StringBuilder, so no intermediate strings
 * are built. Collections are routed through the array branch. Any type not matched by an earlier
 * branch is written as a JSON object of its readable bean properties.
 */
package com.calnotro.framework.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Writes JSON text: null, booleans, numbers, strings, maps, collections, arrays, dates (epoch ms)
 * and beans (their readable properties). JsonDecoder reads it back.
 */
public class JsonEncoder {

	public static String encode(Object obj) {
		StringBuilder sb = new StringBuilder();
		encode(obj, sb);
		return sb.toString();
	}

	private static void encode(Object obj, StringBuilder sb) {
		if (obj == null) {
			sb.append("null");
		} else if (obj instanceof Boolean || obj instanceof Number) {
			// Written unquoted in their toString form, e.g. true or 3.5.
			sb.append(obj);
		} else if (obj instanceof Date) {
			// Dates become epoch milliseconds, e.g. one second after the epoch is written as 1000.
			sb.append(((Date) obj).getTime());
		} else if (obj instanceof CharSequence || obj instanceof Character || obj instanceof Enum) {
			// An enum is written as its toString, which is the constant name unless that method is
			// overridden.
			encodeString(obj.toString(), sb);
		} else if (obj instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				// A key of any type is written as a string via String.valueOf, so a null key
				// becomes "null".
				encodeString(String.valueOf(e.getKey()), sb);
				sb.append(':');
				encode(e.getValue(), sb);
			}
			sb.append('}');
		} else if (obj instanceof Collection) {
			// The collection is converted to an array and written by the array branch, in its
			// iteration order.
			encode(((Collection<?>) obj).toArray(), sb);
		} else if (obj.getClass().isArray()) {
			sb.append('[');
			// Array.get boxes primitive elements, so int[] and Object[] take the same path.
			for (int i = 0; i < Array.getLength(obj); i++) {
				if (i > 0)
					sb.append(',');
				encode(Array.get(obj, i), sb);
			}
			sb.append(']');
		} else {
			encodeBean(obj, sb);
		}
	}

	private static void encodeBean(Object obj, StringBuilder sb) {
		sb.append('{');
		try {
			boolean first = true;
			// Stopping the introspection at Object.class leaves out getClass, so no class property
			// is written.
			for (PropertyDescriptor desc : Introspector.getBeanInfo(obj.getClass(), Object.class).getPropertyDescriptors()) {
				Method m = desc.getReadMethod();
				// Write-only properties are skipped.
				if (m == null)
					continue;
				if (!first)
					sb.append(',');
				first = false;
				encodeString(desc.getName(), sb);
				sb.append(':');
				encode(m.invoke(obj), sb);
			}
		} catch (Exception e) {
			// Introspection and getter failures are rethrown unchecked, and the builder then holds
			// partial text.
			throw new RuntimeException(e);
		}
		sb.append('}');
	}

	private static void encodeString(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
