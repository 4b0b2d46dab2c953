/*
 * Handles two JSON POST endpoints under the common API path, with dependencies injected by Guice.
 * The test endpoint logs the request body and echoes it back. The version endpoint maps the
 * platform path segment to an index and looks up the latest app version for that type,
 * organization and org type. If no organization-specific record exists, it retries with
 * organization 0 and org type 0. The result is wrapped in an ObjMsgResponse carrying a code and
 * message.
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
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepapp/api/common")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class CommonAPIController  {
	protected static final Logger logger = LoggerFactory.getLogger(CommonAPIController.class);
	
	@Inject
	IAppVersionService _appVersionService;
	@Inject
	IEventMgrService _eventService;
	
	
	@Inject
	protected IGlobalService _globalService;
	
	@Inject
	protected IUserDoLogsService _doLogService;
	
	@POST
	@Path("test")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public String test(@Context HttpRequest request,@HeaderParam("Authorization") String token, 
			 String jsonString,@Context HttpResponse response) {
		// Any exception is logged, and the caller receives the literal string "error" instead of
		// the body.
		try {
			
			logger.info("{}",jsonString);
			String ip =IpAddressUtil.getIpAddr(request);
			Param param = new Param();
			
			return jsonString;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return "error";
	}
	
	@Path("/{type}/{orgId}/{orgType}/{platform}/version")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public ObjMsgResponse version(@PathParam("type") Integer type,
			 @PathParam("orgId")Long orgId,@PathParam("orgType") Integer orgType,
			 @PathParam("platform") String platformStr,
			 @Context HttpRequest request) {
		// Code 0 with an empty message is the success state; only the not-found and exception
		// branches change it.
		ObjMsgResponse response = new ObjMsgResponse();
		response.setCode(0L);
		response.setMsg("");
		try {
			
			// Android is the default, so an empty platform segment or a name that valueOfName does
			// not match both query with the android index.
			Integer platform = AppPlatformEnum.android.getIndex();
			if(StringUtils.isNotEmpty(platformStr)){
				AppPlatformEnum appPlatform = AppPlatformEnum.valueOfName(platformStr);
				if(appPlatform != null){
					platform = appPlatform.getIndex();
				}
			}
			
			AppVersionEntity version = _appVersionService.getLastVersion(type, platform,orgId,orgType);
			// Organization 0 with org type 0 serves as the shared fallback record when the
			// organization has no version of its own.
			if(version == null){
				version = _appVersionService.getLastVersion(type, platform,0L,0);
			}
			
			if(version == null){
				// Code -10 means no record matched either lookup; data stays unset.
				response.setCode(-10L);
				response.setMsg("版本不存在");
				return response;
			}
			
			response.setData(version);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			// Exceptions are turned into SYS_ERROR plus the exception message rather than passed
			// on to RESTEasy.
			response.setCode(AppConstant.SYS_ERROR);
			response.setMsg(e.getMessage());
		}
		return response;
	}
	
}
