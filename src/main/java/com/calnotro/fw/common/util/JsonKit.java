package com.calnotro.fw.common.util;

import com.calnotro.framework.util.JsonDecoder;
import com.calnotro.framework.util.JsonEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers over the framework's JsonDecoder.
 */
public class JsonKit {

	/**
	 * The objects of a JSON array, each bound onto a new instance of the class.
	 */
	public static <T> List<T> toList(String json, Class<T> type) {
		List<T> list = new ArrayList<T>();
		// Each element is encoded back to JSON and decoded with the type to bind it; input that is
		// not a JSON array fails the cast.
		for (Object item : (List<?>) JsonDecoder.decode(json))
			list.add(JsonDecoder.decode(JsonEncoder.encode(item), type));
		return list;
	}
}
