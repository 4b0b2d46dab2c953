/*
 * Exposes common JSON app endpoints under /homekeepapp/api/common. One endpoint logs the request
 * body and returns it unchanged. The other looks up the latest app version for a type, platform
 * and organization. If that organization has no version, the lookup falls back to the record with
 * orgId 0 and orgType 0. Failures are reported through the response code and message, not through
 * the HTTP status.
 */
package com.obbedex.housekeeping.apps.module.common.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.service.global.IGlobalService;
import com.obbedex.housekeeping.basicservice.common.enums.AppPlatformEnum;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.basicservice.module.app.service.IAppVersionService;
import com.obbedex.housekeeping.basicservice.module.platform.log.service.IUserDoLogsService;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepapp/api/common")
@Produces("application/json")
@Consumes("application/json")
public class CommonAPIController {
	protected final static Logger logger = LoggerFactory.getLogger(CommonAPIController.class);
	
	@Inject
	IAppVersionService _appVersionService;
	@Inject
	IEventMgrService _eventService;
	
	@Inject protected IGlobalService _globalService;
	@Inject protected IUserDoLogsService _doLogService;
	
	/**
	 * 测试接口：记录请求体并原样返回
	 */
	@POST
	@Path("test")
	@Produces("application/json")
	@Consumes("application/json")
	public String test(
			@Context HttpRequest request,
			@HeaderParam("Authorization") String token,
			String jsonString,
			@Context HttpResponse response) {
		// Any exception yields the plain string error instead of the body.
		try {
			logger.info("{}",jsonString);
			String ip = IpAddressUtil.getIpAddr(request);
			Param param = new Param();
			return jsonString;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return "error";
		}
		
	}
	
	
	
	/**
	 * 获取版本号
	 * 
	 * @param type
	 * @param platformStr
	 */
	@Path("/{type}/{orgId}/{orgType}/{platform}/version")
	@POST
	@Produces("application/json")
	public ObjMsgResponse version(@PathParam("type") Integer type,@PathParam("orgId") Long orgId,@PathParam("orgType") Integer orgType,  @PathParam("platform") String platformStr,@Context HttpRequest request) {
		// Starts as a success with code 0 and an empty message; only a missing version or an
		// exception overwrites these.
		ObjMsgResponse response = new ObjMsgResponse();
		response.setCode(0l);
		response.setMsg("");
		try {
			// Android is the default, so an empty platform string or one that valueOfName does not
			// recognize is treated as Android.
			Integer platform = AppPlatformEnum.android.getIndex();
			if(StringUtils.isNotEmpty(platformStr)){
				AppPlatformEnum appPlatform =  AppPlatformEnum.valueOfName(platformStr);
				if(appPlatform!=null)
					platform = appPlatform.getIndex();
			}
			AppVersionEntity version = _appVersionService.getLastVersion(type, platform, orgId,orgType);
			if(version ==null){
				// Retries with orgId 0 and orgType 0 when the organization-specific lookup finds
				// nothing.
				version = _appVersionService.getLastVersion(type, platform, 0L,0);
			}
			if (version==null) {
				// Code -10 with the message 版本不存在 ("version does not exist") means neither lookup
				// found a version.
				response.setCode(-10L);
				response.setMsg("版本不存在");
				return response;
			}
			response.setData(version);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			// The exception's own message is sent back to the client as the response message.
			response.setCode(AppConstant.SYS_ERROR);
			response.setMsg(e.getMessage());
		}
		return response;

	}
}
