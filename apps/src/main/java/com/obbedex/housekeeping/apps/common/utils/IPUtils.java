/*
 * Converts between dotted IPv4 strings and their 32-bit value held in a long.
 */
package com.obbedex.housekeeping.apps.common.utils;

public class IPUtils {

	public static long getIp2long(String ip) {
		String ipstr = ip.trim();
		String[] ips = ipstr.split("\\.");
		long ip2long = 0L;
		for (int i = 0; i < 4; ++i) {
			ip2long = ip2long << 8 | Integer.parseInt(ips[i]);
		}
		return ip2long;
	}

	public static String getIp2String(Long ip) {
		StringBuffer ipbuf = new StringBuffer();
		try {
			long ip1 = (ip & 0XFF000000) >> 24;
			long ip2 = (ip & 0x00FF0000) >> 16;
			long ip3 = (ip & 0x0000FF00) >> 8;
			long ip4 = (ip & 0x000000FF);
			ipbuf.append(ip1);
			ipbuf.append(".");
			ipbuf.append(ip2);
			ipbuf.append(".");
			ipbuf.append(ip3);
			ipbuf.append(".");
			ipbuf.append(ip4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipbuf.toString();
	}
	
	public static void main(String[] args){
		
		System.out.println(getIp2String(1926741133L));
	}
}
