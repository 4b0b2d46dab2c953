/*
 * Two entry points share one implementation, because createMD5String only forwards to encodeByMD5.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of UTF-8 text as 32 lower-case hex characters.
 */
public class MD5Util {

	public static String encodeByMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// %02x prints the byte's low eight bits padded to two digits, so byte -1 gives
				// "ff" and 10 gives "0a". Without the padding the result could be shorter than 32
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String createMD5String(String text) {
		return encodeByMD5(text);
	}
}
