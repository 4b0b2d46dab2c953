package com.obbedex.housekeeping.basicservice.common.utils;

public class IdcardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** a 15-digit card, or an 18-character card whose last character is the right check code */
	public static boolean validateCard(String card) {
		if (card == null)
			return false;
		String c = card.trim().toUpperCase();
		// Fifteen digits pass with no check code.
		if (c.matches("\\d{15}"))
			return true;
		if (!c.matches("\\d{17}[\\dX]"))
			return false;
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (c.charAt(i) - '0') * WEIGHTS[i];
		// If the first digit is 1 and the next sixteen are 0, the sum is 7, so the 18th character
		// must be '5'. A remainder of 2 needs 'X', and a lowercase x passes after the upper-casing
		// above.
		return CHECK_CODES.charAt(sum % 11) == c.charAt(17);
	}
}
