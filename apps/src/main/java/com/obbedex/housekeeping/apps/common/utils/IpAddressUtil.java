package com.obbedex.housekeeping.apps.common.utils;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;

/**
 * Client IP of a request: the first address of X-Forwarded-For or X-Real-IP when a proxy set them,
 * else the loopback address the server is bound to (the RESTEasy request does not expose the peer).
 */
public class IpAddressUtil {

	public static String getIpAddr(HttpRequest request) {
		String ip = request.getHttpHeaders().getHeaderString("X-Forwarded-For");
		// "unknown" is treated as absent in any letter case, and the next source is tried.
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHttpHeaders().getHeaderString("X-Real-IP");
		}
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			return "127.0.0.1";
		}
		return ip.split(",")[0].trim();
	}
}
