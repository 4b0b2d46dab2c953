/*
 * Handles the registration POST by parsing the JSON body and reporting the result as a
 * code/message response. Code 0 with an empty message means the body parsed to an object, -10
 * means parsing gave null, and the system-error code means parsing threw.
 */
package com.obbedex.housekeeping.webapi.module.platform.user.controller;

import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.webapi.api.controller.BaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.mycommon.annotation.NettyController;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户注册
 */
@Path("/homekeepingmgr/user/mgr")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
public class RegController extends BaseController {
	protected static final Logger logger = LoggerFactory.getLogger(RegController.class);
	
	@Path("reg") @POST @Produces(MediaType.APPLICATION_JSON) 
	public MsgResponse reg(@Context HttpRequest request, String regJson) {
		// These defaults, code 0 and an empty message, are what the caller receives whenever the
		// body parses to a non-null object.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			JSONObject regUser = JSONObject.parseObject(regJson);
			// A body that parses to null is answered with code -10 and an empty message.
			if(regUser==null){
				msg.setCode(-10l);
				msg.setMsg("");
				return msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			// The exception's own message is sent back as the response message, next to the
			// system-error code.
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			return msg;
		}
		return msg;
	}
	
}
