/*
 * Two diagnostic GET endpoints that return JSON about the caller. config echoes the corp and
 * product path segments together with the resolved client IP and every request header, while
 * config2 returns only the client IP; both report ret as 0.
 */
package com.obbedex.housekeeping.webapi.api.controller;

import com.google.common.collect.Maps;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;
import com.obbedex.mycommon.utils.JacksonUtil;

import java.util.HashMap;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;

@NettyController
@Path("/homekeepingmgr/{corp}/{product}/test")
@Produces({ "application/json" })
public class AdTestController
{
	protected static final Logger logger = MyAppServiceImpl.TestLogger;
	
	@GET
	@Path("config")
	public String test(
			@Context HttpRequest request,
			@PathParam("corp")String corpuuid,
			@PathParam("product")String productuuid,
			@Context HttpResponse response
			) throws Exception
	{
		HashMap<String, Object> map=Maps.newHashMap();
		map.put("ret", 0);
		
		map.put("corp", corpuuid);
		map.put("product", productuuid);
		String remoteIp = IpAddressUtil.getIpAddr(request);
		map.put("ip", remoteIp);
		// The ip2 key here holds every request header serialized as a JSON string, so the raw
		// headers can be read beside the resolved ip value.
		map.put("ip2",JSONUtil.obj2Json(request.getHttpHeaders().getRequestHeaders()));
		return JacksonUtil.toJson(map);
	}
	
	@GET
	@Path("config2")
	public String test3(
			@Context HttpRequest request,
			@Context HttpResponse response
			) throws Exception
	{
		HashMap<String, Object> map=Maps.newHashMap();
		map.put("ret", 0);
		
		String remoteIp = IpAddressUtil.getIpAddr(request);
		// In this endpoint ip2 carries the resolved client IP itself rather than the headers.
		map.put("ip2",remoteIp);
		return JacksonUtil.toJson(map);
	}
}
