/*
 * Turns a house worker's withdrawal request into a stored fetch-cash log tied to the orders that
 * pay for it. getCanFetchOrderList pages through the worker's payable orders and adds up each
 * order's base money plus comment, distance and skills income until a cap is reached.
 * requestFetchCash checks the input and the bank card, gets the capped order list without saving,
 * writes the log, and then writes one link row per order. getFetchOrderMoneyByFetchLogID then
 * recomputes the total from the stored links and corrects the log if the two differ.
 */
package com.obbedex.housekeeping.apps.module.workersapp.logic.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.apps.module.workersapp.logic.IWorkerAppLogic;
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

public class WorkerAppLogicImpl implements IWorkerAppLogic {
	protected static final Logger logger = LoggerFactory.getLogger(WorkerAppLogicImpl.class);
	
	/**
	 * Every service field is filled by Guice field injection, so the class only works when built
	 * by the injector; created with new, these fields stay null.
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
	 * Sums the four income parts for every order linked to one fetch-cash log, paging 200 at a
	 * time from page 0. Returns 0 when either argument is null, and -1 when the query fails as a whole.
	 */
	long getFetchOrderMoneyByFetchLogID(HouseWorkerUserEntity workerEntity, Long fetchId) {
		if(workerEntity == null || fetchId == null) {
			return 0;
		}
		try {
			// Orders are filtered by the worker's corp here, while the fetch log id is passed to
			// the query on its own.
			final Wheres wheres = Wheres.where().equal("corpId", workerEntity.getCorpId());
			int pageNum = 0;
			int pageSize = 200;
			long totalMoney = 0;				
			do {
				// Post-increment sends page 0 first, then 1, 2 and so on.
				final List<HouseWorkerOrderLinkEntity> orderList = _houseWorkerOrderLinkService.selectFetchOrderBySql(wheres, fetchId, pageNum++, pageSize);
				if(orderList == null || orderList.size() < 1) {
					break;
				}
				for(HouseWorkerOrderLinkEntity link : orderList) {
					try {
						HouseServiceOrderEntity serviceOrder = (HouseServiceOrderEntity)_houseServiceOrderService.get(link.getOrderId());
						// Job info depends only on the worker's corp, job name and skill level, so
						// every order in the loop gets the same result.
						MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(), OrgTypeEnum.corp.getIndex(), workerEntity.getJobName(),workerEntity.getSkillsLevel());
						long money = HomeKeepingUtils.computeOrderMoney(serviceOrder, link, workerEntity.getCategory());					
						// The comment on the worker-order link is used first; if there is none,
						// the comment on the service order is used instead.
						OrderCommentLogEntity mainComment = _commentLogService.getComment(
								link.getId(), OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());		
						if(mainComment == null) {
							mainComment = _commentLogService.getComment(
									serviceOrder.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());			
						}					
						long commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder, link, mainComment, workerEntity.getCategory());
						long distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, link, workerEntity.getCategory());
						long skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link,myJobInfoEntity, workerEntity.getCategory());				
						totalMoney += money + commentMoney + distanceMoney + skillsMoney;
					}catch(Exception ex) {
						logger.error(ex.getMessage(), ex);						
					}
				}
				// A page shorter than 200 is the last one; a full page causes one more query,
				// which may come back empty and end the loop at the check above.
				if(orderList.size() < pageSize) {
					break;
				}
			}while(true);
			return totalMoney;
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			// -1 marks a failed query, unlike 0 for null input or no orders; requestFetchCash only
			// uses the result when it is 0 or more.
			return -1;
		}
	}
	
	/**
	 * 获取可提现订单列表,并且总提现金额不能超过请求金额
	 * @param canFetchOrderList	: 可提现订单列表
	 * @param workerEntity
	 * @param fetchMaxMoney		: 最大提现金额限制
	 * @param autosave	: 是否将提成数保存到数据库中
	 * @return 可提现总金额
	 */
	@Override
	public long getCanFetchOrderList(List<HouseWorkerOrderLinkEntity> canFetchOrderList, 
			HouseWorkerUserEntity workerEntity, final Long fetchMaxMoney, boolean autosave) {
		// The total runs across all pages, so the cap applies to the whole withdrawal and not to
		// each page.
		long totalMoney = 0;
		int pageNum = 0;
		int pageSize = 200;
		try {
			// A fixed start time is passed to the service, which picks the payable orders from
			// that time on.
			long fetchStartTime = TimeUtils.getYMDTime("2019-03-01");
			do {
				final List<HouseWorkerOrderLinkEntity> orderList = 
						_houseWorkerOrderLinkService.getCanFetchCashOrderList(
								workerEntity, fetchStartTime, pageNum++, pageSize);				
				if(orderList == null || orderList.size() < 1) {
					break;
				}
				// The inner do-while(false) only wraps the for loop: the break in the cap check
				// leaves the for loop, and bContinue tells the check below to return.
				boolean bContinue = true;
				do {
					for(HouseWorkerOrderLinkEntity link : orderList) {
						try {
							final HouseServiceOrderEntity serviceOrder = 
									(HouseServiceOrderEntity)_houseServiceOrderService.get(link.getOrderId());						
							final MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(), 
									OrgTypeEnum.corp.getIndex(), workerEntity.getJobName(),workerEntity.getSkillsLevel());
							long orderMoney = HomeKeepingUtils.computeOrderMoney(serviceOrder, link , workerEntity.getCategory());						
							long commentMoney = 0;
							long distanceMoney = 0;
							long skillsMoney = 0;
							OrderCommentLogEntity mainComment = _commentLogService.getComment(
									link.getId(), OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());		
							if(mainComment == null) {
								mainComment = _commentLogService.getComment(
										serviceOrder.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());			
							}					
							commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(
									serviceOrder, link, mainComment, workerEntity.getCategory());
							distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(
									serviceOrder, link, workerEntity.getCategory());
							skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link, myJobInfoEntity , workerEntity.getCategory());	
							// With autosave the three income parts are written before the cap
							// check, so an order that then breaks the cap still has its parts
							// saved.
							if(autosave) {
								HouseWorkerOrderLinkEntity savedLink = (HouseWorkerOrderLinkEntity)HomeKeepingUtils.cloneEntityOnlyId(link);
								savedLink.setCommentMoney(commentMoney);
								savedLink.setDistanceMoney(distanceMoney);
								savedLink.setSkillsMoney(skillsMoney);
								_houseWorkerOrderLinkService.updateHouseWorkerOrder(savedLink);
							}
							long tmpMoney = totalMoney + orderMoney + commentMoney + distanceMoney + skillsMoney;
																		
							// The cap is checked before this order is counted; reaching it
							// exactly is allowed, passing it stops. So the total never exceeds
							// fetchMaxMoney. Example: cap 100, orders worth 40, 50, 30 give 40,
							// then 90; 90+30=120 is above 100, so the scan ends at 90. Later
							// orders are not tried, even smaller ones.
							if(fetchMaxMoney != null && fetchMaxMoney < tmpMoney) {
								bContinue = false;
								break;							
							}
							// The link carries its own per-order sum, which requestFetchCash later
							// copies into the fetch-order link row.
							link.setFetchMoney(orderMoney + commentMoney + distanceMoney + skillsMoney);
							logger.warn("order code: {} fetchMaxMoney:{} commentMoney:{},distanceMoney:{},skillsMoney:{}",link.getOrderCode(),
									fetchMaxMoney,commentMoney, distanceMoney, skillsMoney);
							totalMoney = tmpMoney;
							if(canFetchOrderList != null) {
								canFetchOrderList.add(link);
							}
						}catch(Exception ex) {
							logger.error(ex.getMessage(), ex);							
						}
					}				
				}while(false);				
				// Returns when the cap stopped the scan or when this was the last page.
				if(!bContinue || orderList.size() < pageSize) {
					return totalMoney;
				}				
			}while(true);
			logger.info("getCanFetchOrderList pageNum:{}", pageNum - 1);
			return totalMoney;
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			// On failure 0 is returned even if canFetchOrderList already holds some orders;
			// requestFetchCash treats 0 as too little money.
			return 0;
		}
	}

	@Override
	public boolean requestFetchCash(HouseWorkerUserEntity workerEntity, String cardNo, Integer fetchMoney, MsgResponse msg) {
		// Staying null after the first try block means validation or the log insert failed, and
		// the method returns false.
		UserFetchCashLogEntity fetchCashLog = null;
		List<HouseWorkerOrderLinkEntity> canFetchOrderList = Lists.newArrayList();
		try {
			// Every rejection below sets code -1 and a message on msg before returning false.
			if(workerEntity == null || workerEntity.getId() == null || workerEntity.getId() < 1) {
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return false;
			}
			if(fetchMoney == null || fetchMoney < 1) {
				msg.setCode(-1L);
				msg.setMsg("请输入提现金额");
				return false;
			}		
			// The card must be registered to this worker id as a houseworker and match cardNo.
			UserBankInfoEntity userBank = 
					_userBankService.getUserBankInfo(workerEntity.getId(), 
							UserTypeEnum.houseworker.getIndex(), cardNo);
			if(userBank == null) {
				msg.setCode(-1L);
				msg.setMsg("该选择自己的银行卡!");
				return false;
			}	
			// The requested amount is the cap and nothing is saved. Example: a request of 100 with
			// orders worth 40, 50 and 30 returns 90, with the first two orders in the list.
			long canFetchMoney = this.getCanFetchOrderList(canFetchOrderList, 
					workerEntity, fetchMoney.longValue(), false);
			if(canFetchMoney < 1) {
				msg.setCode(-1L);
				msg.setMsg("提现金额太少,申请失败");
				logger.error("申请提现失败{}-{}-{} 提现金额:{}",workerEntity.getId(),
						workerEntity.getMobile(),
						workerEntity.getUserName(),
						fetchMoney);
				return false;
			}
			fetchCashLog = new UserFetchCashLogEntity();					
			fetchCashLog.setUserId(workerEntity.getId());
			fetchCashLog.setUserType(UserTypeEnum.houseworker.getIndex());
			fetchCashLog.setCorpId(workerEntity.getCorpId());
			fetchCashLog.setBankCardNo(userBank.getCardNo());
			// A new log starts at the none progress state, with cashMoney set to the capped total.
			fetchCashLog.setProgress(FetchCash4ProgressEnum.none.getIndex());
			fetchCashLog.setCashMoney(canFetchMoney);
			fetchCashLog.setFetchTime(System.currentTimeMillis());		
			// The entity returned by add replaces the local one, and its id is what the link rows
			// point to.
			fetchCashLog = (UserFetchCashLogEntity)_userFetchCashService.add(fetchCashLog);
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			msg.setCode(-1L);
			msg.setMsg("系统错误，请联系管理员!");
			fetchCashLog = null;
		}		
		if(fetchCashLog == null) {
			return false;
		}
		try {
			// With no orders the log just added is deleted and code -100 is returned.
			if(canFetchOrderList.size() < 1) {
				_userFetchCashService.delete(fetchCashLog.getId());
				msg.setCode(-100L);
				msg.setMsg("申请提现失败!");				
				logger.error("申请提现失败{}-{}-{} 提现金额:{},没有可提现的订单",workerEntity.getId(),
						workerEntity.getMobile(),
						workerEntity.getUserName(),
						fetchMoney);
				return false;
			}
			for(HouseWorkerOrderLinkEntity link : canFetchOrderList) {
				try {
					FetchOrderLinkEntity fetchLinker = new FetchOrderLinkEntity();
					fetchLinker.setUserFetchId(fetchCashLog.getId());
					fetchLinker.setOrderId(link.getId());
					fetchLinker.setOrderType(OrderTypeEnum.getType(link));
					// An order without a fetch money is stored as -1.
					fetchLinker.setFetchMoney(link.getFetchMoney() == null ? -1L : link.getFetchMoney().longValue());
					_fetchOrderLinkService.add(fetchLinker);
				}catch(Exception ex) {
					logger.error(ex.getMessage(), ex);
				}					
			}
			// Recomputes the total from the links actually stored. Example: a log of 90 from
			// orders of 40 and 50 where the 50 link failed to add gives 40, so the log is updated
			// to 40.
			long actualMoney = getFetchOrderMoneyByFetchLogID(workerEntity, fetchCashLog.getId());
			if(actualMoney >= 0 && actualMoney != fetchCashLog.getCashMoney().longValue()) {
				logger.warn("申请的提现金额{} 与实际的{} 不一致!!!",fetchCashLog.getCashMoney(), actualMoney);
				fetchCashLog.setCashMoney(actualMoney);
				_userFetchCashService.update(fetchCashLog);				
			}
			return true;
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			msg.setCode(-2000L);
			msg.setMsg("系统错误，请联系管理员!");
			// Rollback: deletes the log and calls resetFetchCashe on it, with code -2000 so
			// callers can tell this from the earlier failures.
			_userFetchCashService.delete(fetchCashLog.getId());
			_fetchOrderLinkService.resetFetchCashe(fetchCashLog.getId());
			return false;
		}		
	}
}
