// Stand-in for the maker's framework: object to JSON text with Jackson 1.x.
package com.obbedex.mycommon.utils;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
