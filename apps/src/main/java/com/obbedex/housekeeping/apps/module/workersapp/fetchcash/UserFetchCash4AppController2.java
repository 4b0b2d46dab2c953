/*
 * Serves two JSON endpoints for a house worker's cash withdrawal records. Both resolve the worker
 * from the Authorization token and read paging from the JSON body, defaulting to page 0 and 20
 * rows. findlist returns the worker's withdrawal logs, filtered and newest first.
 * getOrderList4FetchLog first checks that a log belongs to the worker, then lists the orders
 * linked to it with each order's computed share. Any exception is logged and answered with the
 * generic system error response.
 */
package com.obbedex.housekeeping.apps.module.workersapp.fetchcash;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.module.workersapp.logic.IWorkerAppLogic;
import com.obbedex.housekeeping.apps.module.workersapp.vo.fetchCash.UserFetchCashLog4AppVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.order.HouseServiceOrderView;
import com.obbedex.housekeeping.apps.module.workersapp.vo.order.HouseWorkerOrderLinkView;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;
import java.util.Objects;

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
 * 提现记录的操作 --详细
 */
@NettyController
@Path("/homekeepapp/app/fetchcashlog")
@Produces({ MediaType.APPLICATION_JSON })
public class UserFetchCash4AppController2 extends AppBaseController {
	protected static final Logger logger = LoggerFactory.getLogger(UserFetchCash4AppController2.class);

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

	// Lists the caller's withdrawal logs as UserFetchCashLog4AppVO items. Unlike
	// getOrderList4FetchLog, it sets no total count on the response.
	@POST
	@Path("findlist")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson, @Context HttpResponse response) throws Exception {
		// A missing or empty token is rejected before any service call, with a null code.
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			// A token that matches no worker gets TOKEN_ERROR, which differs from the empty-token
			// failure above.
			HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);

			if (workerEntity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}
			// If the body is malformed or missing, the call fails here and the catch block returns
			// the system error response.
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Integer pageNum = queryObj.getInteger("pageNum");
			if (pageNum == null) {
				pageNum = 0;
			}
			Integer pageSize = queryObj.getInteger("pageSize");
			if (pageSize == null) {
				pageSize = 20;
			}

			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			Integer auditState = queryObj.getInteger("auditState"); // 审核状态
			Integer progress = queryObj.getInteger("progress"); // 提现进度

			// The query is always scoped to this worker's id and the houseworker user type. The
			// optional auditState, progress, startTime and endTime values are passed on exactly as
			// read, even when null. Both fetchTime bounds are exclusive.
			Wheres wheres = Wheres.where().equal("userId", workerEntity.getId()).equal("userType", UserTypeEnum.houseworker.getIndex()).equal("auditState", auditState).equal("progress", progress).lt("fetchTime", endTime).gt("fetchTime", startTime).orderDesc("fetchTime");
			// Paging values come from the body, with defaults of page 0 and 20 rows.
			List<UserFetchCashLogEntity> lists = _userFetchCashService.selectLogs(wheres, pageNum, pageSize);
			for (UserFetchCashLogEntity info : lists) {
				UserFetchCashLog4AppVO vo = new UserFetchCashLog4AppVO(info);
				msg.getData().add(vo);
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

	/**
	 * 根据提现记录 获取订单列表
	 */
	@POST
	@Path("getOrderList4FetchLog")
	@Produces(MediaType.APPLICATION_JSON)
	public MsgResponse getOrderList4FetchLog(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson, @Context HttpResponse response) throws Exception {
		// The token checks are the same as in findList: an empty token fails with a null code, and
		// an unknown token fails with TOKEN_ERROR.
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {

			HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);

			if (workerEntity == null) {
				return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR, "权限不够");
			}
			JSONObject queryObj = JSONObject.parseObject(dataJson);
			Integer pageNum = queryObj.getInteger("pageNum");
			if (pageNum == null) {
				pageNum = 0;
			}
			Integer pageSize = queryObj.getInteger("pageSize");
			if (pageSize == null) {
				pageSize = 20;
			}
			Long fetchCashLogId = queryObj.getLong("fetchCashLogId");
			// An id that is missing, zero or negative is rejected before any lookup.
			if (fetchCashLogId == null || fetchCashLogId < 1) {
				return ObjMsgResponse.FAIL(-1L, "参数错误");
			}

			// A log is treated as not existing unless its userId and userType match the caller.
			// This stops a worker from reading another user's record by guessing an id.
			UserFetchCashLogEntity fetchCashLog = _userFetchCashService.get(fetchCashLogId);
			if (fetchCashLog == null || !Objects.equals(fetchCashLog.getUserId(), workerEntity.getId()) || !Objects.equals(fetchCashLog.getUserType(), UserTypeEnum.houseworker.getIndex())) {
				return ObjMsgResponse.FAIL(-1L, "提现记录不存在");
			}
			HouseWorkerOrderLinkEntity param = new HouseWorkerOrderLinkEntity();
			param.setUserFetchCashId(fetchCashLogId);

			// The count covers every link row for the log, including rows the loop below skips.
			// Because of this, count can exceed the number of items returned.
			long orderCount = _houseWorkerOrderLinkService.count(param);
			msg.setCount(orderCount);

			// Link rows are fetched one page at a time, using the same paging values as the count
			// query.
			List<HouseWorkerOrderLinkEntity> lists = _houseWorkerOrderLinkService.find(param, pageNum, pageSize);
			HouseWorkerOrderLinkView vo;
			for (HouseWorkerOrderLinkEntity link : lists) {
				// Each service order is looked up by the worker's corpId together with the link's
				// order code.
				HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.getOrderByCode(workerEntity.getCorpId(), link.getOrderCode());
				// A link is returned only if all of these hold: the order exists, the order has a
				// payment, the link has a divided ratio, both the order and the link are finished,
				// and the order's financial audit has passed. Each failure is logged with the
				// order code or id, and that link is skipped.
				if (serviceOrder == null) {
					logger.error("提现记录--服务订单不存在 {}", link.getOrderCode());
					continue;
				} else if (serviceOrder.getPayment() == null) {
					logger.error("提现记录--服务订单产值为空 {}", link.getOrderCode());
					continue;
				} else if (link.getDividedRatio() == null) {
					logger.error("提现记录--家政工的订单提成比例为空 {}", link.getId());
					continue;
				} else if (serviceOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
					logger.error("提现记录--服务订单没有完成 {}", serviceOrder.getId());
					continue;
				} else if (link.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
					logger.error("提现记录--家政工订单没有完成 {}", serviceOrder.getId());
					continue;
				} else if (serviceOrder.getFinancialAuditState() != AuditStateEnum.Pass.getIndex()) {
					logger.error("提现记录--服务订单没有 完工收款  {}", serviceOrder.getId());
					continue;
				}
				HouseServiceOrderView orderVo = new HouseServiceOrderView(serviceOrder);
				long payment = serviceOrder.getActualPayment();
				// The share is actualPayment × commissionRatio × dividedRatio, with the product
				// divided by 1000000 using integer division, so any remainder is dropped. For
				// example, 10000 × 300 × 500 = 1500000000, which becomes 1500.
				long money = payment * serviceOrder.getCommissionRatio() * link.getDividedRatio() / 1000000;
				vo = new HouseWorkerOrderLinkView(link);
				vo.setMoney(money);
				vo.setOrderView(orderVo);
				msg.getData().add(vo);
			}
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR, "");
	}

}
