/*
 * Serves the worker app's cash-withdrawal endpoints under /homekeepapp/app/fetchcash. Each POST
 * takes the Authorization header as a token and resolves it to a house worker through the worker
 * service. It then asks the order-link service for the worker's withdrawable amount, counted from
 * a fixed start date. getCanFetchCash returns that amount in display units, while requestFetchCash
 * first URL-decodes and parses a JSON body and checks its fetchMoney field. Errors are logged and
 * answered with the system-error code.
 */
package com.obbedex.housekeeping.apps.module.workersapp.fetchcash;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.net.URLDecoder;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepapp/app/fetchcash")
@Produces({ MediaType.APPLICATION_JSON })
public class UserFetchCash4AppController extends AppBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(UserFetchCash4AppController.class);

	@Inject
	IHouseWorkerService _houseWorkerService;
	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String> _conf;
	@Inject
	IUserBankInfoService _userBankService;
	@Inject
	IUserFetchCashLogService _userFetchCashService;
	@Inject
	IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;

	@POST
	@Path("/getCanFetchCash")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getCanFetchCash(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String dataJson, @Context HttpResponse response) throws Exception {

		// A null or empty header fails before any lookup, with a null code and a not-logged-in
		// message.
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		// Starts as success (code 0, empty message). Each failure path returns a separate response
		// instead of changing this one.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
			// A token that matches no worker gets the token-error code, so the app can tell a
			// stale login from a system fault.
			if (workerEntity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}
			long startTime = TimeUtils.getYMDTime("2018-11-01");
			long canFetchMoney = _houseWorkerOrderLinkService.getCanFetchCash(workerEntity, startTime);
			// For example, a stored value of 1234500 is sent as 123.45 because it is divided as a
			// double.
			JSONObject dataObj = new JSONObject();
			// stored amount is scaled by 10000
			dataObj.put("canFetchMoney", canFetchMoney * 1d / 10000);
			msg.setData(dataObj);
			return msg;
		} catch (Exception e) {
			// Any failure in the lookup or the amount calculation ends here, and the client gets
			// the system-error code with an empty message.
			logger.error(e.getMessage(), e);
			return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR, "");
		}
	}

	@POST
	@Path("/request/fetchCash")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse requestFetchCash(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String dataParams, @Context HttpResponse response) throws Exception {

		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// The body arrives form-encoded, so it is decoded as UTF-8 before JSON parsing; a '+'
			// in it becomes a space.
			String dataString = URLDecoder.decode(dataParams, "utf-8");
			HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
			if (workerEntity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}
			JSONObject queryObj = JSONObject.parseObject(dataString);
			Integer fetchMoney = queryObj.getInteger("fetchMoney");
			// A missing field, or a value such as 0 or -5, is rejected with code -1 before the
			// amount is computed.
			if (fetchMoney == null || fetchMoney < 1) {
				return ObjMsgResponse.FAIL(-1l, "无法提现");
			}
			long startTime = TimeUtils.getYMDTime("2018-11-01");
			_houseWorkerOrderLinkService.getCanFetchCash(workerEntity, startTime);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Unlike getCanFetchCash, this path keeps the same response object and only overwrites
			// its code, so the message stays empty.
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}

}
