package com.obbedex.housekeeping.basicservice.common.utils;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Random ids.
 */
public class IdGen {

	/** A random UUID as 32 hex characters, without dashes. */
	public static String uuid() {
		// The 36-character UUID text loses its four dashes, leaving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A random number of 19 digits. */
	public static String uuid19() {
		// The upper bound is exclusive, so values run from 10^18 to Long.MAX_VALUE - 1 and always
		// have 19 digits. Nothing here checks for repeats.
		return String.valueOf(ThreadLocalRandom.current().nextLong(1000000000000000000L, Long.MAX_VALUE));
	}
}
