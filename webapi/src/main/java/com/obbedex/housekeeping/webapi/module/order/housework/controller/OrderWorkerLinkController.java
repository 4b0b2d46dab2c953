/*
 * Exposes the POST endpoints for managing the housekeepers assigned to a service order: listing
 * links, adding a housekeeper with a commission split, removing one, starting and finishing work,
 * and two statistics queries. Each endpoint resolves the caller from the Authorization header,
 * parses the JSON request body, validates it and returns a response whose code stays 0 on success
 * and is negative on any rejection. Any exception is logged and turned into the system-error code,
 * with the exception message as the text. Links are read and written through the injected link
 * logic, service orders through the order logic inherited from ServiceOrderBaseController, and
 * every write is followed by a cache clean of the touched entity. Work on a link moves it to
 * working and then finished, and when the link's chief flag is 1 that change is copied onto the
 * parent service order.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.DataFromTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.HouseWorkStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.bean.OrderEventBean;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.order.housework.view.AddHouseWorkerOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseWorkerBookVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.order.common.IOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.housekeeping.webbase.module.user.times.logic.IUserAttendanceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("家政工订单管理")
@Path("/homekeepingmgr/order/workerhouse/worker")
@Produces({ "application/json" })
public class OrderWorkerLinkController extends ServiceOrderBaseController {
	// Shared by all endpoints to log the caught exception's message and stack trace before it is
	// returned as a system error.
	protected static final Logger logger = LoggerFactory.getLogger(OrderWorkerLinkController.class);
	// Reads and writes the housekeeper-to-order link records: per-order lookup, lookup by id or by
	// mobile, save, update, delete and schedule statistics.
	@Inject
	private IHouseWorkerOrderLinkLogic _orderHouseWorkerLinkLogic;
	
	// Resolves housekeeper accounts, by mobile when adding a worker and by id when the schedule
	// query has no mobile.
	@Inject
	private IHouseWorkerUserLogic _houseWorkerLogic;
	
	// Asked whether the housekeeper is free at the order's booked time before a new link is
	// created.
	@Inject
	IUserAttendanceInfoDBLogic _userAttendanceLogic;
	
	// Used only when a chief finishes work, to send the comment request message for the whole
	// service order.
	@Inject
	IOrderLogic _orderLogic;
	/**
	 * 查询订单列表
	 */

	@POST
	@Path("findlist")
	@Produces({ "application/json" })
	@RequiresPermissions("org.order.worker.link.view")
	@PermissionName(value = "家政工订单-查询")
	public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		// The list starts empty with code 0, so a successful query with no matches returns code 0
		// and no data.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		// Exceptions such as a malformed or missing body are caught below and reported as a system
		// error instead of propagating.
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			// orgId and orgType are only checked for presence here; the whole raw body is passed
			// on to findWorkOrderList, which does the actual filtering.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			if (orgId == null || orgType == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			List<OrderHouseWorkerLinkVO> voList = Lists.newArrayList();
			// findWorkOrderList fills voList and receives msg as well, so it may set its own code
			// or text; the loop below then appends every collected view to the response data.
			findWorkOrderList(platformUser, queryString, voList, msg);
			for (OrderHouseWorkerLinkVO vo :voList) {
				msg.getData().add(vo);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
 

	/**
	 * 添加订单的家政工
	 */
	@POST
	@Path("add/houseworker")
	@Produces({ "application/json" })
	@RequiresPermissions("org.order.worker.link.edit")
	@PermissionName(value = "家政工订单编辑")
	public MsgResponse addHouseworker(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		// The single object response carries the newly created link as its data when the add
		// succeeds.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// The caller's corporation scopes the order lookup below, so an order code from
			// another corporation is reported as not found.
			CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
			if (corp == null) {
				msg.setCode(-1L);
				msg.setMsg("您的账号出差，请联系管理员");
				return msg;
			}
			AddHouseWorkerOrderVO bean = JSONObject.parseObject(queryString, AddHouseWorkerOrderVO.class);
			if (StringUtils.isEmpty(bean.getOrderCode()) || StringUtils.isEmpty(bean.getHouseWorkerMobile())) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Ratios are percentages; the added worker must get between 1 and 100, while the other
			// workers below may be given 0.
			if (bean.getDividedRatio() == null || bean.getDividedRatio() < 1 || bean.getDividedRatio() > 100) {
				msg.setCode(-1L);
				msg.setMsg("请输入提成比例");
				return msg;
			}
			// At least one other worker entry is required, so the list is mandatory even when it
			// will be matched against the existing links.
			if (bean.getOthersWorkerList() == null || bean.getOthersWorkerList().size() < 1) {
				msg.setCode(-1L);
				msg.setMsg("请重新分配比例");
				return msg;
			}
			// Maps existing link id to its new ratio in hundredths of a percent; for example 33.33
			// becomes 3333. A repeated id keeps the last value, and ids that match no link of this
			// order are ignored later.
			Map<Long, Integer> otherWorkerDevideRatioMap = Maps.newHashMap();
			for (OrderHouseWorkerLinkVO linkVO : bean.getOthersWorkerList()) {
				if (linkVO.getId() == null || linkVO.getId() < 1) {
					msg.setCode(-2L);
					msg.setMsg("参数错误");
					return msg;
				}
				if (linkVO.getDividedRatio() == null || linkVO.getDividedRatio() < 0
						|| linkVO.getDividedRatio() > 100) {
					msg.setCode(-3L);
					msg.setMsg("参数错误");
					return msg;
				}
				otherWorkerDevideRatioMap.put(linkVO.getId(),
						(int) Math.round(linkVO.getDividedRatio() * 100));
			}

			// The final false argument is passed through to getByCode unchanged, and the lookup is
			// restricted to the caller's corporation id.
			HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(),bean.getOrderCode(), false);
			if (houseWorkerOrderEntity == null) {
				msg.setCode(-10L);
				msg.setMsg("没有该服务订单");
				return msg;
			}
			// A missing book time or one below 100 is treated as not yet scheduled, and the
			// attendance check further down needs this time.
			if (houseWorkerOrderEntity.getBookTime() == null || houseWorkerOrderEntity.getBookTime() < 100) {
				msg.setCode(-10L);
				msg.setMsg("该服务订单还未预约，请先派单");
				return msg;
			}
			// Only none, finished, cancel, refuse and discarded block the add; any other progress
			// value falls through to the worker lookup.
			if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.none.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单还未预约，请先派单");
				return msg;
			} else if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经完成");
				return msg;
			}  else if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经被取消");
				return msg;
			}  else if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.refuse.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经被拒绝");
				return msg;
			} else if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.discarded.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经被废弃");
				return msg;
			} 
			
			// The housekeeper is looked up by mobile, and the stored name, id and mobile from this
			// account are what the new link records.
			HouseWorkerUserEntity houseWorkerUser = _houseWorkerLogic.getHouswWorkerByMobile(bean.getHouseWorkerMobile());
			if (houseWorkerUser == null) {
				msg.setCode(-30L);
				msg.setMsg("没有该家政工");
				return msg;
			}
			//查询已经有的人员和比例
			List<HouseWorkerOrderLinkEntity> houswWorkerLinkList = _orderHouseWorkerLinkLogic
					.getLinksByOrder(houseWorkerOrderEntity.getCorpId(), houseWorkerOrderEntity.getCode());
			// Sum of all ratios in hundredths of a percent, accumulated from the resubmitted
			// ratios of existing links rather than their stored values.
			Integer totalDividedRatio = 0;
			if (houswWorkerLinkList != null && houswWorkerLinkList.size() > 0) {
				for (HouseWorkerOrderLinkEntity orderlink : houswWorkerLinkList) {
					Integer devideRatte = otherWorkerDevideRatioMap.get(orderlink.getId());
					// Every existing link must be given a new ratio, so the split is always
					// resubmitted for the whole team.
					if (devideRatte == null) {
						msg.setCode(-30L);
						msg.setMsg("请重新分配所有人的比例");
						return msg;
					}
					// The same mobile may not be linked twice to one order; this is checked per
					// existing link while the ratios are summed.
					if (orderlink.getHouseWorkerMobile().equals(bean.getHouseWorkerMobile())) {
						msg.setCode(-30L);
						msg.setMsg("该家政工已经接单,请选择其他家政工");
						return msg;
					}
					totalDividedRatio = totalDividedRatio + devideRatte;
				}
			}
			// For example, existing links resubmitted at 40 and 30 give 4000 + 3000, and a new
			// worker at 30 adds 3000 for a total of 10000, which passes; a new worker at 31 gives
			// 10100 and is rejected.
			Integer addWorkerDevidedRatio = (int) Math.round(bean.getDividedRatio() * 100);
			totalDividedRatio = totalDividedRatio + addWorkerDevidedRatio;
			if (totalDividedRatio > 10000) {
				msg.setCode(-31L);
				msg.setMsg("所有人的比例不能超过100%");
				return msg;
			}
			//检查家政工是否空闲有档期
			MsgResponse canWorkerMsg = _userAttendanceLogic.canUserWorker(houseWorkerUser.getId(), UserTypeEnum.houseworker.getIndex(), houseWorkerOrderEntity.getBookTime());
			if (canWorkerMsg.getCode() < 0) {
				return canWorkerMsg;
			}
	
			// Runs only after every check has passed, so a rejected request leaves the existing
			// ratios untouched.
			for (HouseWorkerOrderLinkEntity orderlink : houswWorkerLinkList) {
				Integer devideRatte = otherWorkerDevideRatioMap.get(orderlink.getId());
				orderlink.setDividedRatio(devideRatte);
				_orderHouseWorkerLinkLogic.update(orderlink);
				_globalService.cleanCache(orderlink);
				logger.info("old link: {}", JSONUtil.obj2Json(orderlink));
			}
			
			// The new link starts as a non-chief in wait_sure progress with workState none,
			// deleteTime 0 and commentScore -1, created from this system.
			HouseWorkerOrderLinkEntity addLink = new HouseWorkerOrderLinkEntity();
			addLink.setOrderId(houseWorkerOrderEntity.getId());
			addLink.setOrderCode(houseWorkerOrderEntity.getCode());
			addLink.setOrgId(houseWorkerOrderEntity.getOrgId());
			addLink.setOrgType(houseWorkerOrderEntity.getOrgType());
			addLink.setCorpId(houseWorkerOrderEntity.getCorpId());
			addLink.setDeleteTime(0L);
			addLink.setCommentScore(-1);
			addLink.setHouseWorkerId(houseWorkerUser.getId());
			addLink.setHouseWorkerMobile(houseWorkerUser.getMobile());
			addLink.setHouseWorkerName(houseWorkerUser.getUserName());
			addLink.setDividedRatio(addWorkerDevidedRatio);// 百分比保留2位小数
			addLink.setChief(0);
			addLink.setWorkState(HouseWorkStateEnum.none.getIndex());
			addLink.setCreateTime(System.currentTimeMillis());
			// A note given in the request is cut to 127 characters; without one the order's own
			// note is copied onto the link.
			if(StringUtils.isNotEmpty(bean.getDesc1())) {
				addLink.setDesc1(HomeKeepingUtils.trimString(bean.getDesc1(), 127));
			} else {
				addLink.setDesc1(houseWorkerOrderEntity.getDesc1());
			}
			addLink.setOrderProgress(Order4ProgressEnum.wait_sure.getIndex());
			addLink.setDataFromType(DataFromTypeEnum.localSys.getIndex());
			// The entity returned by save is kept, and it is the one wrapped into the response
			// view.
			addLink = _orderHouseWorkerLinkLogic.save(addLink);

			msg.setData(new OrderHouseWorkerLinkVO(addLink));
			_globalService.cleanCache(addLink);
			_globalService.cleanCache(houseWorkerOrderEntity);
			// Links are re-read after the save so that the order's worker count includes the new
			// housekeeper.
			List<HouseWorkerOrderLinkEntity> houswWorkerLinkList2 = _orderHouseWorkerLinkLogic.getLinksByOrder(houseWorkerOrderEntity.getCorpId(), houseWorkerOrderEntity.getCode());
			if (houswWorkerLinkList2 != null) {
				// Only the worker count is set, on a cloneEntityOnlyId copy of the order, before
				// it is passed to update.
				HouseServiceOrderEntity cloneOrder = HomeKeepingUtils.cloneEntityOnlyId(houseWorkerOrderEntity);
				cloneOrder.setWorkersCount(houswWorkerLinkList2.size());
				_houseWorkerOrderLogic.update(cloneOrder);
			}
			

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
	/**
	 * 取消分配家政工
	 */
	@POST
	@Path("cancel/houseworker")
	@Produces({ "application/json" })
	@RequiresPermissions("org.order.worker.link.cancel")
	@PermissionName(value = "取消家政工订单")
	public MsgResponse cancelHouseworker(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		// On success the response data stays empty and the code stays 0.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
			if (corp == null) {
				msg.setCode(-1L);
				msg.setMsg("您的账号出差，请联系管理员");
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String code = queryObj.getString("code");
			String houseWorkerMobile = queryObj.getString("houseWorkerMobile");
			// The link to remove is identified by the order code together with the housekeeper's
			// mobile, not by link id.
			if (StringUtils.isEmpty(code) || StringUtils.isEmpty(houseWorkerMobile)) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			HouseServiceOrderEntity houseWorkerOrderEntity = _houseWorkerOrderLogic.getByCode(corp.getId(),code, false);
			if (houseWorkerOrderEntity == null) {
				msg.setCode(-10L);
				msg.setMsg("没有该服务订单");
				return msg;
			}
			// Unlike adding a worker, an order still in the none state is not rejected here.
			if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经完成");
				return msg;
			} else if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.cancel.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经被取消");
				return msg;
			} else if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.refuse.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经被拒绝");
				return msg;
			} else if (houseWorkerOrderEntity.getOrderProgress() == Order4ProgressEnum.discarded.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("该服务订单已经被废弃");
				return msg;
			}
			
			// Looked up within the caller's corporation, so a code and mobile from another
			// corporation give the not found response.
			HouseWorkerOrderLinkEntity houseWorkerOrder = _orderHouseWorkerLinkLogic.getHouseWorkerOrder(corp.getId(),code,houseWorkerMobile);
			if (houseWorkerOrder == null) {
				msg.setCode(-20L);
				msg.setMsg("家政工订单不存在");
				return msg;
			}
			// Only links that have not started work can be removed; working and finished links are
			// refused with separate messages.
			if (houseWorkerOrder.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("家政工已经上工");
				return msg;
			} else if (houseWorkerOrder.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("家政工已经完成");
				return msg;
			}
			// The chief link, whose chief flag is 1, can never be removed through this endpoint.
			if (houseWorkerOrder.getChief() != null && houseWorkerOrder.getChief().intValue() == 1) {
				msg.setCode(-20L);
				msg.setMsg("不能取消负责人订单");
				return msg;
			}
			
			// The link's cache is cleaned before deleting it and the parent order's cache
			// afterwards.
			_globalService.cleanCache(houseWorkerOrder);
			_orderHouseWorkerLinkLogic.delete(houseWorkerOrder);
			_globalService.cleanCache(houseWorkerOrderEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
	


	/**
	 * 家政工上工
	 */

	@POST
	@Path("workerOrder/start")
	@Produces({ "application/json" })
	@RequiresPermissions("org.order.worker.link.start")
	@PermissionName(value = "家政工订单-上工")
	public MsgResponse startHouseOrderLink(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		// The link is addressed by its numeric id here, unlike the cancel endpoint, which uses
		// order code and mobile.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			// The client address is recorded in the operation log written at the end.
			String userIp = IpAddressUtil.getIpAddr(request);
			CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
			if (corp == null) {
				msg.setCode(-1L);
				msg.setMsg("您的账号出差，请联系管理员");
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long houseWorkerOrderId = queryObj.getLong("houseWorkerOrderId");
			if (houseWorkerOrderId == null || houseWorkerOrderId < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			HouseWorkerOrderLinkEntity houseWorkerOrder = _orderHouseWorkerLinkLogic.get(houseWorkerOrderId);
			// The link must belong to the caller's corporation; a link from another corporation
			// gets the same not found answer as a missing one.
			if (houseWorkerOrder == null || !Objects.equals(corp.getId(), houseWorkerOrder.getCorpId())) {
				msg.setCode(-20L);
				msg.setMsg("家政工订单不存在");
				return msg;
			}
			// Start is allowed only from sured; working gets its own message and every other state
			// gets the not awaiting service message.
			if (houseWorkerOrder.getOrderProgress() == Order4ProgressEnum.working.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("家政工已经上工");
				return msg;
			} else if (houseWorkerOrder.getOrderProgress() != Order4ProgressEnum.sured.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("订单不是待服务状态");
				return msg;
			}
			
			// The start time is taken from the server clock, with position fields set to 0 and an
			// empty address since none is sent.
			houseWorkerOrder.setStartWorkTime(System.currentTimeMillis());
			houseWorkerOrder.setStartWorkLng(0L);
			houseWorkerOrder.setStartWorkLat(0L);
			houseWorkerOrder.setStartWorkAddress("");
			houseWorkerOrder.setOrderProgress(Order4ProgressEnum.working.getIndex());
			_orderHouseWorkerLinkLogic.update(houseWorkerOrder);
			
			HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.get(houseWorkerOrder.getOrderId());
			if (serviceOrder != null) {
				// Only the chief's start moves the whole service order to working and clears its
				// book time; other workers change only their own link.
				if (houseWorkerOrder.getChief() != null && houseWorkerOrder.getChief() == 1) {
					serviceOrder.setOrderProgress(Order4ProgressEnum.working.getIndex());
					serviceOrder.setBookTime(null);
					_houseWorkerOrderLogic.update(serviceOrder);
					_globalService.cleanCache(serviceOrder);
				} 
			} 
			_globalService.cleanCache(houseWorkerOrder);
			// The log entry records the service order code and the housekeeper's name and mobile.
			this._dologLogic.addDoLog(loginUser, userIp, LogReasons.ServiceOrderLog.startWork,
				new Object[] { serviceOrder.getCode(), houseWorkerOrder.getHouseWorkerName(), houseWorkerOrder.getHouseWorkerMobile()});
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
	

	/**
	 * 家政工下工
	 */

	@POST
	@Path("workerOrder/finish")
	@Produces({ "application/json" })
	@RequiresPermissions("org.order.worker.link.finish")
	@PermissionName(value = "家政工订单-下工")
	public MsgResponse FinishHouseOrderLink(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		// Finishing mirrors starting: the link is addressed by id and must belong to the caller's
		// corporation.
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);
			CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(loginUser);
			if (corp == null) {
				msg.setCode(-1L);
				msg.setMsg("您的账号出差，请联系管理员");
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long houseWorkerOrderId = queryObj.getLong("houseWorkerOrderId");
			if (houseWorkerOrderId == null || houseWorkerOrderId < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			HouseWorkerOrderLinkEntity orderLink = _orderHouseWorkerLinkLogic.get(houseWorkerOrderId);
			if (orderLink == null || !Objects.equals(corp.getId(), orderLink.getCorpId())) {
				msg.setCode(-20L);
				msg.setMsg("家政工订单不存在");
				return msg;
			}
			// Finish is accepted only from working; an already finished link and any other state
			// get separate messages.
			if (orderLink.getOrderProgress() == Order4ProgressEnum.finished.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("家政工已经完成");
				return msg;
			} else if (orderLink.getOrderProgress() != Order4ProgressEnum.working.getIndex()) {
				msg.setCode(-20L);
				msg.setMsg("家政工没在服务中，无法完成");
				return msg;
			}
			
			// The parent order is loaded before the link is updated, and it is used below for the
			// chief case, the service time computation and the log entry.
			HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.get(orderLink.getOrderId());
			orderLink.setCompleteWorkTime(System.currentTimeMillis());
			orderLink.setOrderProgress(Order4ProgressEnum.finished.getIndex());
			orderLink.setCompleteWorkAddress("");
			orderLink.setCompleteWorkLat(0L);
			orderLink.setCompleteWorkLng(0L);
			// The link is written and its cache cleaned before the order-level steps run, so the
			// order-level work sees the link as finished.
			_orderHouseWorkerLinkLogic.update(orderLink);
			_globalService.cleanCache(orderLink);
			
			// 负责人下工时整单完成，否则只针对该家政工订单发出事件
			if (serviceOrder != null && orderLink.getChief() != null && orderLink.getChief() == 1) {
				// Only the progress field is set, on a cloneEntityOnlyId copy of the loaded order,
				// before it is passed to update.
				HouseServiceOrderEntity updateOrder = HomeKeepingUtils.cloneEntityOnlyId(serviceOrder);
				updateOrder.setOrderProgress(Order4ProgressEnum.finished.getIndex());
				_houseWorkerOrderLogic.update(updateOrder);
				_globalService.cleanCache(updateOrder);

				_orderLogic.sendCommentWechatMsg(serviceOrder);
				// The event carries the service order id with the service order type, while the
				// non-chief branch fires the same event with the link id and the houseworker type.
				_appService.fire(4097, true,
						new OrderEventBean(serviceOrder.getId(), OrderTypeEnum.service.getIndex()));
			} else {
				_appService.fire(4097, true,
						new OrderEventBean(orderLink.getId(), OrderTypeEnum.houseworker.getIndex()));
			}
			// Runs for chief and non-chief finishes alike.
			_houseWorkerOrderLogic.computeTotalServiceTime(serviceOrder);
			this._dologLogic.addDoLog(loginUser, userIp, LogReasons.ServiceOrderLog.finishWork,
					new Object[] { serviceOrder.getCode(), orderLink.getHouseWorkerName(), orderLink.getHouseWorkerMobile()});
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}

	@POST
	@Path("stats4org")
	@Produces({ "application/json" })
	@RequiresPermissions("org.order.worker.link.view")
	@PermissionName(value = "家政工订单-查询")
	public MsgResponse stats4Org(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		// Returns one row per statistics entry, each wrapped in a service order view.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try {

			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			// All four parameters are required, and the time range is passed to stats4Org as
			// received, without any check on its order.
			if (startTime == null || endTime == null || orgId == null || orgType == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// 只能统计本公司的机构
			CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(orgType, orgId, true));
			// The organisation is loaded by type and id, and its corporation must equal the
			// caller's corporation id.
			if (orgCorp == null || !Objects.equals(orgCorp.getId(), platformUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("没有权限");
				return msg;
			}
			List<HouseServiceOrderEntity> mlist = _houseWorkerOrderLogic.stats4Org(orgId, orgType, startTime, endTime);
			// 统计结果按序号从1000开始编号
			long index = 1000;
			for (HouseServiceOrderEntity link : mlist) {
				link.setId(index++);
				msg.getData().add(new HouseServiceOrderVO(link));

			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}

	/**
	 * 档期
	 */
	@POST
	@Path("stats4HouswWorker")
	@Produces({ "application/json" })
	@RequiresPermissions("org.order.worker.link.view")
	@PermissionName(value = "家政工订单-查询")
	public MsgResponse stats4HouswWorker(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		// Returns the booking schedule of housekeepers in the caller's corporation as a flat list
		// of book views.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {

			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Long houseWorkerId = queryObj.getLong("houseWorkerId");
			String houseWorkerMobile = queryObj.getString("houseWorkerMobile");
			// A mobile in the request wins; only when it is empty is the housekeeper id used to
			// look up a mobile, and if neither yields one the empty or null mobile is passed on as
			// given.
			if(StringUtils.isEmpty(houseWorkerMobile)) {
				HouseWorkerUserEntity workerUserEntity = null;
				if(houseWorkerId != null) {
					workerUserEntity = _houseWorkerLogic.get(houseWorkerId);
				}
				if(workerUserEntity!=null) {
					houseWorkerMobile=workerUserEntity.getMobile();
				}
			}
			
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			if (startTime == null || endTime == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// Results are always scoped to the caller's corporation id; the two-level map keyed by
			// a string and then a number is flattened by HouseWorkerBookVO.toBookList.
			Map<String,Map<Long, List<HouseWorkerOrderLinkEntity>>> houswWorkerMap = this._orderHouseWorkerLinkLogic.stats4HouswWorker(platformUser.getCorpId(),houseWorkerMobile, startTime, endTime);
			List<HouseWorkerBookVO> lists = HouseWorkerBookVO.toBookList(houswWorkerMap);
			for (HouseWorkerBookVO link : lists) {
				msg.getData().add(link);

			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
	
}
