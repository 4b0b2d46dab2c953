package com.obbedex.housekeeping.basicservice.common.utils;

/**
 * Coordinates are stored as longs: degrees times SCALE.
 */
public class GeoUtils {

	/**
	 * E.g. 31.230416 degrees is stored as 31230416.
	 */
	public static final Long SCALE = 1000000L;

	/**
	 * Equatorial radius in metres; the earth is taken as a sphere.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/** great-circle distance in metres between two points given in degrees */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2, b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
