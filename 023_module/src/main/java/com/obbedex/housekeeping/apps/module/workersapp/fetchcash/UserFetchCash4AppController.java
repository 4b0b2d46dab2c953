/*
 * Offers house workers two POST endpoints under /fetchcash that share the same entry steps. An
 * empty Authorization header is refused first. The worker is then resolved with
 * getHouseWorkerByToken, and when no worker matches, the caller gets TOKEN_ERROR with "权限不够".
 * requestFetchCash URL-decodes its body, parses it as JSON and refuses a fetchMoney that is absent
 * or below 1. Exceptions in either endpoint are logged and reported with RESPONSE_CODE_SYS_ERROR.
 */
package com.obbedex.housekeeping.apps.module.workersapp.fetchcash;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URLDecoder;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepapp/app/fetchcash")
@Produces({ "application/json" })
public class UserFetchCash4AppController extends AppBaseController {

	// Receives the exceptions caught by both endpoints.
	protected static final Logger logger = LoggerFactory
			.getLogger(UserFetchCash4AppController.class);

	@Inject
	IHouseWorkerService _houseWorkerService;

	@Inject
	@Named("APP.GLOBAL.CONF")
	ImmutableMap<String, String>       _conf;

	@Inject
	IUserBankInfoService _userBankService;
	
	@Inject
	IUserFetchCashLogService _userFetchCashService;
	
	@Inject
	IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;
	
	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	
	// dataJson is parsed before the worker lookup, so malformed JSON ends in the catch and yields
	// a system error even when the token is valid.
	@POST
	@Path("/getCanFetchCash")
	@Produces({ "application/json" })
	public com.obbedex.housekeeping.basicservice.common.response.MsgResponse
			getCanFetchCash(
					@Context HttpRequest request,
					@HeaderParam("Authorization") String token,
					String dataJson,
					@Context HttpResponse response) throws Exception {

		// 用户未登录
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {

			// 参数检查跟转换
			JSONObject queryObj = JSONObject.parseObject(dataJson);

			// 家政工检查
			HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
			if (workerentity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Returns a fresh FAIL with an empty message instead of the msg built above.
			return ObjMsgResponse.FAIL(
					ControllerConstant.RESPONSE_CODE_SYS_ERROR, "");
		}

		return msg;
	}

	
	// The body is URL-decoded before the worker check, so a bad escape such as "%zz" makes
	// URLDecoder throw and produces a system error before the token is looked up.
	@POST
	@Path("/request/fetchCash")
	@Produces({ "application/json" })
	public com.obbedex.housekeeping.basicservice.common.response.MsgResponse
			requestFetchCash(@Context HttpRequest request,
					@HeaderParam("Authorization") String token,
					String dataParams,
					@Context HttpResponse response) throws Exception {

		// 用户未登录
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}

		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {

			String dataString = URLDecoder.decode(dataParams,"utf-8");
			
			// 家政工检查
			HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
			if (workerEntity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}

			// 参数检查跟转换
			JSONObject queryObj = JSONObject.parseObject(dataString);
			// fetchMoney is read as a whole number; null, 0 and negatives all get code -1. For
			// example {"fetchMoney":1} passes this check and {"fetchMoney":0} does not.
			Integer fetchMoney = queryObj.getInteger("fetchMoney");
			if (fetchMoney == null || fetchMoney < 1){
				return  ObjMsgResponse.FAIL(-1L,"无法提现");
			}
			
			// A request that passes every check gets code 0, an empty message and no data.
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// The same msg object is reused, with only its code switched to the system-error
			// value.
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}

	}

}
