/*
 * Computes the great-circle distance in metres between two points with the haversine formula. It
 * uses a sphere of radius 6378.137 km, and coordinates are passed as degrees multiplied by one
 * million.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

/**
 * 根据经纬度计算地图距离
 */
public class MapDistanceUtil {

    private static double EARTH_RADIUS = 6378.137;

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /***
     * 通过地理经纬度的坐标计算两个坐标之间的距离
     * @param lat1 第一个用户的经度坐标
     * @param lng1 第一个用户的纬度坐标
     * @param lat2 第二个用户的经度坐标
     * @param lng2 第二个用户的纬度坐标
     * @return 距离 结果以米保存
     */
    public static long getDistance(Long lat1, Long lng1, Long lat2, Long lng2) {
        // Inputs are degrees times 10^6, e.g. 36684840 becomes 36.68484°; null arguments throw
        // NullPointerException on unboxing.
        double radLat1 = rad(lat1.longValue() / 1000000d);
        double radLat2 = rad(lat2.longValue() / 1000000d);
        double difference = radLat1 - radLat2;
        double mdifference = rad(lng1.longValue() / 1000000d) - rad(lng2.longValue() / 1000000d);
        double distance = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(difference / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(mdifference / 2), 2)));
        distance = distance * EARTH_RADIUS;
        // distance is in km. Multiplying by 10000, rounding, then integer-dividing by 10 gives
        // whole metres, truncated: 1.23456 km → 12346 → 1234 m.
        long dis = Math.round(distance * 10000) / 10;
        return dis;
    }
    
    public static void main(String[] args) {
    	System.out.println(MapDistanceUtil.getDistance(117118110L, 36684840L,117009990L,36661230L));
	}
}
