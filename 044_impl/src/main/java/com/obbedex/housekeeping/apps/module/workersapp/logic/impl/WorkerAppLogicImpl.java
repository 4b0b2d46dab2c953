/*
 * Turns a house worker's unpaid order links into a cash withdrawal request. requestFetchCash
 * checks the worker, the amount and the bank card. It then calls getCanFetchOrderList to collect
 * orders, page by page, until the requested amount would be passed, saves a withdrawal log for
 * that total and writes one fetch-order link row per collected order. Next it calls
 * getFetchOrderMoneyByFetchLogID to total the orders now tied to the log, and corrects the log's
 * amount if the two totals differ. Both totals use the same per-order sum: the base order money
 * plus comment, distance and skills subsidies, where the subsidies count only when the financial
 * audit state is Pass.
 */
package com.obbedex.housekeeping.apps.module.workersapp.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.module.workersapp.logic.IWorkerAppLogic;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.CommentTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.FetchCash4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.order.service.IOrderCommentLogService;
import com.obbedex.housekeeping.basicservice.module.platform.job.IMyJobInfoService;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.bank.UserBankInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.FetchOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IFetchOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公司  看护工App 业务 
 */
public class WorkerAppLogicImpl implements IWorkerAppLogic {

	protected static final Logger logger = LoggerFactory.getLogger(WorkerAppLogicImpl.class);

	/**
	 * Every dependency is set by Guice field injection, so an instance built without the injector
	 * has null services and fails on its first call.
	 */
	@Inject
	IUserBankInfoService _userBankService;

	@Inject
	IUserFetchCashLogService _userFetchCashService;

	@Inject
	IHouseWorkerOrderLinkService _houseWorkerOrderLinkService;

	@Inject
	IHouseServiceOrderService _houseServiceOrderService;
	
	@Inject
	IFetchOrderLinkService _fetchOrderLinkService;

	@Inject
	IOrderCommentLogService _commentLogService;

	@Inject
	IMyJobInfoService _myJobInfoService;
	
	@Inject
	IHouseWorkerService _houseWorkerService;
	

	/**
	 * 计算 每笔订单的 收入(含补助) /注意某些字段的 非空校验(如 取消时间,确定服务内容,结束时间等必填)
	 * 
	 * @param workerEntity
	 * @return
	 */
	@Override
	public long getCanFetchOrderList(List<HouseWorkerOrderLinkEntity> canFetchOrderList,
			HouseWorkerUserEntity workerEntity, Long fetchMaxMoney, boolean autoUpdate) {
		// Running sum of the orders accepted so far; it is both the return value and the base that
		// each new order is tested against the cap with.
		long totalMoney = 0;
		int pageNum = 0;
		final int pageSize = 200;
		try {
			// Pages are requested from 0 upward through the post-increment, 200 links at a time,
			// and only from a fixed start date onward.
			long startTime = TimeUtils.getYMDTime("2018-11-01");
			List<HouseWorkerOrderLinkEntity> orderList;
			while (true) {
				orderList = _houseWorkerOrderLinkService.getCanFetchCashOrderList(workerEntity, startTime, pageNum++,
						pageSize);
				// An empty or null page ends the scan; this is the only exit that reaches the page
				// log below, e.g. when the last full page held exactly 200 links.
				if (orderList == null || orderList.size() < 1) {
					break;
				}
				boolean isbreak = false;
				for (HouseWorkerOrderLinkEntity link : orderList) {
					try {
						// The service order holds the audit state and feeds every money formula;
						// if it or any later step throws, the link is logged and skipped and adds
						// nothing to the total.
						HouseServiceOrderEntity serviceOrder = (HouseServiceOrderEntity) _houseServiceOrderService
								.get(link.getOrderId());

						// The job record for the worker's corp, job name and skills level is what
						// the skills subsidy is computed from.
						MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(),
								OrgTypeEnum.corp.getIndex(), workerEntity.getJobName(), workerEntity.getSkillsLevel());

						long money = HomeKeepingUtils.computeOrderMoney(serviceOrder, link);

						long commentMoney = 0;
						long distanceMoney = 0;
						long skillsMoney = 0;
						
						// 财务审核未通过的时候不算补贴
						if (serviceOrder.getFinancialAuditState()!=null && serviceOrder.getFinancialAuditState()==AuditStateEnum.Pass.getIndex()) {
							// A comment on the worker's own order link wins; only when none exists
							// is the service order's overall comment used for the comment subsidy.
							OrderCommentLogEntity mainComment = _commentLogService.getComment(link.getId(),
									OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
							
							if (mainComment == null)
								mainComment = _commentLogService.getComment(serviceOrder.getId(),
										OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
							commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder, link,
									mainComment);

							distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, link);

							skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link,
									myJobInfoEntity);

							// With autoUpdate the three subsidies are written back through a copy
							// that carries only the link's id plus these fields; requestFetchCash
							// passes false, so a withdrawal request stores nothing here.
							if (autoUpdate) {
								HouseWorkerOrderLinkEntity clonedLink = (HouseWorkerOrderLinkEntity) HomeKeepingUtils
										.cloneEntityOnlyId(link);
								clonedLink.setCommentMoney(commentMoney);
								clonedLink.setDistanceMoney(distanceMoney);
								clonedLink.setSkillsMoney(skillsMoney);

								_houseWorkerOrderLinkService.updateHouseWorkerOrder(clonedLink);
							}
						}

						long tempTotal = totalMoney;
						tempTotal += (money + commentMoney + distanceMoney + skillsMoney);
						// The running total must not exceed fetchMaxMoney; an order that
						// would pass the cap stops the scan, so with a cap of 500 and
						// orders worth 200, 250, 100 only the first two (450) are taken, never a
						// partial order.
						if (fetchMaxMoney == null || fetchMaxMoney >= tempTotal) {
							// This per-order amount stays on the link, and requestFetchCash later
							// copies it into the fetch-order link row.
							link.setFetchMoney((money + commentMoney + distanceMoney + skillsMoney));
							totalMoney = tempTotal;
							// A null list lets a caller get just the capped total.
							if (canFetchOrderList != null)
								canFetchOrderList.add(link);
						} else {
							isbreak = true;
							break;
						}
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}

				}
				// A page shorter than 200 is the last one, so the scan returns without asking for
				// another page.
				if (isbreak || orderList.size() < pageSize) { // 已满足金额
					return totalMoney;
				}
			}

			logger.info("getCanFetchOrderList pageNum:{}", pageNum - 1);

		} catch (Exception e) {
			// Any failure outside the per-link handler drops the partial total and reports 0,
			// which requestFetchCash treats as too little to withdraw.
			logger.error(e.getMessage(), e);
			return 0;
		}
		return totalMoney;
	}


	
	
	/**
	 * Recomputes the total of the orders already tied to this fetch log; subsidies are added only
	 * when the financial audit has passed, as in the total saved at request time.
	 */
	long getFetchOrderMoneyByFetchLogID(HouseWorkerUserEntity workerEntity, Long fetchId) { //申请成功后 重算是否与预取出的金额一致 
		// A missing worker or fetch id yields 0 without any query.
		if(workerEntity == null || fetchId == null)
			return 0;
		
		long totalMoney = 0;
		try {
			Wheres wheres = Wheres.where().equal("corpId", workerEntity.getCorpId());
			
			int pageNum = 0;
			final int pageSize = 200;
			List<HouseWorkerOrderLinkEntity> orderList;
			while (true) {
				// Links are selected by the worker's corp and by the fetch id, so only orders
				// recorded against this withdrawal log are summed.
				orderList = _houseWorkerOrderLinkService.selectFetchOrderBySql(wheres, fetchId, pageNum++, pageSize);
				if (orderList == null || orderList.size() < 1) {
					break;
				}
				
				for (HouseWorkerOrderLinkEntity link : orderList) {
					try {
						HouseServiceOrderEntity serviceOrder = (HouseServiceOrderEntity) _houseServiceOrderService
								.get(link.getOrderId());

						MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(),
								OrgTypeEnum.corp.getIndex(), workerEntity.getJobName(), workerEntity.getSkillsLevel());

						long money = HomeKeepingUtils.computeOrderMoney(serviceOrder, link);

						long commentMoney = 0;
						long distanceMoney = 0;
						long skillsMoney = 0;

						// 财务审核未通过的时候不算补贴
						if (serviceOrder.getFinancialAuditState()!=null && serviceOrder.getFinancialAuditState()==AuditStateEnum.Pass.getIndex()) {
						OrderCommentLogEntity mainComment = _commentLogService.getComment(link.getId(),
								OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
						if (mainComment == null)
							mainComment = _commentLogService.getComment(serviceOrder.getId(), OrderTypeEnum.service.getIndex(),
									CommentTypeEnum.all.getIndex());
						
						commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder, link, mainComment);
						distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, link);
						skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link,
									myJobInfoEntity);
						}
	
						// Every link that computed without error counts in full, since nothing
						// caps this sum.
						totalMoney+=(money + commentMoney + distanceMoney + skillsMoney);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}
				// A short page is the last, the same paging rule as in getCanFetchOrderList.
				if (orderList.size() < pageSize) { //可以退出
					break;
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Unlike the per-link handler, this failure is rethrown, so requestFetchCash's second
			// handler deletes the log and resets its orders instead of keeping an unchecked
			// amount.
			throw new IllegalStateException(e);
		}
		return totalMoney;
	}

	/**
	 * Returns true only when the withdrawal log and its order links are saved; each failure path
	 * sets msg's code and text and returns false.
	 */
	@Override
	public boolean requestFetchCash(HouseWorkerUserEntity workerEntity, String cardNo, Integer fetchMoney,
			MsgResponse msg) {
		// 0 检测卡账户的合法性

		// 继续 计算 可以提现到的真实金额,最高不能超过申请金额fetchMoney
		UserFetchCashLogEntity fetchCashLog = null;
		// 可以提现的 订单总表
		List<HouseWorkerOrderLinkEntity> canFetchOrderList = Lists.newArrayList();
		try {
			// A worker id below 1 counts as missing.
			if (workerEntity == null || workerEntity.getId() == null || workerEntity.getId() < 1) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return false;
			}

			if (fetchMoney == null || fetchMoney < 1) {
				msg.setCode(-1L);
				msg.setMsg("请输入提现金额");
				return false;
			}

			// setp1 检测银行卡
			UserBankInfoEntity userBank = _userBankService.getUserBankInfo(workerEntity.getId(),
					UserTypeEnum.houseworker.getIndex(), cardNo);
			// The card must be found under this worker's id, the houseworker user type and the
			// given number.
			if (userBank == null) {
				msg.setCode(-1L);
				msg.setMsg("该选择自己的银行卡!");
				return false;
			}

			// step2 获取可提取的订单总金额
			long canFetchMoney = getCanFetchOrderList(canFetchOrderList, workerEntity, fetchMoney.longValue(), false);
			if (canFetchMoney < 1L) {
				msg.setCode(-1L);
				msg.setMsg("提现金额太少,申请失败");

				logger.error("申请提现失败{}-{}-{} 提现金额:{}", workerEntity.getId(), workerEntity.getMobile(), workerEntity.getUserName(),
						fetchMoney);
				return false;
			}

			// step3 保存提现表

			// 继续完善 提现日志 save 提现表
			fetchCashLog = new UserFetchCashLogEntity();
			fetchCashLog.setUserId(workerEntity.getId());
			fetchCashLog.setUserType(UserTypeEnum.houseworker.getIndex());
			fetchCashLog.setCorpId(workerEntity.getCorpId());

			fetchCashLog.setBankCardNo(userBank.getCardNo());
			// A new log starts at progress none.
			fetchCashLog.setProgress(FetchCash4ProgressEnum.none.getIndex());
			fetchCashLog.setCashMoney(canFetchMoney);
			fetchCashLog.setFetchTime(System.currentTimeMillis());

			// The entity returned by add is kept, because its id is needed to link the orders and
			// to roll back.
			fetchCashLog = (UserFetchCashLogEntity) _userFetchCashService.add(fetchCashLog);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);

			msg.setCode(-1L);
			msg.setMsg("系统错误，请联系管理员!");
			fetchCashLog = null;
		}
		// Only the catch above leaves the log null here; the earlier checks have already returned.
		if (fetchCashLog == null)
			return false;

		// step4 调整 订单的提现日志状态
		try {
			// The log was saved before this check, so it is deleted again when no order was
			// collected.
			if (canFetchOrderList.size() < 1) { //此处已经是异常了,需要回退
				_userFetchCashService.delete(fetchCashLog.getId());

				msg.setCode(-100L);
				msg.setMsg("申请提现失败!");

				logger.error("申请提现失败{}-{}-{} 提现金额:{},没有可提现的订单", workerEntity.getId(), workerEntity.getMobile(),
						workerEntity.getUserName(), fetchMoney);
				return false;
			}

			for (HouseWorkerOrderLinkEntity link : canFetchOrderList) {
				try {
					FetchOrderLinkEntity fetchLinker = new FetchOrderLinkEntity();
					fetchLinker.setUserFetchId(fetchCashLog.getId());
					fetchLinker.setOrderId(link.getId());
					fetchLinker.setOrderType(OrderTypeEnum.getType(link));
					// A link without a per-order amount is recorded as -1.
					fetchLinker.setFetchMoney(link.getFetchMoney()==null ? -1L:link.getFetchMoney()); 

					_fetchOrderLinkService.add(fetchLinker);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			//再次提取 对应的【提现ID】的 金额总和
			long actualFetchMoney = getFetchOrderMoneyByFetchLogID(workerEntity, fetchCashLog.getId());
			
			//如果存在误差 则更改状态
			if(actualFetchMoney != fetchCashLog.getCashMoney()) {
				logger.warn("申请的提现金额{} 与实际的{} 不一致!!!", fetchCashLog.getCashMoney(), actualFetchMoney);
				fetchCashLog.setCashMoney(actualFetchMoney);
				_userFetchCashService.update(fetchCashLog);
			}
			//提现关联订单表 保存完毕
			return true;
		} catch (Exception e) {
			// Any failure in this step, including the recount's IllegalStateException, deletes the
			// log and resets the orders linked to it, so no half-saved withdrawal remains.
			logger.error(e.getMessage(), e);
			
			msg.setCode(-2000L);
			msg.setMsg("系统错误，请联系管理员!");
			
			_userFetchCashService.delete(fetchCashLog.getId());
			_fetchOrderLinkService.resetFetchCashe(fetchCashLog.getId()); //重置关联的订单状态为None
			return false;
		} 
	}

}
