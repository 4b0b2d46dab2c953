/*
 * Handles a house worker's cash-withdrawal request. It picks the worker's withdrawable order links
 * page by page, totals each order's earnings, saves a withdrawal log and ties each chosen order to
 * that log. Each order earns its base order money; only when the order's financial audit state is
 * Pass does it also earn comment, distance and job-skill amounts. requestFetchCash drives the
 * flow: it validates the input, calls getCanFetchOrderList to fill the order list and get the
 * total, saves the log and adds link rows. It then re-totals through
 * getFetchOrderMoneyByFetchLogID and corrects the logged amount if the two totals differ.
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
 * All fields are Guice-injected services; request data lives only in parameters and locals.
 */
public class WorkerAppLogicImpl implements IWorkerAppLogic {
	protected static final Logger logger = LoggerFactory.getLogger(WorkerAppLogicImpl.class);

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
	IHouseWorkerService _houseWorkerService ;

	
	
	
	/**
	 * Sums the same four money parts for every order already linked to the given fetch log, paging
	 * 200 rows at a time within the worker's corp. Returns 0 on null input; any error outside
	 * the per-order loop is thrown to the caller.
	 */
	long getFetchOrderMoneyByFetchLogID(HouseWorkerUserEntity workerEntity
			, Long fetchId)
	{
		if(workerEntity==null || fetchId==null)
			return 0;
		try {
			Wheres wheres = Wheres.where()
					.equal("corpId", workerEntity.getCorpId());
			
			// Paging starts at page 0, and pageNum++ passes the current value before it
			// increments. A page shorter than 200 ends the loop, so 450 linked orders are read as
			// pages 0, 1 and 2 with 200, 200 and 50 rows.
			int pageNum=0;
			int pageSize =200;
			long totalMoney=0;
			List<HouseWorkerOrderLinkEntity> orderList;
			do {
				orderList = _houseWorkerOrderLinkService
						.selectFetchOrderBySql(wheres,fetchId,pageNum++, pageSize);
				if(orderList==null || orderList.size()<1)
					break;
				for(HouseWorkerOrderLinkEntity link : orderList )
				{
					// If one order fails, the error is logged and that order adds nothing, so the
					// total can fall short of the full sum of linked orders.
					try {
						HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(link.getOrderId());					
						MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(), OrgTypeEnum.corp.getIndex()
								, workerEntity.getJobName(), workerEntity.getSkillsLevel());					
						long money = HomeKeepingUtils.computeOrderMoney(serviceOrder,link);
						long commentMoney = 0;
						long distanceMoney = 0;
						long skillsMoney = 0;
						// Orders whose financial audit is not Pass (or has no state) count only
						// their base money.
						if(serviceOrder.getFinancialAuditState() !=null
								&& serviceOrder.getFinancialAuditState().intValue()== AuditStateEnum.Pass.getIndex())
						{
							// The comment is looked up on the worker link first and then falls
							// back to the service order. It may still be null when it is passed to
							// the comment computation.
							OrderCommentLogEntity mainComment = _commentLogService.getComment(link.getId(), OrderTypeEnum.houseworker.getIndex()
									, CommentTypeEnum.all.getIndex());
							if(mainComment==null)  {
								mainComment = _commentLogService.getComment(serviceOrder.getId(), OrderTypeEnum.service.getIndex()
										, CommentTypeEnum.all.getIndex());
							}	
							
							commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder,link, mainComment);
							distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder,link);
							skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link, myJobInfoEntity);
						}
						
						totalMoney +=money + commentMoney + distanceMoney + skillsMoney;
					} catch (Exception e) {
						logger.error(e.getMessage(),e);
					}				
				}
				
				
			} while (orderList.size()>=pageSize);	
			return totalMoney;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			// Wrapping the error makes requestFetchCash's second catch block handle it, which
			// removes the saved log and its links.
			throw new IllegalStateException(e);
		}
	}	
	
	/**
	 * Adds to canFetchOrderList (when it is non-null) the orders whose summed earnings stay below
	 * fetchMaxMoney, and returns their total. Each chosen link's fetchMoney is set to that order's
	 * own earning. With a null fetchMaxMoney, every withdrawable order is taken.
	 */
	@Override
	public long getCanFetchOrderList(List<HouseWorkerOrderLinkEntity> canFetchOrderList, HouseWorkerUserEntity workerEntity
			, Long fetchMaxMoney){
		long totalMoney=0;
		int pageNum=0;
		int pageSize =200;
		try {
			// A fixed start time limits which orders the service query returns as withdrawable.
			long startTime = TimeUtils.getYMDTime("2018-11-01");			
			List<HouseWorkerOrderLinkEntity> orderList;
			do {
				orderList = _houseWorkerOrderLinkService
						.getCanFetchCashOrderList(workerEntity, startTime,pageNum++, pageSize);
				if(orderList==null || orderList.size()<1)
					break;
				// The flag carries the stop out of the inner loop so that no further pages are
				// read.
				boolean isbreak =false;
				for(HouseWorkerOrderLinkEntity link : orderList )
				{
					try {
						HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(link.getOrderId());	
						
						MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(workerEntity.getCorpId(), OrgTypeEnum.corp.getIndex()
								, workerEntity.getJobName(), workerEntity.getSkillsLevel());
						
						long money = HomeKeepingUtils.computeOrderMoney(serviceOrder,link);
						long commentMoney = 0;
						long distanceMoney = 0;
						long skillsMoney = 0;
						
						if(serviceOrder.getFinancialAuditState() !=null
								&& serviceOrder.getFinancialAuditState().intValue()== AuditStateEnum.Pass.getIndex())
						{
							OrderCommentLogEntity mainComment = _commentLogService.getComment(link.getId(), OrderTypeEnum.houseworker.getIndex()
									, CommentTypeEnum.all.getIndex());
							if(mainComment==null)
							{
								mainComment = _commentLogService.getComment(serviceOrder.getId(), OrderTypeEnum.service.getIndex()
										, CommentTypeEnum.all.getIndex());
							}					
							commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder,link, mainComment);
							distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder,link);
							skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link, myJobInfoEntity);
						}
						// Worked example: with fetchMaxMoney 100, a running total of 60 and a next
						// order worth 40, tempTotal becomes 100 and collection stops. The method
						// returns 60 and does not add that order. Because reaching the cap exactly
						// also stops collection, a non-null cap always gives a result strictly
						// below it.
						long tempTotal = totalMoney;
						tempTotal += money + commentMoney + distanceMoney + skillsMoney;
						
						// stop collecting orders once the requested amount would be reached
						if(fetchMaxMoney!=null && fetchMaxMoney<=tempTotal)
						{							
							isbreak=true;						
							break;
						}
						
						// requestFetchCash reads this value when it writes each link row.
						link.setFetchMoney(money + commentMoney + distanceMoney + skillsMoney);
						totalMoney +=money + commentMoney + distanceMoney + skillsMoney;	
						if(canFetchOrderList!=null)
							canFetchOrderList.add(link);						
					} catch (Exception e) {
						// A failing order is skipped, and paging goes on with the next one.
						logger.error(e.getMessage(),e);
					}				
				}		
				if(isbreak)
					break;
				
			} while (orderList.size()>=pageSize);		
			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			// An error outside the per-order loop returns 0, which requestFetchCash rejects as too
			// little to withdraw.
			totalMoney=0;
		}		
		return totalMoney;
	}
	

	/**
	 * Returns true only after the log is saved and its links are processed; every false return
	 * sets msg first. Code -1 marks a failure before the log exists, -100 means no orders were
	 * found, and -2000 is an error after the log was saved.
	 */
	@Override
	public boolean requestFetchCash(HouseWorkerUserEntity workerEntity
			, String cardNo, Integer fetchMoney, MsgResponse msg) {			  	
		
		UserFetchCashLogEntity fetchCashLog=null;			
		List<HouseWorkerOrderLinkEntity> canFetchOrderList=Lists.newArrayList();
		try {
			if(workerEntity  == null || workerEntity.getId()==null || workerEntity.getId()<1)
			{
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return false;
			}
			if(fetchMoney==null || fetchMoney.intValue()<1)
			{
				msg.setCode(-1L);
				msg.setMsg("请输入提现金额");
				return false;
			}
					
			// The card must be registered to this worker as a house worker; the lookup uses the
			// worker id, the user type and the card number.
			UserBankInfoEntity userBank = _userBankService.getUserBankInfo(workerEntity.getId(), UserTypeEnum.houseworker.getIndex(), cardNo);
			if(userBank==null)
			{
				msg.setCode(-1L);
				msg.setMsg("该选择自己的银行卡!");
				return false;
			}			
			// The requested amount is passed as a cap. The log records the returned total, which
			// is below the request, not the requested amount itself.
			long canFetchMoney = this.getCanFetchOrderList(canFetchOrderList, workerEntity, fetchMoney.longValue());	
			if(canFetchMoney<1)
			{
				msg.setCode(-1L);
				msg.setMsg("提现金额太少,申请失败");			
				logger.error("申请提现失败{}-{}-{} 提现金额:{}",workerEntity.getId(),workerEntity.getMobile(),workerEntity.getUserName()
						,fetchMoney);
				return false;
			}
			
			fetchCashLog = new UserFetchCashLogEntity();
			fetchCashLog.setUserId(workerEntity.getId());
			fetchCashLog.setUserType(UserTypeEnum.houseworker.getIndex());
			fetchCashLog.setCorpId(workerEntity.getCorpId());				
			fetchCashLog.setBankCardNo(userBank.getCardNo());
			// A new request starts at the none progress state.
			fetchCashLog.setProgress(FetchCash4ProgressEnum.none.getIndex());
			fetchCashLog.setCashMoney(canFetchMoney);
			fetchCashLog.setFetchTime(System.currentTimeMillis());
			// The saved entity returned here supplies the id that the link rows and any rollback
			// use.
			fetchCashLog = _userFetchCashService.add(fetchCashLog);
	
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(-1L);
			msg.setMsg("系统错误，请联系管理员!");
			fetchCashLog =null;
		}
		
		// The log is null here only when the first block threw, and msg already holds the system
		// error.
		if(fetchCashLog==null)
			return false;
		
		try {
			
			// With no orders chosen, the just-saved log is deleted so that no empty request
			// remains.
			if(canFetchOrderList.size()<1)
			{
				_userFetchCashService.delete(fetchCashLog.getId());
				msg.setCode(-100L);
				msg.setMsg("申请提现失败!");
				logger.error("申请提现失败{}-{}-{} 提现金额:{},没有可提现的订单",workerEntity.getId(),workerEntity.getMobile(),workerEntity.getUserName()
						,fetchMoney);
				return false;
			}
			
			for(HouseWorkerOrderLinkEntity link:canFetchOrderList)
			{
				// A link that fails to save is logged and skipped, so the log can end up with
				// fewer links than chosen orders; the recount below reflects this.
				try {
					FetchOrderLinkEntity fetchLinker = new FetchOrderLinkEntity();
					fetchLinker.setUserFetchId(fetchCashLog.getId());
					fetchLinker.setOrderId(link.getId());;
					fetchLinker.setOrderType(OrderTypeEnum.getType(link));
					// -1 is stored when the link carries no fetch money.
					fetchLinker.setFetchMoney(link.getFetchMoney()==null?-1:link.getFetchMoney().longValue());
					_fetchOrderLinkService.add(fetchLinker);
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
				}				
			}
			// Re-totals from the stored links. For example, orders of 30, 20 and 10 give 60, but
			// if the 10 link failed to save, the recount is 50 and the log is updated to 50.
			long fetchMoney3 = this.getFetchOrderMoneyByFetchLogID(workerEntity, fetchCashLog.getId());
			if(fetchMoney3 != fetchCashLog.getCashMoney().longValue())
			{
				logger.warn("申请的提现金额{} 与实际的{} 不一致!!!",fetchCashLog.getCashMoney(),
						fetchMoney3);
				fetchCashLog.setCashMoney(fetchMoney3);
				_userFetchCashService.update(fetchCashLog);
			}
			
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setCode(-2000L);
			msg.setMsg("系统错误，请联系管理员!");
			
			// Rollback deletes the log and calls resetFetchCashe with its id for the links already
			// written.
			_userFetchCashService.delete(fetchCashLog.getId());
			_fetchOrderLinkService.resetFetchCashe(fetchCashLog.getId());
			return false;
		}
		
	
	}
	
	

}
