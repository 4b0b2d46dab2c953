/*
 * Exposes two POST endpoints that return JSON message responses. The first parses the request
 * body, fires one event through the event service and then two through the app service. The second
 * resolves the caller from the Authorization header and stops if the login check fails. It then
 * reads "code" from the JSON body and hands three temp-logic calls to a shared executor, returning
 * before they run. Both start from a success response and, on any exception, log it and return a
 * system error code with the exception message.
 */
package com.obbedex.housekeeping.webapi.module.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.temp.logic.TempLogicImpl;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webbase.common.annotation.NoPermession;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/homekeepingmgr/api/common1")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName(value = "通用接口")
public class CommonAPIController extends ApiBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(CommonAPIController.class);
	/**
	 * Filled by injection after construction, so the constructor must not use these services.
	 */
	@Inject
	IEventMgrService _eventService;

	@Inject
	IMyAppService _appService;
	
	@Inject
	TempLogicImpl _tempLogic;

	public CommonAPIController() {
		super();
	}
	
	@POST
	@Path("test")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value="test.test")
	@PermissionName(value = "test")
	public MsgResponse test(@Context final HttpRequest request,@HeaderParam("Authorization") String token,String jsonString, @Context final HttpResponse response) {
		// Stays a success response unless the catch block rewrites it.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// Malformed JSON makes parseObject throw, which skips every event below and returns
			// the system error response.
			JSONObject.parseObject(jsonString);
			Param param = null; 	
			param = new Param();
			// The events fire in this order, and an exception from any one of them stops the ones
			// after it.
			_eventService.fire(1, param);
			OrderEventBean bean = new OrderEventBean();
			bean.setOrderId(11L);
			bean.setOrderType(1);
			_appService.fire(4097, false, bean);
			
			
			_appService.fire(8193,true, 1L);
			
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}
	
	/**
	 * 伪造数据
	 */
	@POST
	@Path("tempData2")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions(value="test.test")
	public MsgResponse tempData2(@Context final HttpRequest request,@HeaderParam("Authorization") String cookie,String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);	
			// When checkLogin returns false, msg is returned as it stands and nothing is
			// scheduled.
			if (!checkLogin(platformUser,msg)) {
				return msg;
			}

			JSONObject jsonObject = JSONObject.parseObject(queryString);
			// A body without a "code" key yields null, which is passed on unchanged. The variable
			// is final so the anonymous Runnable can capture it.
			final String code = jsonObject.getString("code");
			logger.info("tempData2-开始");
			// The work runs asynchronously, so the response goes out first, and exceptions thrown
			// inside run never reach this catch or change the response.
			GlobalServiceImpl.getExecutor().execute(new Runnable() {
				@Override
				public void run() {					
					// All three calls run in sequence on one worker thread: synData runs after the
					// first testData call, and the second testData call runs after synData.
					_tempLogic.testData(code);
					
					_tempLogic.synData();
					
					_tempLogic.testData(code);
				}
			});
			
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}

}
