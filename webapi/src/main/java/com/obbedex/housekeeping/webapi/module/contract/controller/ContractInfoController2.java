/*
 * REST endpoints that manage a company's service contracts. They take an additional payment,
 * record an information-audit result, create orders for service visits not yet ordered, run
 * handlers over discarded and aborted contracts, queue a signed-state check, force a contract
 * state, and change the expiration time of orders that have not started. Each endpoint resolves
 * the caller from the Authorization header and returns early if checkLogin refuses them. It then
 * parses the JSON body, looks up the contract by its code inside the caller's corpId, writes the
 * change, and clears the cached copy. Success is code 0 with an empty message, validation failures
 * use negative codes, and exceptions become the system error code.
 */
package com.obbedex.housekeeping.webapi.module.contract.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractAuditInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceIOLogDBLogic;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.platform.user.logic.IPlatformUserLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsPriceLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IOrgPdServiceLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every endpoint is a POST that returns JSON and carries its own permission string, so callers
 * need a separate grant for each action under this path.
 */
@NettyController
@PermissionName("合同")
@Path("/homekeepingmgr/contract2")
@Produces("application/json")
public class ContractInfoController2 extends ApiBaseController {

	protected final static Logger logger = LoggerFactory.getLogger(ContractInfoController2.class);

	/**
	 * Guice field injection fills these collaborators after construction, so they are usable
	 * inside request handlers but not in a constructor.
	 */
	@Inject
	IContractGoodsLinkDBLogic _contractGoodsLinkDBLogic;
	@Inject
	IContractInfoDBLogic _contractInfoDBLogic;
	@Inject
	IPlatformUserLogic _platformUserLogic;

	@Inject
	IOrgUser4TelLogic _orgUser4TelLogic;

	@Inject
	IUserLogic _userLogic;

	@Inject
	IUserAddressLogic _orgUserAddressLogic;

	@Inject
	IOrgPdServiceLogic _orgPdServiceLogic;

	@Inject
	IGoodsPriceLogic _goodsPriceLogic;

	@Inject
	IFinanceLogic _financeLogic;

	@Inject
	IFinanceIOLogDBLogic _financeIOLogLogic;

	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;

	/**
	 * Adds an extra amount to an audited contract's actual payment. The body has "code" (contract
	 * code) and "additionalMoney" (a decimal amount), and the result is written to the contract,
	 * the operation log and the finance IO log.
	 */
	@POST
	@Path("financial/additional/payment")
	@Produces("application/json")
	@RequiresPermissions("org.contract.additional")
	@PermissionName("合同-补收收款")
	public MsgResponse additionalPayment(@Context HttpRequest request,
			@HeaderParam(value = "Authorization") String cookie, String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		// These are the success defaults; every failure path overwrites both the code and the
		// message before returning.
		msg.setCode(Long.valueOf(0L));
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			// When checkLogin rejects the user, msg is returned in whatever state checkLogin left
			// it.
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			String userIp = IpAddressUtil.getIpAddr(request);

			JSONObject queryObj = JSONObject.parseObject(queryString);
			Double additionalMoney2 = queryObj.getDouble("additionalMoney");
			String code = queryObj.getString("code");
			if (StringUtils.isEmpty(code) || additionalMoney2 == null) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// The decimal amount is scaled by 100 and rounded to a whole number, so 12.34 is
			// stored as 1234, and rounding absorbs the binary error of the double product.
			Long additionalMoney = Math.round(additionalMoney2 * 100);

			// Zero, negative and tiny amounts end up below 1 after rounding and are refused: 0.004
			// becomes 0.4, which rounds to 0, and -5 becomes -500.
			if (additionalMoney < 1) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			// This first lookup only confirms the contract exists and supplies its code for the
			// lock key; the real checks run on the copy read again inside the lock.
			ContractInfoEntity conTractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(),
					code);
			if (conTractInfo == null) {
				msg.setCode(-10L);
				msg.setMsg("合同不存在");
				return msg;
			}
			// Requests on the same contract code share one lock object, which serializes this
			// method with InfoAudit for that contract.
			synchronized (this._globalService.getLockObj(conTractInfo.getCode() + "Contract")) {
				conTractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(), code);
				if (conTractInfo == null) {
					msg.setCode(-10L);
					msg.setMsg("合同不存在");
					return msg;
				}
				// A payment can only be added once the contract's audit state equals Pass; a null
				// audit state counts as not passed.
				if (conTractInfo.getAuditState() == null
						|| conTractInfo.getAuditState().intValue() != AuditStateEnum.Pass.getIndex()) {
					msg.setCode(-10L);
					msg.setMsg("合同收款后才能补收");
					return msg;
				}

				// The payment before this request is kept in acturalPayment, with null treated as
				// 0. It is passed to the finance log below while the contract holds the new total,
				// so 5000 plus 1234 stores 6234 and logs 5000 as the prior value.
				Long acturalPayment = conTractInfo.getActualPayment();

				if (acturalPayment == null) {
					acturalPayment = 0L;
				}

				// The entity read again inside the lock is updated in place, so it reflects any
				// change made by another request before the lock was taken.
				conTractInfo.setActualPayment(acturalPayment + additionalMoney);
				this._contractInfoDBLogic.update(conTractInfo);
				// The cache is cleared only after the database update, so the next read loads the
				// new total.
				_globalService.cleanCache(conTractInfo);

				// The operation log records the amount as the caller sent it (additionalMoney2),
				// not the rounded integer.
				this._dologLogic.addDoLog(platformUser, userIp, LogReasons.contractLog.additionalMoney,
						new Object[] { code, additionalMoney2 });

				this._financeIOLogLogic.addContractIoLog(conTractInfo, acturalPayment, 0, "补收", platformUser);

				// An application event carrying the contract id is fired last, after the contract
				// and both logs have been written.
				this._appService.fire(8196, true, conTractInfo.getId());
			}

			return msg;
		} catch (Exception e) {
			// Any exception from parsing, lookups or writes ends here; it is logged with its stack
			// trace and its message is returned with the system error code.
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}

	/**
	 * Stores the information-audit result, reason, time and auditor on a contract. The body is
	 * mapped onto ContractAuditInfoVO, which supplies the contract number, audit state and reason.
	 */
	@POST
	@Path("info/audit/contract")
	@Produces("application/json")
	@RequiresPermissions("org.contract.InfoAudit")
	@PermissionName("合同-信息审核")
	public MsgResponse InfoAudit(@Context HttpRequest request, @HeaderParam(value = "Authorization") String cookie,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(Long.valueOf(0L));
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			ContractAuditInfoVO vo = JSONObject.parseObject(queryString,ContractAuditInfoVO.class) ;

			// The audit state is converted to the enum before the contract number is checked, and
			// the null test below handles a value the conversion does not recognize.
			AuditStateEnum auditStateEnum = AuditStateEnum.valueOf(vo.getAuditState()) ;
			
			if (StringUtils.isEmpty(vo.getContractNo())) {
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			// Both an unrecognized state and None are refused, so only a real audit outcome is
			// ever saved.
			if( auditStateEnum == null || auditStateEnum.getIndex() ==AuditStateEnum.None.getIndex()){
				msg.setCode(-1L);
				msg.setMsg("请选择核单结果");
				return msg;
			}

			ContractInfoEntity conTractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(),
					vo.getContractNo());
			if (conTractInfo == null) {
				msg.setCode(-10L);
				msg.setMsg("合同不存在");
				return msg;
			}
			synchronized (this._globalService.getLockObj(conTractInfo.getCode() + "Contract")) {
				
				// The reason is cut down by trimString with a limit of 120 before it is stored.
				conTractInfo.setInfoAuditReson(HomeKeepingUtils.trimString(vo.getAuditReson(), 120));
				conTractInfo.setInfoAuditState(auditStateEnum.getIndex());
				// The audit time is in epoch milliseconds, and the auditor is stored by the
				// platform user's id.
				conTractInfo.setInfoAuditTime(System.currentTimeMillis());
				conTractInfo.setInfoAuditUser(platformUser.getId());
				
				this._contractInfoDBLogic.update(conTractInfo);
				_globalService.cleanCache(conTractInfo);
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}

	/**
	 * For each goods line on the contract, creates orders for the visits that are neither finished
	 * nor already covered by an open order. The payment is then reset and the cache cleared, even
	 * if no goods line needed new orders.
	 */
	@POST
	@Path("createRemainingContractOrder")
	@Produces("application/json")
	@RequiresPermissions("org.contract.createRemaining")
	@PermissionName("合同-新建剩余订单")
	public MsgResponse createRemainingContractOrder(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(Long.valueOf(0L));
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String contractNo = queryObj.getString("contractNo");
			if (StringUtils.isEmpty(contractNo)) {
				msg.setCode(-2L);
				msg.setMsg("参数错误");
				return msg;
			}
			ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(),
					contractNo);
			if (contractInfo == null) {
				msg.setCode(-2L);
				msg.setMsg("合同不存在");
				return msg;
			}
			// A contract with no goods lines is refused before any order is created.
			List<ContractGoodsLinkEntity> goodsList = _contractGoodsLinkDBLogic.getGoodsList(contractInfo.getId());

			if (goodsList == null || goodsList.isEmpty()) {
				msg.setCode(-2L);
				msg.setMsg("合同没有产品");
				return msg;
			}

			// The contract's customer must resolve to an org user, because every created order is
			// built from that user.
			OrgUserEntity orgUser = _userLogic.getOrgUser(contractInfo.getUserId(), contractInfo.getUserType(), true);

			if (orgUser == null) {
				msg.setCode(-2L);
				msg.setMsg("合同用户不存在");
				return msg;
			}

			for (ContractGoodsLinkEntity linkEntity : goodsList) {

				// A goods line missing its total count or its finished count is logged and
				// skipped, and the remaining lines are still processed.
				if (linkEntity.getTotalWorkTimes() == null) {
					logger.error("合同:{} 商品:{} 没有总次数", new Object[] { contractInfo.getCode(), linkEntity.getGoodsName() });
					continue;
				}

				if (linkEntity.getFinishedTimes() == null) {
					logger.error("合同:{} 商品:{}  没有完成次数", new Object[] { contractInfo.getCode(), linkEntity.getGoodsName() });
					continue;
				}

				// This counts orders for the same contract code, goods id and goods type whose
				// progress is none, wait_sure, sured, working or preDispatch; orders in any other
				// progress state are not counted as open.
				Wheres wheres4 = Wheres.where().equal("contractNo", contractInfo.getCode())
						.equal("goodsId", linkEntity.getGoodsId()).equal("goodsType", linkEntity.getGoodsType());

				wheres4 = wheres4.and(Wheres.where().equal("orderProgress", Order4ProgressEnum.none.getIndex())
						.orEqual("orderProgress", Order4ProgressEnum.wait_sure.getIndex())
						.orEqual("orderProgress", Order4ProgressEnum.sured.getIndex())
						.orEqual("orderProgress", Order4ProgressEnum.working.getIndex())
						.orEqual("orderProgress", Order4ProgressEnum.preDispatch.getIndex()));

				Long ordercount22 = this._houseWorkerOrderLogic.getWhereCount(HouseServiceOrderEntity.class, wheres4);

				// Remaining visits are total minus finished minus open orders. For example, a
				// total of 10 with 4 finished and 3 open leaves 3, so three orders are created.
				int diff = linkEntity.getTotalWorkTimes().intValue() - linkEntity.getFinishedTimes().intValue()
						- ordercount22.intValue();

				// A result of zero or below, which happens when finished and open orders already
				// cover the total, creates nothing for this line.
				if (diff < 1) {
					continue;
				}
				// The address is loaded from the contract's address id only for lines that need
				// orders, and every order created for the line shares it.
				UserAddressEntity userAddressEntity = (UserAddressEntity) this._orgUserAddressLogic
						.get(contractInfo.getUserAddressId());

				for (int i = 0; i < diff; i++) {
					this._contractInfoDBLogic.createContractOrder(contractInfo, orgUser, userAddressEntity, linkEntity);
				}

			}
			this._contractInfoDBLogic.resetContractPayment(contractInfo);
			_globalService.cleanCache(contractInfo);
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}

	/**
	 * Loads every contract of the caller's corp that is discarded or aborted and runs the matching
	 * handler on each, then logs how many of each kind were handled.
	 */
	@POST
	@Path("checkState")
	@Produces("application/json")
	@RequiresPermissions("org.contract.checkState")
	@PermissionName("合同-检查合同状态")
	public MsgResponse checkStateContract(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(Long.valueOf(0L));
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}

			// The filter reads as corpId equals X AND (state is discarded OR state is abort), so
			// other companies' contracts are never loaded.
			Wheres wheres = Wheres.where().equal("corpId", platformUser.getCorpId());
			wheres = wheres.and(Wheres.where().equal("contractState", ContractStateEnum.discarded.getIndex())
					.orEqual("contractState", ContractStateEnum.abort.getIndex()));

			List<ContractInfoEntity> contractList = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres,
					null, null);

			int discardCount = 0;
			int abortCount = 0;

			for (ContractInfoEntity contractInfo : contractList) {
				if (contractInfo.getContractState() == ContractStateEnum.discarded.getIndex()) {
					_contractInfoDBLogic.onDiscarded(contractInfo);
					discardCount++;
					// The continue means each contract goes through exactly one handler, even
					// though a discarded contract could never also match abort.
					continue;
				}

				if (contractInfo.getContractState() == ContractStateEnum.abort.getIndex()) {
					_contractInfoDBLogic.onAbort(contractInfo);
					abortCount++;
				}
			}

			logger.info("已废弃:{}, 已终止:{}", new Object[] { Integer.valueOf(discardCount), Integer.valueOf(abortCount) });

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}

	}

	/**
	 * Queues a signed-state check for the caller's corp on the shared executor and returns at
	 * once.
	 */
	@POST
	@Path("checkSignedState")
	@Produces("application/json")
	@RequiresPermissions("org.contract.signedState")
	@PermissionName("合同-检查合同签约状态")
	public MsgResponse checkContractSignedState(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(Long.valueOf(0L));
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			logger.info("检查合同签约状态-开始");
			// The response is returned before the task runs, so code 0 only means the work was
			// queued; the caller never sees a failure inside run().
			GlobalServiceImpl.getExecutor().execute(new Runnable() {
				public void run() {
					ContractInfoController2.this._contractInfoDBLogic.checkContractSignedState(platformUser.getCorpId());
				}
			});
			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}

	}

	/**
	 * Sets a contract to any known state chosen by the caller, with no check that the move from
	 * the current state is allowed.
	 */
	@POST
	@Path("force/modifyState")
	@Produces("application/json")
	@RequiresPermissions("org.contract.force.modifyState")
	@PermissionName("合同-强制修改合同状态")
	public MsgResponse modifyStateByForce(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(Long.valueOf(0L));
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			Integer contractState = queryObj.getInteger("contractState");
			ContractStateEnum stateEnum = ContractStateEnum.valueOf(contractState);
			String contractNo = queryObj.getString("contractNo");
			// An unknown state value gives a null enum and is refused together with an empty
			// contract number.
			if (StringUtils.isEmpty(contractNo) || stateEnum == null) {
				msg.setCode(-2L);
				msg.setMsg("参数错误");
				return msg;
			}

			ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(),
					contractNo);

			if (contractInfo == null) {
				msg.setCode(-2L);
				msg.setMsg("合同不存在");
				return msg;
			}

			// The write goes through the object that cloneEntityOnlyId returns rather than the
			// loaded contract; only the new state, plus the end time for finished, is set on it.
			ContractInfoEntity cloneContract = (ContractInfoEntity) HomeKeepingUtils.cloneEntityOnlyId(contractInfo);

			cloneContract.setContractState(stateEnum.getIndex());

			// Moving to finished also stamps the actual end time with the current epoch
			// milliseconds; other target states leave that field alone.
			if (stateEnum.getIndex() == ContractStateEnum.finished.getIndex()) {
				cloneContract.setActualEndTime(System.currentTimeMillis());
			}

			this._contractInfoDBLogic.update(cloneContract);

			_globalService.cleanCache(cloneContract);

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}

	/**
	 * 修改合同中未开始订单的有效时间
	 */
	@POST
	@Path("expiration/edit")
	@Produces("application/json")
	@RequiresPermissions("org.contract.order.edit.expiration")
	@PermissionName("合同-修改合同订单的有效时间")
	public MsgResponse expirationEdit(@Context HttpRequest request, @HeaderParam("Authorization") String cookie,
			String queryString) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(Long.valueOf(0L));
		msg.setMsg("");
		try {
			PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg)) {
				return msg;
			}
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String contractNo = queryObj.getString("contractNo");
			// The expiration time is passed unchanged to each order that qualifies; getLong
			// returns null when the field is absent.
			Long expirationTime = queryObj.getLong("expirationTime");

			ContractInfoEntity contractInfo = _contractInfoDBLogic.getContractInfoByCode(platformUser.getCorpId(),
					contractNo);

			if (contractInfo == null) {
				msg.setCode(-2L);
				msg.setMsg("合同不存在");
				return msg;
			}

			List<HouseServiceOrderEntity> orderList = _houseServiceOrderLogic
					.getOrderByContract(contractInfo.getCorpId(), contractInfo.getCode());

			for (HouseServiceOrderEntity orderEntity : orderList) {
				// Only orders whose progress is none are changed; any order that has moved past
				// that state keeps its current expiration.
				if (orderEntity.getOrderProgress() != Order4ProgressEnum.none.getIndex()) {
					continue;
				}

				// Each qualifying order gets its own update through an id-based clone, followed by
				// its own cache clear.
				HouseServiceOrderEntity updateOrder = (HouseServiceOrderEntity) HomeKeepingUtils
						.cloneEntityOnlyId(orderEntity);

				updateOrder.setGoodsExpirationTime(expirationTime);
				_houseServiceOrderLogic.update(updateOrder);
				_globalService.cleanCache(updateOrder);
			}

			return msg;

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}

}
