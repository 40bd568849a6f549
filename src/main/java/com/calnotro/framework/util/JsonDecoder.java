/*
 * Parses JSON-like text into plain Java values and can copy them onto an instance of a given
 * class. findObject is a recursive scanner: it reads one value at a position, stores it in a
 * shared one-slot result array and returns the index just past it. skipComment skips whitespace
 * and comments between tokens. Objects become HashMaps, arrays ArrayLists, numbers Double, Integer
 * or Long, and bare lowercase words booleans, null or strings. The typed decode then fills the
 * target through setProperty, which uses DefaultObjectBuilder and a per-class cache of JavaBeans
 * property descriptors, recursing into nested beans.
 */
package com.calnotro.framework.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

public class JsonDecoder {
	private static Logger log = Logger.getLogger(JsonDecoder.class);
	/**
	 * Keys are held weakly, so a cached entry does not keep its class alive; getClassProperties
	 * fills it on first use.
	 */
	private static final Map<Class<?>, Map<String, PropertyDescriptor>> PROPERTY_CACHE =
		Collections.synchronizedMap(new WeakHashMap<Class<?>, Map<String, PropertyDescriptor>>());
	
	/**
	 * Tried in this order for string values bound to Date properties; the first pattern that
	 * DateUtil.parseDate turns into a date wins.
	 */
	private static final String[] DATE_FORMATS = new String[]{"yyyy-MM-dd", "yyyy.MM.dd", "yyyyMMdd", "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm:ss", "yyyyMMddHHmmss"};
	
	/**
	 * Only the first value is read, and any text after it is not examined.
	 */
	public static Object decode(CharSequence cs){
		Object[] result = new Object[1];
		findObject(cs, 0, cs.length(), result);
		return result[0];
	}
	
	/**
	 * Null and scalars are returned as decoded, unchecked against type. For objects and arrays,
	 * type needs an accessible no-arg constructor, and a JSON array also needs type to be a
	 * Collection. Any failure, parse errors included, is rethrown wrapped in RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T decode(String json, Class<T> type){
		try {
			Object result = JsonDecoder.decode(json);
			log.debug("result: " + result);
			if (result == null || result instanceof Number || result instanceof Boolean || result instanceof String) {
				return (T)result;
			}
			
			T obj = type.newInstance();
			if (result instanceof Map) {
				return setProperty(obj, (Map<String, Object>)result, type);
			} else {
				if (!(result instanceof Collection)) {
					return null;
				}
				Collection<Object> c = (Collection<Object>)obj;
				c.addAll((List<Object>)result);
				return obj;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Map targets take a plain putAll. For beans, keys without a matching property are skipped,
	 * except that a "list" key (any case) on a Collection target appends its elements. Only Dates,
	 * nested maps and arrays are converted; other values reach the setter as decoded, so a Double
	 * for an int property fails inside set.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T setProperty(Object obj, Map<String, Object> props, Class<T> type) throws Exception {
		if (type == TreeMap.class || type == HashMap.class || type == Map.class || type == SortedMap.class) {
			((Map<String, Object>)obj).putAll(props);
			return (T)obj;
		}
		ObjectBuilder builder = new DefaultObjectBuilder(obj, type);
		Type t;
		for (String prop : props.keySet()) {
			t = builder.getFieldType(prop);
			Object o = props.get(prop);
			if (t == null) {
				if ((obj instanceof Collection) && prop.equalsIgnoreCase("list")) {
					log.debug("list:" + o);
					((Collection<Object>)obj).addAll((List<Object>)o);
				}
				continue;
			}
			// set ignores null, so a JSON null leaves the current value in place.
			if (o == null || o instanceof Boolean) {
				builder.set(prop, o);
			} else {
				if (o instanceof Number || o instanceof String) {
					if (t == Date.class) {
						if (o instanceof Number) {
							// A numeric date is taken as epoch milliseconds.
							builder.set(prop, new Date(((Number)o).longValue()));
						} else {
							// If every format yields null, the property is not set.
							Date d;
							for (String fmt : DATE_FORMATS) {
								d = DateUtil.parseDate((String)o, fmt);
								if (d != null) {
									builder.set(prop, d);
									break;
								}
							}
						}
					} else {
						builder.set(prop, o);
					}
				} else {
					log.debug("t:" + ((Class<?>)t).getName() + ",prop:" + prop + ":" + o.getClass().getName() + ",o:" + o);
					// The current value is read first, so a nested object is merged into it rather
					// than replacing it.
					if (o instanceof Map) {
						Object propValue = builder.get(prop);
						if (t == TreeMap.class || t == HashMap.class || t == Map.class || t == SortedMap.class) {
							if (propValue == null) {
								propValue = ((Class<?>)t).isInterface() ? new TreeMap<String, Object>() : ((Class<?>)t).newInstance();
								builder.set(prop, propValue);
							}
							((Map<String, Object>)propValue).putAll((Map<String, Object>)o);
						} else if (t == Map.class || t == SortedMap.class) {
							log.debug("set prop:" + prop + ",Value:" + o);
							builder.set(prop, o);
						} else {
							// The declared property type must be concrete with a no-arg
							// constructor; the filled bean is set back onto the parent.
							if (propValue == null) {
								propValue = ((Class<?>)t).newInstance();
								builder.set(prop, propValue);
							}
							log.debug("prop:" + prop + ",Value:" + propValue);
							builder.set(prop, setProperty(propValue, (Map<String, Object>)o, (Class<T>)t));
						}
					} else if (o instanceof Collection) {
						if (((Class<?>)t).isArray()) {
							// For example, ["a","b"] for a String[] property becomes a new String
							// array; only reference component types work with this cast.
							builder.set(prop, ((List<Object>)o).toArray((Object[])Array.newInstance(((Class<?>)t).getComponentType(), 0)));
						} else {
							builder.set(prop, o);
						}
					}
				}
			}
		}
		
		return (T)obj;
	}
	
	/**
	 * Names come from Introspector, so the read-only class property from getClass is included.
	 */
	private static Map<String, PropertyDescriptor> createClassPropertyMap(Class<?> type) throws IntrospectionException {
		BeanInfo info = Introspector.getBeanInfo(type);
			PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
			int len = descriptors.length;
			Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>(len);
			for (PropertyDescriptor desc : descriptors) {
				properties.put(desc.getName(), desc);
			}
			
			return properties;
	}
	
	private static Map<String, PropertyDescriptor> getClassProperties(Class<?> type) throws IntrospectionException {
		Map<String, PropertyDescriptor> properties = PROPERTY_CACHE.get(type);
		
		synchronized (PROPERTY_CACHE) {
			if (properties == null) {
				properties = JsonDecoder.createClassPropertyMap(type);
				PROPERTY_CACHE.put(type, properties);
			}
		}
		return properties;
	}
	
	private static class DefaultObjectBuilder implements ObjectBuilder {
		private final Map<String, PropertyDescriptor> properties; 
		private final Object object;
		
		DefaultObjectBuilder(Object object, Class<?> type) throws InstantiationException, IllegalAccessException, IntrospectionException {
			properties = getClassProperties(type);
			this.object = object;
		}
		
		public Type getFieldType(String fieldName) {
			PropertyDescriptor desc = properties.get(fieldName);
			return desc != null ? desc.getPropertyType() : null;
		}

		/**
		 * Unknown names and null values are ignored. Without a setter, ReflectUtil.setFieldValue
		 * is tried and its failures are discarded. Setter failures, such as a wrong argument type,
		 * become IOException naming the field.
		 */
		public void set(String fieldName, Object value) throws IOException {
			PropertyDescriptor desc = properties.get(fieldName);
			if (desc != null && value != null) {
				try {
					Method m = desc.getWriteMethod();
					if (m != null) {
						m.invoke(object, value);
					} else {
						try {
							ReflectUtil.setFieldValue(object, fieldName, value);
						} catch (Exception e) {
						}
					}
				} catch (Exception iae) {
					throw new IOException("fieldName:" + fieldName + "," + iae);
				}
			}
		}
		
		public Object get(String fieldName) throws IOException {
			PropertyDescriptor desc = properties.get(fieldName);
			if (desc != null) {
				try {
					Method m = desc.getReadMethod();
					if (m == null) {
						return null;
					}
					return m.invoke(object);
				} catch (Exception iae) {
					throw new IOException("fieldName:" + fieldName + "," + iae);
				}
			}
			return null;
		}

		public Object createObject() {
			return object;
		}
	}
	
	private static interface ObjectBuilder {
		Type getFieldType(String fieldName);
		void set(String fieldName, Object value) throws IOException;
		Object createObject();
		Object get(String fieldName) throws IOException;
	}
	
	/**
	 * Nested values reuse the same result slot, so each caller copies result[0] before its next
	 * recursive call.
	 */
	private static int findObject(CharSequence cs, int pos, int length, Object[] result){
		Map<Object, Object> map;
		List<Object> list;
		StringBuilder sb;
		String text, key;
		Object key1;
		pos = skipComment(cs, pos, length);
		int start = pos;
		char c = cs.charAt(pos);
		switch (c) {
		case '{':
			map = new HashMap<Object, Object>();
			pos++;
			boolean matched = false;
			pos = skipComment(cs, pos, length);
			if (cs.charAt(pos) == '}') {
				matched = true;
			} else {
				do {
					// Keys are parsed as full values, so quoted strings and bare words like name
					// qualify, while numbers, true, false and null do not.
					pos = findObject(cs, pos, length, result);
					key1 = result[0];
					if (!(key1 instanceof String)) {
						throw new IllegalStateException("Invalid property id:" + cs.subSequence(start, pos).toString());
					}
					pos = skipComment(cs, pos, length);
					c = cs.charAt(pos);
					if (c != ':') {
						throw new IllegalStateException("Missing : after property id:" + cs.subSequence(start, pos).toString());
					}
					pos++;
					pos = findObject(cs, pos, length, result);
					pos = skipComment(cs, pos, length);
					c = cs.charAt(pos);
					map.put(key1, result[0]);
					if (c == '}') {
						matched = true;
						break;
					}
					// Any other character after a value leaves matched false and reports a missing
					// }.
					if (c != ',') {
						break;
					}
					pos++;
				} while (true);
			}
			if (!matched) {
				throw new IllegalStateException("Missing } after property list:" + cs.subSequence(start, pos).toString());
			}
			
			result[0] = map;
			pos++;
			break;
		case '[':
			list = new ArrayList<Object>();
			pos++;
			pos = skipComment(cs, pos, length);
			c = cs.charAt(pos);
			if (c != ']') {
				do {
					pos = findObject(cs, pos, length, result);
					list.add(result[0]);
					pos = skipComment(cs, pos, length);
					c = cs.charAt(pos);
					if (c != ',') {
						break;
					}
					pos++;
				} while (true);
			}
			if (c != ']') {
				throw new IllegalStateException("Missing ] after element list:" + cs.subSequence(start, pos).toString());
			}
			
			result[0] = list;
			pos++;
			break;
		case '"':
			sb = new StringBuilder();
			matched = false;
			scan: for (pos++; pos < length; ) {
				c = cs.charAt(pos);
				
				if (c != '\\') {
					if (c == '"') {
						matched = true;
						break;
					}
					sb.append(c);
					pos++;
					continue;
				}
				
				pos++;
				if (pos >= length) {
					break;
				}
				
				c = cs.charAt(pos);
				switch (c) {
				case '\\':
					sb.append('\\');
					break;
				case '/':
					sb.append('/');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					// pos moves to the last of the four hex digits: with u at p, digits p+1..p+4
					// such as 0041 append 'A', and the pos++ below steps past them.
					pos += 4;
					if (pos >= length) {
						break scan;
					}
					
					sb.append((char)Integer.parseInt(cs.subSequence(pos - 3, pos + 1).toString(), 16));
					break;
				case 'x':
					pos += 2;
					if (pos >= length) {
						break scan;
					}
					
					sb.append((char)Integer.parseInt(cs.subSequence(pos - 1, pos + 1).toString(), 16));
					break;
				case '"':
				case '\'':
					sb.append(c);
					break;
				// Leaving the scan with matched false turns an unknown escape into the
				// unterminated-string error below.
				default:
					// unknown escape sequence
					break scan;
				}
				pos++;
			}
			
			if (!matched) {
				throw new IllegalStateException("Unterminated string literal:" + cs.subSequence(start, pos).toString());
			}
			result[0] = sb.toString();
			pos++;
			break;
		case '-':
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
		case '.':
			// status tracks the number state: -1 no valid start, 0 after a decimal point, 1 after
			// e, 3 after e and sign, 2 in exponent digits, 8 octal, 10 decimal, 16 hex.
			char c0 = c;
			if (c == '-') {
				pos++;
				c = cs.charAt(pos);
			}
			int status = -1;
			// A leading 0 then 0-7 selects octal, so 017 yields 15.
			if (c == '0') {
				status = 10;
				pos++;
				if (pos < length) {
					c = cs.charAt(pos);
					if (c == 'x' || c == 'X') {
						status = 16; //hex
						pos++;
					} else if ((c >= '0' && c <= '7')) {
						status = 8;
					}
				}
			} else if (c >= '1' && c <= '9'){
				status = 10;
				pos++;
			}
			//.123
			if (c == '.') {
				status = 0;
				pos++;
			}
			
			for (; pos < length; ) {
				c = cs.charAt(pos);
				if (isSeparator(c)) {
					break;
				}
				
				matched = true;
				switch (status){
				case 0://status: .123
					if (c >= '0' && c <= '9') {
						pos++;
						break;
					}
					if (c == 'e' || c == 'E') {
						status = 1;
						pos++;
						break;
					}
					matched = false;
					break;
				// Without a sign this falls through to case 3, so a digit right after e is
				// accepted, as in 1e5.
				case 1://status 123e
					if (c == '+' || c == '-') {
						status = 3;
						pos++;
						break;
					}
				case 3://status 123e+ or 123e-
					if (c >= '0' && c <= '9') {
						status = 2;
						pos++;
						break;
					}
					matched = false;
					break;
				case 2: //status 123.456e+789
					if (c >= '0' && c <= '9') {
						pos++;
						break;
					}
					matched = false;
					break;
				case 8: //0777
					if (c >= '0' && c <= '7') {
						pos++;
						break;
					}
					matched = false;
					break;
				case 10:
					if (c == '.') {
						pos++;
						status = 0;
						break;
					}
					
					if (c == 'e' || c == 'E') {
						status = 1;
						pos++;
						break;
					}
					if (c >= '0' && c <= '9') {
						pos++;
						break;
					}
					matched = false;
					break;
				case 16: //0x0f
					if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
						pos++;
						break;
					}
					matched = false;
					break;
				default:
					// Only status -1 gets here, e.g. -a: characters are skipped to a separator and
					// the number is rejected below.
					pos++;
					break;
				}
				if (!matched) {
					throw new IllegalStateException("Invalid number:" + cs.subSequence(start, pos).toString());
				}
			}
			// Even states 0, 2, 8, 10 and 16 pass; 1 and 3 (exponent without digits) fail, as does
			// -1, since -1 % 2 is -1 in Java.
			if (status % 2 == 0) {
				if (status == 16) { //try to parse hex
					// The 0x prefix is cut and the first character re-added: 0x1F becomes 01F and
					// -0x1F becomes -1F, both read in base 16.
					text = c0 + cs.subSequence(start + (c0 == '-' ? 3 : 2), pos).toString();
				} else {
					text = cs.subSequence(start, pos).toString();
				}
				// States 0 and 2 give a Double; 8, 10 and 16 serve as radix, giving an Integer
				// when it fits and a Long otherwise, e.g. 3000000000.
				if (status < 3) {
					result[0] = Double.valueOf(text);
				} else {
					try {
						result[0] = Integer.valueOf(text, status);
					} catch (NumberFormatException e) {
						result[0] = Long.valueOf(text, status);
					}
				}
			} else {
				throw new IllegalStateException("Invalid number:" + cs.subSequence(start, pos).toString());
			}
			
			break;
		default:
			// Words start with a lowercase letter and continue with Java identifier characters;
			// any word other than true, false or null, such as abc, becomes a String.
			if (c >= 'a' && c <= 'z') {
				for (pos++; pos < length; ) {
					c = cs.charAt(pos);
					if (!Character.isJavaIdentifierPart(c)) {
						break;
					}
					pos++;
				}
				key = cs.subSequence(start, pos).toString();
				if ("true".equals(key)) {
					result[0] = Boolean.TRUE;
				} else if ("false".equals(key)) {
					result[0] = Boolean.FALSE;
				} else if ("null".equals(key)) {
					result[0] = null;
				} else {
					result[0] = key;
				}
			} else {
				throw new IllegalStateException("Illegal character:" + cs.subSequence(start, pos).toString());
			}
		}
		
		return pos;
	}
	
	private static int skipComment(CharSequence cs, int pos, int length){
		char c;
		for (; pos < length; ) {
			c = cs.charAt(pos);
			if (!Character.isWhitespace(c)) {
				if (c == '/') {
					boolean matched = false;
					int start = pos;
					pos++;
					if (pos < length) {
						c = cs.charAt(pos);
						if (c == '/') { //skip comment to end of line
							pos++;
							while (pos < length) {
								c = cs.charAt(pos);
								if (c == '\n') {
									matched = true;
									pos++;
									break;
								}
								pos++;
							}
						} else if (c == '*') {
							pos++;
							while (pos < length) {
								c = cs.charAt(pos);
								if (c != '*') {
									pos++;
									continue;
								}
								pos++;
								if (pos < length) {
									c = cs.charAt(pos);
									if (c == '/') {
										matched = true;
										pos++;
										break;
									}
								} else {
									break;
								}
							}
						}
					}
					if (!matched) {
						throw new IllegalStateException("Unterminated comment:" + cs.subSequence(start, pos).toString());
					}
				} else {
					break;
				}
			} else {
				pos++;
			}
		}
		return pos;
	}
	
	/**
	 * A number followed directly by anything else, such as 1:, fails the number scan.
	 */
	private static boolean isSeparator(char c){
		return c == ']' || c == '}' || c == ',' || Character.isWhitespace(c);
	}
	
}
