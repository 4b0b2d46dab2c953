/*
 * Serves the worker app's withdrawal endpoints: reporting how much the house worker behind the
 * Authorization token can withdraw, and submitting a withdrawal to a chosen card. Both resolve the
 * token to a worker first and hand the money logic to the worker app logic. The request path
 * checks its parameters, then, under a lock keyed by the worker id, refuses when a withdrawal log
 * with the none progress already exists, and otherwise passes the worker, card number, amount and
 * response object to the logic, returning that same response.
 */
package com.obbedex.housekeeping.apps.module.workersapp.fetchcash;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.workersapp.logic.IWorkerAppLogic;
import com.obbedex.housekeeping.basicservice.common.enums.FetchCash4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.annotation.NettyController;

import java.net.URLDecoder;
import java.util.List;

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

/**
 * 
 * @描述: APP 获取可以提现的金额
 */
@NettyController
@Path("/homekeepapp/app/fetchcash")
@Produces(MediaType.APPLICATION_JSON)
public class UserFetchCash4AppController extends AppBaseController{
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
	@Inject
	IWorkerAppLogic _workerAppLogic;
	
	/**
	 * 
	 * @描述: 获取可提现的金额。
	 *
	 * @param request
	 * @param token
	 * @param dataJson
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@POST
	@Path("getCanFetchCash")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getCanFetchCash(@Context HttpRequest request, 
										@HeaderParam("Authorization") String token, 
										String dataJson, @Context HttpResponse response) throws Exception{
		if(StringUtils.isEmpty(token)){
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
			if(workerEntity == null){
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}
			// The logic receives an empty list to fill with the orders it counts and returns the
			// total as a long; a null third argument is passed.
			List<HouseWorkerOrderLinkEntity> canFetchOrderList = Lists.newArrayList();
			long canFetchMoney = _workerAppLogic.getFetchOrderList(canFetchOrderList, workerEntity, null);
			JSONObject dataObj = new JSONObject();
			// The total is divided by 100 and sent as a decimal; e.g. 12345 becomes 123.45.
			dataObj.put("canFetchMoney", canFetchMoney * 1d / 100d);
			msg.setData(dataObj);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any exception is logged and replaced by a new failure carrying the system-error
			// code.
			return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR, "");
		}
		return msg;
	}
	
	/**
	 * 
	 * @描述: 申请提现
	 *
	 * @param request
	 * @param token
	 * @param dataParams
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@POST
	@Path("request/fetchCash")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse requestFetchCash(@Context HttpRequest request, @HeaderParam("Authorization") String token, 
										String dataParams, @Context HttpResponse response) throws Exception{
		
		if(StringUtils.isEmpty(token)){
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			// The body is URL-decoded before the token is resolved, so a malformed encoding ends
			// in the system-error branch even with a valid token.
			String dataString = URLDecoder.decode(dataParams, "utf-8");
			// 验证用户
			HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
			if(workerEntity == null){
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}
			
			// 验证参数
			JSONObject queryObj = JSONObject.parseObject(dataString);
			String cardNo = queryObj.getString("cardNo");
			// cardNo only has to be non-empty here; which card it refers to is left to the logic
			// call.
			if(StringUtils.isEmpty(cardNo)) {
				return ObjMsgResponse.FAIL(-1L, "请选择提现的银行");
			}
			Integer fetchMoney = queryObj.getInteger("fetchMoney");
			// fetchMoney must be a whole number of at least 1; a missing value, 0 or a negative
			// number all return code -1.
			if(fetchMoney == null || fetchMoney.intValue() < 1) {
				return ObjMsgResponse.FAIL(-1L, "请输入提现金额");
			}
			
			// 验证这个保姆是否有没发放的钱
            synchronized (this._globalService.getLockObj("fetchCash_" + workerEntity.getId())) {
                // 查询信息
                UserFetchCashLogEntity param = new UserFetchCashLogEntity();
                param.setUserId(workerEntity.getId());
                param.setUserType(UserTypeEnum.houseworker.getIndex());
                param.setProgress(FetchCash4ProgressEnum.none.getIndex());
                // Reads at most 3 logs with the none progress; any one of them is enough to
                // refuse, so a single pending withdrawal blocks further requests from this
                // endpoint.
                List<UserFetchCashLogEntity> logList = this._userFetchCashService.find(param, 0, 3);
                if (logList != null && logList.size() > 0) {
                    return ObjMsgResponse.FAIL(-1L, "当前还有没有处理的提现");
                }

                // msg is passed in and is also what this method returns, so its code and data
                // after this call form the reply; a false result is only logged here.
                boolean isok = _workerAppLogic.requestFetchCash(workerEntity, cardNo, fetchMoney, msg);
                if (!isok) {
                    logger.error("{}-{}-{}提现失败", workerEntity.getId(), workerEntity.getMobile(), workerEntity.getUserName());
                }
            }
           
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// A failure returns the same msg with the system-error code, keeping whatever the
			// logic call had already put on it.
			msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
		return msg;
	}

}
