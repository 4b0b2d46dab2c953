/*
 * Serves four POST endpoints over withdrawal log records. Each one resolves the caller from the
 * Authorization token and only acts on records whose corpId equals the caller's. One endpoint
 * lists logs with filters and paging and attaches user views, and another pages the order links of
 * one log and computes each link's amount. Audit and progress updates share a per-record lock,
 * read the record again inside it, and require an audit to pass before progress may change.
 * Rejected or failed results reset the links of that log.
 */
package com.obbedex.housekeeping.webapi.module.user.fetchcash.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.FetchCash4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderBaseVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.user.fetchcash.vo.UserFetchCashLogVO;
import com.obbedex.housekeeping.webapi.module.user.logic.UserUtils;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.common.utils.WebBaseUtiles;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.fetchcash.logic.IUserFetchCashLogDBLogic;
import com.obbedex.housekeeping.webbase.module.user.houseworker.logic.IHouseWorkerUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Objects;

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

@Path("/homekeepingmgr/user/fetchcashlog")
@Produces({ "application/json" })
@NettyController
@PermissionName(value = "用户提现管理")
public class UserFetchCashLogController extends ApiBaseController {
	protected final static Logger logger = LoggerFactory.getLogger(UserFetchCashLogController.class);

	// Reads, counts and updates UserFetchCashLogEntity rows for all four endpoints.
	@Inject
	IUserFetchCashLogDBLogic _userFetchCashLogLogic;
	// Order-link logic: its DAO pages the links that belong to a log, and it resets those links
	// and clears their cache when a log is rejected or fails.
	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;
	// Looks up the house worker of each link, whose category feeds the money calculation.
	@Inject
	IHouseWorkerUserLogic _houseWorkerLogic;

	// Lists logs of the caller's corp, newest fetchTime first with id as a tie-breaker so equal
	// times keep a stable order. Each row gets a view of its requesting user and of its auditor.
	@Path("getlist")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value="user.fetchCahsLog.view")
	@PermissionName(value="用户提现记录-查看")
	public MsgResponse getlist(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer pageNum = queryObj.getInteger("pageNum");
			// pageSize falls back to AppConstant.PAGE_MAX_SIZE when it is absent, but pageNum has
			// no default and is passed on as read.
			Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

			Long userId = queryObj.getLong("userId");
			Integer userType = queryObj.getInteger("userType");
			Integer progress = queryObj.getInteger("progress");
			Integer auditState = queryObj.getInteger("auditState");
			String bankCardNo = queryObj.getString("bankCardNo");
			Long auditUser = queryObj.getLong("auditUser");
			Long minFetchTime = queryObj.getLong("minFetchTime");
			Long maxFetchTime = queryObj.getLong("maxFetchTime");
			Long minAuditTime = queryObj.getLong("minAuditTime");
			Long maxAuditTime = queryObj.getLong("maxAuditTime");

			// corpId always comes from the logged-in user, never from the query. The time bounds
			// use gt and lt, so a log whose fetchTime equals minFetchTime or maxFetchTime is
			// outside the range.
			Wheres wheres = Wheres.where().equal("userId", userId).equal("userType", userType).equal("corpId", loginUser.getCorpId())
					.equal("progress", progress).equal("auditState", auditState).equal("bankCardNo", bankCardNo).equal("auditUser", auditUser)
					.gt("fetchTime", minFetchTime).lt("fetchTime", maxFetchTime).gt("auditTime", minAuditTime).lt("auditTime", maxAuditTime)
					.orderDesc("fetchTime").orderDesc("id");

			// The count uses the same conditions without paging, so it is the total number of
			// matches and not the size of this page.
			long count = _userFetchCashLogLogic.getWhereCount(UserFetchCashLogEntity.class, wheres);
			msg.setCount(count);
			List<UserFetchCashLogEntity> lists = _userFetchCashLogLogic.findWhere(UserFetchCashLogEntity.class, wheres, pageNum, pageSize);
			for (UserFetchCashLogEntity log : lists) {
				UserFetchCashLogVO vo = new UserFetchCashLogVO(log);
				// Every log on the page triggers two user lookups: one for the requester with the
				// log's own userType, and one for the auditor, which is always looked up as a
				// sys-type user.
				OrgUserEntity orgUser = _userLogic.getOrgUser(log.getUserId(), log.getUserType(), true);
				OrgUserVO userVO = UserUtils.genUserVO(orgUser);
				vo.setUserVO(userVO);

				OrgUserEntity auditUserEntity = _userLogic.getOrgUser(log.getAuditUser(), UserTypeEnum.sys.getIndex(), true);
				OrgUserVO auditUserVO = UserUtils.genUserVO(auditUserEntity);
				vo.setAuditUserVO(auditUserVO);

				msg.getData().add(vo);
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	// Sets the audit result of one log. A log that has already been passed or rejected cannot be
	// changed. Every audit, whatever its result, writes the auditor, the time, the message and a
	// progress of none.
	@Path("auditFetchCashLog")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value="user.fetchCahsLog.audit")
	@PermissionName(value="用户提现记录-审核提现")
	public MsgResponse auditFetchCashLog(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			UserFetchCashLogVO vo = JSONObject.parseObject(queryString,UserFetchCashLogVO.class);
			// The integer from the body is looked up in AuditStateEnum, and a null result is
			// refused by the check below together with a missing or non-positive id.
			AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState());
			if (vo.getId() == null || vo.getId() < 1 || auditStateEnum == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			UserFetchCashLogEntity fetchCashLog = (UserFetchCashLogEntity) _userFetchCashLogLogic.get(vo.getId());
			// A log from another corp gets the same not-found reply as a missing one, so callers
			// cannot tell the two cases apart.
			if (fetchCashLog == null || !Objects.equals(fetchCashLog.getCorpId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("提现记录不存在");
				return msg;
			}

			// The lock is per record id, so concurrent audits of one record run one at a time.
			// fetchCashLog is read again inside the lock, so the state checks use the current
			// record.
			synchronized (_globalService.getLockObj("fetchlog" + fetchCashLog.getId())) {
				fetchCashLog = (UserFetchCashLogEntity) _userFetchCashLogLogic.get(fetchCashLog.getId());
				if (fetchCashLog == null) {
					msg.setCode(-1L);
					msg.setMsg("提现记录不存在");
					return msg;
				}
				// Pass and Rejected are final states; any other stored state, including null, can
				// still be audited.
				if (fetchCashLog.getAuditState() != null && fetchCashLog.getAuditState() == AuditStateEnum.Pass.getIndex()) {
					msg.setCode(-1L);
					msg.setMsg("已经审核通过");
					return msg;
				}
				if (fetchCashLog.getAuditState() != null && fetchCashLog.getAuditState() == AuditStateEnum.Rejected.getIndex()) {
					msg.setCode(-1L);
					msg.setMsg("已经拒绝");
					return msg;
				}

				// The update is built on a copy from cloneEntityOnlyId, and only the fields set
				// below are given values on it.
				UserFetchCashLogEntity updateLog = (UserFetchCashLogEntity) HomeKeepingUtils.cloneEntityOnlyId(fetchCashLog);
				updateLog.setAuditState(auditStateEnum.getIndex());
				updateLog.setAuditTime(System.currentTimeMillis());
				updateLog.setAuditUser(loginUser.getId());
				// The audit message passes through trimString with a limit of 250 before it is
				// stored.
				updateLog.setAuditMsg(HomeKeepingUtils.trimString(vo.getAuditMsg(), 250));

				updateLog.setProgress(FetchCash4ProgressEnum.none.getIndex());
				_userFetchCashLogLogic.update(updateLog);
				// The cached entry is cleaned right after the update, so a later get under this
				// lock reads the new state rather than the old one.
				_globalService.cleanCache(updateLog);
				// Only a Rejected result enters this branch. It passes the log id to
				// resetFetchCashe and then drops the entire link cache, not just this log's
				// entries.
				if (auditStateEnum.getIndex() != AuditStateEnum.Pass.getIndex()
						&& auditStateEnum.getIndex() == AuditStateEnum.Rejected.getIndex()) {
					_houseWorkerOrderLinkLogic.resetFetchCashe(fetchCashLog.getId());
					_houseWorkerOrderLinkLogic.delAllCache();
				}
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	// Records the payout progress of a log that has already passed audit. Progress can change only
	// while the log is neither failed nor finished, and the body's progress and errorMsg are
	// written as given.
	@Path("progressFetchCashLog")
	@POST
	@Produces({ "application/json" })
	@RequiresPermissions(value="user.fetchCahsLog.audit")
	@PermissionName(value="用户提现记录-审核提现")
	public MsgResponse progressFetchCashLog(@Context HttpRequest request, @HeaderParam("Authorization") String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
			}
			UserFetchCashLogVO vo = JSONObject.parseObject(queryString,UserFetchCashLogVO.class);
			FetchCash4ProgressEnum progressEnum = FetchCash4ProgressEnum.valueOf(vo.getProgress());
			if (vo.getId() == null || vo.getId() < 1 || progressEnum == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			UserFetchCashLogEntity fetchCashLog = (UserFetchCashLogEntity) _userFetchCashLogLogic.get(vo.getId());
			if (fetchCashLog == null || !Objects.equals(fetchCashLog.getCorpId(), loginUser.getCorpId())) {
				msg.setCode(-1L);
				msg.setMsg("提现记录不存在");
				return msg;
			}

			synchronized (_globalService.getLockObj("fetchlog" + fetchCashLog.getId())) {
				fetchCashLog = (UserFetchCashLogEntity) _userFetchCashLogLogic.get(fetchCashLog.getId());
				if (fetchCashLog == null) {
					msg.setCode(-1L);
					msg.setMsg("提现记录不存在");
					return msg;
				}
				// The audit must be Pass. A log that is pending, rejected or never audited is
				// refused here before its progress is looked at.
				if (fetchCashLog.getAuditState() == null || fetchCashLog.getAuditState() != AuditStateEnum.Pass.getIndex()) {
					msg.setCode(-1L);
					msg.setMsg("未审核通过");
					return msg;
				}
				// Failed and finished are final. Any other stored progress, including none or
				// null, can be overwritten with any valid value, even the same one.
				if (fetchCashLog.getProgress() != null && fetchCashLog.getProgress() == FetchCash4ProgressEnum.failed.getIndex()) {
					msg.setCode(-1L);
					msg.setMsg("已经失败");
					return msg;
				}
				if (fetchCashLog.getProgress() != null && fetchCashLog.getProgress() == FetchCash4ProgressEnum.finished.getIndex()) {
					msg.setCode(-1L);
					msg.setMsg("已经通过");
					return msg;
				}

				UserFetchCashLogEntity updateLog = (UserFetchCashLogEntity) HomeKeepingUtils.cloneEntityOnlyId(fetchCashLog);
				updateLog.setProgress(vo.getProgress());
				updateLog.setErrorMsg(vo.getErrorMsg());
				_userFetchCashLogLogic.update(updateLog);
				_globalService.cleanCache(updateLog);
				// Only a failed result reaches this branch. It resets the log's links the same way
				// a rejected audit does, then drops the whole link cache.
				if (progressEnum.getIndex() != FetchCash4ProgressEnum.finished.getIndex()
						&& progressEnum.getIndex() == FetchCash4ProgressEnum.failed.getIndex()) {
					_houseWorkerOrderLinkLogic.resetFetchCashe(fetchCashLog.getId());
					_houseWorkerOrderLinkLogic.delAllCache();
				}
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}
		return msg;
	}

	// Pages the order links counted under one log. An empty token is refused before any lookup.
	// pageNum defaults to 0 and pageSize to 20 here, unlike the getlist defaults.
	@POST
	@Path("getOrderList4FetchLog")
	@Produces({ "application/json" })
	@RequiresPermissions(value="user.fetchCahsLog.view")
	@PermissionName(value="用户提现记录-查看")
	public MsgResponse getOrderList4FetchLog(@Context HttpRequest request, @HeaderParam("Authorization") String token, String dataJson, @Context HttpResponse response)
			throws Exception {
		if (StringUtils.isEmpty(token)) {
			return ObjMsgResponse.FAIL(null, "用户未登录");
		}
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
			PlatformUserEntity loginUser = getUserByToken(token);
			if (!checkLogin(loginUser, msg)) {
				return msg;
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
			if (fetchCashLogId == null || fetchCashLogId < 1) {
				return ObjMsgResponse.FAIL(-1L, "参数错误");
			}
			UserFetchCashLogEntity fetchCashLog = (UserFetchCashLogEntity) _userFetchCashLogLogic.get(fetchCashLogId);
			if (fetchCashLog == null || !Objects.equals(fetchCashLog.getCorpId(), loginUser.getCorpId())) {
				return ObjMsgResponse.FAIL(-1L, "提现记录不存在");
			}

			// The conditions only set the order. The log id is passed separately to the DAO count
			// and list calls.
			Wheres wheres = Wheres.where().orderDesc("startWorkTime");
			// The count comes from the DAO before the filters below, so it can be larger than the
			// number of rows the loop returns. A page of 20 links with 3 skipped yields 17 entries
			// while the count still includes all of them.
			long orderCount = _houseWorkerOrderLinkLogic.getDao().getFetchOrderCount(wheres, fetchCashLogId);
			msg.setCount(orderCount);
			List<HouseWorkerOrderLinkEntity> lists = _houseWorkerOrderLinkLogic.getDao().getFetchOrderList(wheres, fetchCashLogId, pageNum, pageSize);
			for (HouseWorkerOrderLinkEntity link : lists) {
				// The order is looked up within the caller's corp by its code. Links are skipped
				// with an error log if the order or worker is missing, if the payment or divided
				// ratio is null, if the order or link is unfinished, or if the financial audit has
				// not passed.
				HouseServiceOrderEntity serviceOrder = _houseWorkerOrderLogic.getByCode(loginUser.getCorpId(), link.getOrderCode(), true);
				if (serviceOrder == null) {
					logger.error("提现记录--服务订单不存在 {}", link.getOrderCode());
					continue;
				}
				if (serviceOrder.getPayment() == null) {
					logger.error("提现记录--服务订单产值为空 {}", link.getOrderCode());
					continue;
				}
				if (link.getDividedRatio() == null) {
					logger.error("提现记录--家政工的订单提成比例为空 {}", link.getId());
					continue;
				}
				if (serviceOrder.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
					logger.error("提现记录--服务订单没有完成 {}", serviceOrder.getId());
					continue;
				}
				if (link.getOrderProgress() != Order4ProgressEnum.finished.getIndex()) {
					logger.error("提现记录--家政工订单没有完成 {}", serviceOrder.getId());
					continue;
				}
				if (serviceOrder.getFinancialAuditState() != AuditStateEnum.Pass.getIndex()) {
					logger.error("提现记录--服务订单没有 完工收款  {}", serviceOrder.getId());
					continue;
				}

				HouseWorkerUserEntity workerUserEntity = (HouseWorkerUserEntity) this._houseWorkerLogic.get(link.getHouseWorkerId());
				if (workerUserEntity == null) {
					logger.error("提现记录--家政工找不到  {}", link.getHouseWorkerId());
					continue;
				}

				HouseServiceOrderBaseVO orderVo = new HouseServiceOrderBaseVO(serviceOrder);
				// computeOrderMoney gets the order, the link and the worker's category and returns
				// a long. Dividing by 100.0 turns it into a decimal, so 12345 becomes 123.45.
				long money = WebBaseUtiles.computeOrderMoney(serviceOrder, link, workerUserEntity.getCategory());
				OrderHouseWorkerLinkVO linkView = new OrderHouseWorkerLinkVO(link);
				linkView.setMoney(money / 100.0);
				linkView.setServiceOrderVO(orderVo);
				msg.getData().add(linkView);
			}
		} catch (Exception e) {
			// Unlike the other endpoints, the message stays empty here and only the code is set to
			// the system error. Links added before the failure remain in data.
			logger.error(e.getMessage(), e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
		}
		return msg;
	}
}
