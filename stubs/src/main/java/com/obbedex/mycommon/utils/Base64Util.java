// Stand-in for the maker's framework: standard Base64 (decode skips line breaks).
package com.obbedex.mycommon.utils;

import java.util.Base64;

public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
