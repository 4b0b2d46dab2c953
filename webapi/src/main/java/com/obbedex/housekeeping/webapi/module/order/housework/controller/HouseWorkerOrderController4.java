/*
 * Serves two corp-scoped POST endpoints for house-worker orders. resetAuitState finds an order by
 * code in the caller's corp, writes a financial audit time of 0 through a clone, then cleans the
 * cache for it. getShopDispatchInfo builds one entry per worker of a shop who shares the caller's
 * corp, for one day. Each entry lists the worker's orders with the matching corp shift, distance,
 * score and pay parts, and a total. Pay amounts come from stored integers divided by 100. Both
 * endpoints begin with the same login check and turn any exception into the system-error code with
 * its message.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseWorkerDayWorkInfo;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.utils.WebBaseUtiles;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.org.shop.logic.IShopLogic;
import com.obbedex.housekeeping.webbase.module.platform.job.IMyJobInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 家政工
 */
// 标示为Netty的Controller
@NettyController
@PermissionName("服务订单管理")
@Path("/homekeepingmgr/order/workerhouse/business4")
@Produces(MediaType.APPLICATION_JSON) // 返回的类型
public class HouseWorkerOrderController4 extends ApiBaseController{
	/**
	 * Besides exceptions, this logs orders that the dispatch listing skips because the order or
	 * its shift cannot be found.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(HouseWorkerOrderController4.class);

	@Inject
	IShopLogic _shopLogic;
	@Inject
    IOrgScheduleConfigDBLogic _orgScheduleConfigLogic;
	@Inject
	IHouseWorkerUserLogic _workerUserLogic;
	/**
	 * Supplies a worker's order links inside a time window; each link carries the order code and
	 * the pay parts.
	 */
	@Inject
	IHouseWorkerOrderLinkLogic _workerOrderService;
	/**
	 * Resolves each link's order code into the full service order, which holds the book time and
	 * progress.
	 */
	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	@Inject
	IMyJobInfoDBLogic _jobInfoLogic;
	
    /**
     * 家政公司重置审核状态
     * @param request
     * @param cookie
     * 登录后授权信息
     * @param queryString
     * {
     *      "code":"",//订单号
     * }
     * @return
     */
	@POST
	@Path("resetAuitState/ServiceOrder")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.houseservice.order.reset.audit")
	@PermissionName("重置服务订单的审核状态")
	public MsgResponse resetAuitState(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
			String queryString) {
		// The reset returns no data, so a plain object response is used; success is code 0 with an
		// empty message.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			// The order lookup is scoped by corp, so callers without a corp id of at least 1 are
			// refused.
			if(platformUser.getCorpId() == null || platformUser.getCorpId() < 1) {
				msg.setCode(-1L);
				msg.setMsg("权限不够");
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String code = queryObj.getString("code");
			// isEmpty rejects both a missing code and an empty string.
			if(StringUtils.isEmpty(code)) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Scoped to the caller's corp, so a code from another corp reports that the order does
			// not exist.
			HouseServiceOrderEntity houseWorkerOrderentity = _houseWorkerOrderLogic.getByCode(platformUser.getCorpId(), code,false);
			if(houseWorkerOrderentity == null) {
				msg.setCode(-1L);
				msg.setMsg("订单不存在");
				return msg;
			}
			// The update is issued on a clone made by cloneEntityOnlyId, not on the loaded entity,
			// and only the audit time is set on it here.
			HouseServiceOrderEntity modifyEntity = (HouseServiceOrderEntity) HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderentity);
			modifyEntity.setFinancialAuditTime(0L);
			this._houseWorkerOrderLogic.update(modifyEntity);
			// Runs after the update, so cache cleaning follows the stored change.
			_globalService.cleanCache(modifyEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
	/**
	 * 获取门店人员某天的派单信息
	 * @param request
	 * @param cookie
	 * 登录后授权信息
	 * @param queryString
	 * {
	 *   "shopId": 1956274,
	 *   "dayTime":12345678 ,   //某天的时间戳
	 * }
	 * @return
	 */
	@POST
	@Path("serviceOrder/getShopDispatchInfo")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.houseservice.order.view")
	@PermissionName("服务订单查看")
	public MsgResponse getShopDispatchInfo(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie,
			String queryString) {
		// The data list holds one HouseWorkerDayWorkInfo per matching worker.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long dayTime = queryObj.getLong("dayTime");
			Long shopId = queryObj.getLong("shopId");
			// A missing or non-positive shopId, or a dayTime below 1000, is refused; for example
			// 12345678 passes.
			if(shopId == null || shopId < 1 || dayTime == null || dayTime < 1000) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			ShopInfoEntity shopInfo = _shopLogic.get(shopId);
			if(shopInfo == null) {
				msg.setCode(-1L);
				msg.setMsg("门店不存在");
				return msg;
			}
			List<OrgScheduleConfigEntity> orgScheduleList = _orgScheduleConfigLogic.getScheduleConfigListFromCache(platformUser.getCorpId(), OrgTypeEnum.corp.getIndex());
			// Every listed order needs a shift, so a missing or empty corp schedule aborts the
			// whole request.
			if(orgScheduleList == null || orgScheduleList.size() < 1) {
				msg.setCode(-1L);
				msg.setMsg("缺失公司排班设置");
				return msg;
			}
			List<HouseWorkerUserEntity > shopUserList = _workerUserLogic.getHouswWorkerByOrg(shopInfo.getId(), OrgTypeEnum.shop.getIndex());
			List<HouseWorkerUserEntity > userList = Lists.newArrayList();
			if(shopUserList != null) {
				for(HouseWorkerUserEntity shopUser : shopUserList) {
					// Only non-null workers whose corp id equals the caller's are kept;
					// Objects.equals compares the two ids even when either is null.
					if(shopUser != null && Objects.equals(shopUser.getCorpId(), platformUser.getCorpId())) {
						userList.add(shopUser);
					}
				}
			}
			// The request fails if the shop has no workers left after the corp filter.
			if(userList.size() < 1) {
				msg.setMsg("没有门店人员");
				msg.setCode(-1L);
				return msg;
			}
			// One window covers the whole day that contains dayTime and is used for every worker's
			// order query.
			Long startTime = TimeUtils.getBeginOfDay(dayTime);
			Long endTime = TimeUtils.getTodayEnd(dayTime);

			for(HouseWorkerUserEntity  user : userList) {
				// The entry is added before it is filled, so a worker with no orders still
				// appears, without an order list or total.
				HouseWorkerDayWorkInfo  workVO = new HouseWorkerDayWorkInfo();
				msg.getData().add(workVO);
				workVO.setShopName(shopInfo.getName());
				// Job info is looked up per worker by the worker's corp, job name and skills
				// level.
				MyJobInfoEntity jobInfo = _jobInfoLogic.getMyJob(user.getCorpId(), OrgTypeEnum.corp.getIndex(),user.getJobName(), user.getSkillsLevel(),true);
				workVO.copyWorker(user, jobInfo);
				List<HouseWorkerOrderLinkEntity> workerOrderList = _workerOrderService.getWorkOrderList(user, startTime, endTime);
				// Workers with no links skip the rest, so setOrderList and setTotalMoney are never
				// called for them.
				if(workerOrderList == null || workerOrderList.size() < 1) {
					continue;
				}
				// Running total across only those links whose order and shift both resolve.
				Double totalMoney = 0D;
				List<JSONObject> orderList = Lists.newArrayList();
				workVO.setOrderList(orderList);
				for(HouseWorkerOrderLinkEntity orderLink : workerOrderList) {
					// A link whose order cannot be found is logged and skipped, and it adds
					// nothing to the total.
					HouseServiceOrderEntity serviceOrderEntity = _houseServiceOrderLogic.getByCode(orderLink.getCorpId(), orderLink.getOrderCode(), true);
					if(serviceOrderEntity == null) {
						logger.error("家政工订单:{} 服务订单{} 找不到", orderLink.getId(), orderLink.getOrderCode());
						continue;
					}
					// The shift is chosen from the order's book time; if no shift matches, the
					// order is logged and left out.
					OrgScheduleConfigEntity shceduleInfo = HomeKeepingUtils.getScheduleConfig(serviceOrderEntity.getBookTime(), orgScheduleList);
					if(shceduleInfo == null) {
						logger.error("家政工订单:{},服务订单号:{} 时间:{} 没有班次信息", orderLink.getId(), orderLink.getOrderCode(),TimeUtils.formatYMDHMSTime(serviceOrderEntity.getBookTime()));
						continue; 
					}
					JSONObject orderObj = new JSONObject();
					orderObj.put("scheduleId", shceduleInfo.getId());
					orderObj.put("scheduleStartTime", shceduleInfo.getStartTime());
					orderObj.put("scheduleEndTime", shceduleInfo.getEndTime());
					orderObj.put("orderProgress", serviceOrderEntity.getOrderProgress());
					// Defaults to 0 when the link has no distance; multiplying by 1D turns the
					// stored number into a double.
					Double serviceDistance = 0D;
					if(orderLink.getServiceCustomerDistance() != null) {
						serviceDistance = 1D * orderLink.getServiceCustomerDistance();
					}
					orderObj.put("serviceDistance", serviceDistance);
					Integer commentScore = orderLink.getCommentScore();
					orderObj.put("commentScore",commentScore);
					//单笔的
					Double money = WebBaseUtiles.computeOrderMoney(serviceOrderEntity, orderLink, user.getCategory()) * 1D / 100;
					// The computed order money is divided by 100 before output, for example 2550
					// becomes 25.5.
					orderObj.put("orderMoney",money);
					//技能费
					Double skillMoney = orderLink.getSkillsMoney() == null ? 0 : 1D * orderLink.getSkillsMoney() / 100;
					// A null skill fee counts as 0; for example 300 becomes 3.0.
					orderObj.put("skillMoney",skillMoney);
					// 评分费 靠评分
					Double commmentMoney = orderLink.getCommentMoney() == null ? 0 : 1D * orderLink.getCommentMoney() / 100;
					// A null comment fee counts as 0, otherwise it is divided by 100 like the
					// other parts.
					orderObj.put("commmentMoney",commmentMoney);
					//距离费
					Double distanceMoney = orderLink.getDistanceMoney() == null ? 0 : 1D * orderLink.getDistanceMoney() / 100;
					// A null distance fee counts as 0, otherwise it is divided by 100.
					orderObj.put("distanceMoney",distanceMoney);
					// Sums the four parts after scaling, for example 25.5 + 3.0 + 1.0 + 2.0 adds
					// 31.5.
					totalMoney += money + skillMoney + commmentMoney +distanceMoney;
					orderList.add(orderObj);
				}
				// Set for every worker with at least one link, and it stays 0.0 when all of that
				// worker's links were skipped.
				workVO.setTotalMoney(totalMoney);
			}
		} catch (Exception e) {
			// Entries already added to the data list stay in the response alongside the error
			// code.
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}

}
