/*
 * JAX-RS endpoints that return JSON. getZone looks up the zone record for the caller's IP address.
 * getShortUrl turns a long URL into a short one through the injected short-URL service when the
 * request carries the expected key. test echoes the User-Agent header. The first two report status
 * in an ObjMsgResponse code, 0 for success, and turn exceptions into RESPONSE_CODE_SYS_ERROR with
 * the exception text as the message.
 */
package com.obbedex.housekeeping.webapi.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.commonservice.module.ipzone.IpZoneService;
import com.obbedex.housekeeping.commonservice.module.ipzone.impl.IPZone;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.HashMap;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/ip")
@Produces({"application/json"}) 
@NettyController
@PermissionName("ip相关操作")
public class IPController {
	protected static final Logger		logger	= LoggerFactory.getLogger(IPController.class);
	
	@Inject
	IpZoneService _ipZoneService;
	
	@Inject
	protected IShortUrlService _shortUrlService;
	
	@Path("getZone")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getZone(@Context HttpRequest request) {
		// Starts as success, so when no IP can be determined the response keeps code 0 with no
		// data.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			String ip = IpAddressUtil.getIpAddr(request);
			if(StringUtils.isNotEmpty(ip)) {
				IPZone ipZone = _ipZoneService.findIP(ip);
				msg.setData(ipZone);
				return msg;
			}
			msg.setCode(0L);
			return msg;
		}catch(Exception e) {
			// Only the message is logged, not the stack trace.
			logger.error(e.getMessage());
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);

		}
		return msg;
	}
	
	/**
	 * 生成短链接
	 * @param request
	 * @param queryString
	 */
	@Path("getShortUrl")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getShortUrl(@Context HttpRequest request,String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try {
			// The body must be a JSON object with keys and longUrl fields. An unparsable body
			// throws and ends up as the system error code.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String keys = queryObj.getString("keys");
			String longUrl = queryObj.getString("longUrl");
			if(StringUtils.isEmpty(keys) || StringUtils.isEmpty(longUrl)) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			logger.info(longUrl);
			// Code is preset to -1 and reset to 0 only when keys equals the fixed value and the
			// service returns a non-empty short URL. A wrong key therefore yields -1 with an empty
			// message.
			msg.setCode(-1L);
			if(keys.equals("Yewqr;eqb^23ldsOHYUYewqlre")) {
				String shortUrl = _shortUrlService.getShortUrl(longUrl);
				if(StringUtils.isNotEmpty(shortUrl)) {
					msg.setData(shortUrl);
					msg.setCode(0L);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);

		}
		return msg;
	}
	
	
	@Path("test")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public HashMap<String,Object> test(@Context HttpRequest request) {
		HashMap<String,Object> result = Maps.newHashMap();
		try {
			// A request without the header yields a map holding ua with a null value.
			String ua = request.getHttpHeaders().getHeaderString("User-Agent");
			result.put("ua", ua);
			return result;
		}catch(Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			// On failure, the partial map is cleared so it holds only relt mapped to -1000.
			result.clear();
			result.put("relt",-1000);
		}
		return result;
	}
}
