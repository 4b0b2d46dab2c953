/*
 * Serves a POST endpoint listing the banner activities of one organisation for the WeChat shop.
 * The JSON body must carry orgId and orgType, and missing either yields a failure response before
 * any service call. Otherwise the banner service's list for that pair is copied entry by entry
 * into a list response. Exceptions are logged and reported as a system-error code.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.activity;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.housekeeping.basicservice.module.activity.service.IBannerActivityService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/wechateshop/activity/banner/wechat")
@Produces({ "application/json" })
public class WechatBannerActivityController extends AppBaseController{
	protected static final Logger logger = LoggerFactory.getLogger(WechatBannerActivityController.class);
	@Inject
	IBannerActivityService _bannerActivityService;
	
	@POST
	@Path("/getlist")
	@Produces({ "application/json" })
	public MsgResponse getBannerList(@Context HttpRequest request, @Context HttpResponse response,
			String dataJson,
			@HeaderParam("Authorization") String token) {
		// Code 0 and an empty message are the defaults; only the catch block overwrites them.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			//  组织id  
			Long orgId = queryObj.getLong("orgId");
			// 组织类型
			Integer orgType = queryObj.getInteger("orgType");
			
			// Both keys are required; for example, a body with orgId 5 but no orgType returns the
			// failure without reaching the service.
			if(orgId == null || orgType == null){
				return ListMsgResponse.FAIL(null, "请求参数错误");
			}
			List<BannerActivityEntity> alist = _bannerActivityService.getBannerList(orgId,orgType);
			// Each entity is appended to the response's own data list; a null list from the
			// service throws here and ends in the catch block.
			for (BannerActivityEntity activity : alist) {
				msg.getData().add(activity);
			}
			
			
		} catch (Exception e) {
			// Parse errors, service failures and null lists all land here and are logged with the
			// stack trace, while the client sees only the system-error code and message.
			logger.error(e.getMessage() , e);
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg("系统错误");
		}
		return msg;
	}
	
}
