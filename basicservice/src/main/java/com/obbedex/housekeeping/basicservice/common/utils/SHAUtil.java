/*
 * Hashes text with the JDK MessageDigest.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtil {

	/** SHA-1 digest of the UTF-8 text as 40 lower-case hex characters */
	public static String encode(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// The algorithm name "SHA" resolves to SHA-1 in the standard JDK providers, giving 20
			// bytes, each written as two digits by %02x. Null text throws NullPointerException
			// before hashing.
			for (byte b : MessageDigest.getInstance("SHA").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
