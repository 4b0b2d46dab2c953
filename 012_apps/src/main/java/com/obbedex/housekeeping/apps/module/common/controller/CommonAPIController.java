/*
 * Two JSON POST endpoints under /homekeepapp/api/common. The test endpoint logs the body, fires
 * the TEST event with an empty Param and echoes the body back. The version endpoint turns the
 * platform path segment into an AppPlatformEnum index, defaulting to android. It then asks the
 * version service for the organisation's latest release and falls back to the global one, stored
 * under orgId 0 and orgType 0. Neither method lets an exception escape: test returns the literal
 * "error", and version puts the system error code and the exception message into its response.
 */
package com.obbedex.housekeeping.apps.module.common.controller;

import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.EshopEventKey;
import com.obbedex.housekeeping.basicservice.common.enums.AppPlatformEnum;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.basicservice.module.app.service.IAppVersionService;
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
@Produces({ "application/json" })
@Consumes({ "application/json" })
public class CommonAPIController {

	protected static final Logger logger = LoggerFactory.getLogger(CommonAPIController.class);
	
	@Inject	
	IAppVersionService	_appVersionService;

	@Inject
	IEventMgrService	_eventService;
	
	@POST
    @Path("test")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public String test(@Context HttpRequest request,
    		@HeaderParam("Authorization")String token,
    		String jsonString,
    		@Context HttpResponse response)
    {
		try {
			logger.info("{}",jsonString);
			Param param = new Param();
			// Any failure while firing skips the echo and falls through to the "error" return
			// below.
			_eventService.fire(EshopEventKey.TEST, param);
			return jsonString ;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return "error" ;
    }
	
	@Path("/{type}/{orgId}/{orgType}/{platform}/version")
	@POST
	@Produces({"application/json"})
	public	ObjMsgResponse	version(@PathParam("type")	Integer	type,
									  @PathParam("orgId") Long orgId,
									  @PathParam("orgType") Integer orgType,
									  @PathParam("platform") String platformStr,
									  @Context HttpRequest	request)
	{
		// Code 0 with an empty message is the success default; only the two failure branches
		// overwrite it.
		ObjMsgResponse	response	=	new	ObjMsgResponse();
		response.setCode(0L);
		response.setMsg(StringUtils.EMPTY);
		try
		{
			// The android index stays when platformStr is empty or valueOfName returns null, so an
			// unrecognised name is answered as if it were android.
			Integer platform = AppPlatformEnum.android.getIndex();
			if(StringUtils.isNotEmpty(platformStr)){
				AppPlatformEnum appPlatform = AppPlatformEnum.valueOfName(platformStr);
				if(appPlatform != null){
					platform = appPlatform.getIndex();
				}
			}
			
			//优先取机构最新版本
			AppVersionEntity version	=	_appVersionService.getLastVersion(type,platform,orgId,orgType);
			
			//如果取不到，再取全局最新
			if(version ==  null){
				// Organisation id 0 and type 0 select the global release; e.g. type 1 on android
				// for org 7 is tried as (1, android, 7, orgType) and then as (1, android, 0, 0).
				version = _appVersionService.getLastVersion(type,platform, 0L, 0);
			}
			
			if(version	==	null)
			{
				// Code -10 means neither the organisation lookup nor the global lookup found a
				// version.
				response.setCode(-10L);
				response.setMsg("版本不存在");
				return	response;
			}
			response.setData(version);
		}
		catch(Exception	ex)
		{
			ex.printStackTrace();
			logger.error(ex.getMessage(),ex);
			response.setCode(AppConstant.SYS_ERROR);
			response.setMsg(ex.getMessage());
		}
		return	response;
	}
}
