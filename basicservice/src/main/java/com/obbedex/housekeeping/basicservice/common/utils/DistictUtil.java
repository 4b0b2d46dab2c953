/*
 * Shortens an area name by removing at most one trailing suffix from a fixed list.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

public class DistictUtil {

	// 较长的后缀放在前面，避免只去掉其末尾的单字
	private final static String[] SYS_DISTICT = {"自治区","直辖市","省","市","区","县","乡"};
	
	public static final String abbreviation(String distict) {
		for (String ad : SYS_DISTICT) {
			if (distict.endsWith(ad)) {
				// Only the first matching suffix is cut, e.g. 山东省 becomes 山东.
				distict = distict.substring(0, distict.length()- ad.length());
				break;
			}
		}
		return distict;
	}

	public static void main(String[] args) {
		System.out.println(abbreviation("山东省"));
	}

}
