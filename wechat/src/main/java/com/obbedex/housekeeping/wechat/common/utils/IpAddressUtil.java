package com.obbedex.housekeeping.wechat.common.utils;

import io.netty.channel.ChannelHandlerContext;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

/**
 * Client IP of a request: the first address of X-Forwarded-For or X-Real-IP when a proxy set them,
 * else the peer address of the Netty channel serving the request.
 */
public class IpAddressUtil {

	public static String getIpAddr(HttpRequest request) {
		String ip = request.getHttpHeaders().getHeaderString("X-Forwarded-For");
		// A literal "unknown" from a proxy is treated the same as a missing header.
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHttpHeaders().getHeaderString("X-Real-IP");
		}
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			ChannelHandlerContext ctx = ResteasyProviderFactory.getContextData(ChannelHandlerContext.class);
			// Null when no Netty context is attached to the thread serving this request.
			return ctx == null ? null : ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress();
		}
		return ip.split(",")[0].trim();
	}
}
