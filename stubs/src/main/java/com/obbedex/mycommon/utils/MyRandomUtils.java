// Stand-in for the maker's framework: random numbers.
package com.obbedex.mycommon.utils;

import java.util.concurrent.ThreadLocalRandom;

public class MyRandomUtils {

	/** A random value in [min, max). */
	public static long random(long min, long max) {
		return ThreadLocalRandom.current().nextLong(min, max);
	}
}
