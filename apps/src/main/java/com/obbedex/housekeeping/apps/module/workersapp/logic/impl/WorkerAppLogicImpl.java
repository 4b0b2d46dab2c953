/*
 * Handles a house worker's cash withdrawal request. requestFetchCash checks the worker, the amount
 * and the bank card, then calls getFetchOrderList to pick withdrawable orders up to the requested
 * amount. It then writes a withdrawal log, tags each picked order link with that log's id, and
 * recomputes the total through getFetchOrderByFetchLogID to correct the logged amount. Both
 * summing methods price an order the same way: base order money plus comment, distance and
 * job-skill income, all from HomeKeepingUtils. They share no state beyond the injected services.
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
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IUserBankInfoService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only injected service references and no per-request state, so all request data moves
 * through method parameters and the MsgResponse.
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
	IOrderCommentLogService _commentLogService;
	@Inject
	IMyJobInfoService _myJobInfoService;
	@Inject
	IHouseWorkerService _houseWorkerService;
	
	/**
	 * 根据提现记录计算其关联订单的总金额
	 * @param workerEntity 家政人员
	 * @param fetchId 提现记录ID
	 * @return 总金额，参数为空时为0，出错时抛出异常
	 */
	long getFetchOrderByFetchLogID(HouseWorkerUserEntity workerEntity,Long fetchId){
		if(workerEntity==null || fetchId==null)return 0L;
		long totalMoney = 0;
		try {
			// Selects the links already tagged with this withdrawal log id, so the sum covers only
			// orders whose tagging update succeeded.
			Wheres wheres = Wheres.where().equal("userFetchCashId", fetchId);
			
			// Pages start at 0, and the post-increment in the query call moves to the next page on
			// each pass.
			int pageNum = 0;
			int pageSize = 200;
			List<HouseWorkerOrderLinkEntity> orderList = null;
			do {
				orderList = _houseWorkerOrderLinkService.selectOrderBySql(wheres, pageNum++, pageSize);
				if(orderList!=null && orderList.size()>0){
					for(HouseWorkerOrderLinkEntity link:orderList){
						try{
							// A failure on one order is logged and that order adds nothing. Only
							// an error outside the per-order block makes the whole method throw.
							HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(link.getOrderId());
		    				// The job lookup uses only the worker's corp, job name and skill
		    				// level, so it returns the same record for every order in the loop.
		    				MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(
		    						workerEntity.getCorpId(),
		    						OrgTypeEnum.corp.getIndex(), workerEntity.getJobName(), workerEntity.getSkillsLevel());
		    				
		    				long money = HomeKeepingUtils.computeOrderMoney(serviceOrder, link);
		    				// The comment on the worker's own order link is preferred; the service
		    				// order's overall comment is used only when the link has none.
		    				OrderCommentLogEntity mainComment = _commentLogService.getComment(link.getId(), OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
		    				if(mainComment == null){
		    					mainComment = _commentLogService.getComment(serviceOrder.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
		    				}
		    				long commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder,link,mainComment);
		    				
		    				long distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, link);
		    				long skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link, myJobInfoEntity);
		    				
		    				totalMoney += money + commentMoney + distanceMoney + skillsMoney;
						}catch(Exception e){
							logger.error(e.getMessage(),e);
						}
					}
					// A short page is the last one. A full page of exactly 200 leads to one more
					// query, which comes back empty and ends the loop through the else branch.
					if(orderList.size()<pageSize)break;
				}else break;
			} while (true);
			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			// The wrapped exception reaches the second try block in requestFetchCash, which
			// deletes the log and resets the tagged links.
			throw new RuntimeException(e);
		}
		return totalMoney;
	}
	
	/**
	 * Sums the payable amount of the worker's withdrawable orders, page by page, and stops before
	 * an order that would pass fetchMaxMoney. A null fetchMaxMoney means no limit. Each counted
	 * order is added to canFetchOrderList when that list is non-null. Returns 0 on an error outside
	 * the per-order calculation.
	 */
	@Override
	public long getFetchOrderList(List<HouseWorkerOrderLinkEntity> canFetchOrderList,
			HouseWorkerUserEntity workerEntity,Long fetchMaxMoney) {
		long totalMoney = 0;
		int pageNum = 0;
		int pageSize = 200;
		try {
			// Passes a fixed start time to the service query, so it bounds which orders are
			// offered for withdrawal.
			long startTime = TimeUtils.getYMDTime("2018-11-01");
			List<HouseWorkerOrderLinkEntity> orderList = null;
			boolean isbreak = false;
			do {
				orderList = _houseWorkerOrderLinkService.getCanFetchCashOrderList(workerEntity, startTime, pageNum++, pageSize);
				if(orderList!=null && orderList.size()>0){
					for(HouseWorkerOrderLinkEntity link:orderList){
						try{
							HouseServiceOrderEntity serviceOrder = _houseServiceOrderService.get(link.getOrderId());
		    				MyJobInfoEntity myJobInfoEntity = _myJobInfoService.getMyJob(
		    						workerEntity.getCorpId(),
		    						OrgTypeEnum.corp.getIndex(), workerEntity.getJobName(), workerEntity.getSkillsLevel());
		    				
		    				long money = HomeKeepingUtils.computeOrderMoney(serviceOrder, link);
		    				OrderCommentLogEntity mainComment = _commentLogService.getComment(link.getId(), OrderTypeEnum.houseworker.getIndex(), CommentTypeEnum.all.getIndex());
		    				if(mainComment == null){
		    					mainComment = _commentLogService.getComment(serviceOrder.getId(), OrderTypeEnum.service.getIndex(), CommentTypeEnum.all.getIndex());
		    				}
		    				long commentMoney = HomeKeepingUtils.computeHouswWorkerIncomeByComment(serviceOrder,link,mainComment);
		    				
		    				long distanceMoney = HomeKeepingUtils.computeHouswWorkerIncomeByDistance(serviceOrder, link);
		    				long skillsMoney = HomeKeepingUtils.computeHouswWorkerIncomeByJobSkills(serviceOrder, link, myJobInfoEntity);
		    				
		    				// The limit test runs before the order's amount is added and the link is
		    				// collected, so the order that would pass fetchMaxMoney is neither counted
		    				// nor collected. Example: with a limit of 100 and orders worth 60 and 50,
		    				// the method returns 60 and collects only the first order.
		    				if(fetchMaxMoney!=null && fetchMaxMoney<totalMoney + money + commentMoney + distanceMoney + skillsMoney){isbreak=true;break;}
		    				totalMoney += money + commentMoney + distanceMoney + skillsMoney;
		    				if(canFetchOrderList!=null )canFetchOrderList.add(link);
						}catch(Exception e){
							logger.error(e.getMessage(),e);
						}
					}
				}else break;
			} while (!isbreak && orderList.size()>=pageSize);
			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			// Returning 0 makes requestFetchCash reject the request as too small, not report a
			// system error.
			return 0;
		}
		return totalMoney;
	}

	@Override
	public boolean requestFetchCash(HouseWorkerUserEntity workerEntity,String cardNo, Integer fetchMoney,MsgResponse msg) {
		UserFetchCashLogEntity fetchCashLog = null;
		List<HouseWorkerOrderLinkEntity> canFetchOrderList = Lists.newArrayList();
		
		try{
			// A null or non-positive worker id is rejected before any service is called.
			if(workerEntity==null || workerEntity.getId()==null || workerEntity.getId()<1){
				msg.setCode(-1L);
				msg.setMsg("请求参数错误");
				return false;
			}
			if(fetchMoney==null || fetchMoney<1){
				 msg.setCode(-1L);
				 msg.setMsg("请输入提现金额");
				 return false;
			}
			
			// The card is looked up by worker id, worker user type and card number, so a card
			// number the worker has not registered gives null and is refused.
			UserBankInfoEntity userBank = _userBankService.getUserBankInfo(workerEntity.getId(), UserTypeEnum.houseworker.getIndex(), cardNo);
			if(userBank==null ){
				 msg.setCode(-1L);
				 msg.setMsg("该选择自己的银行卡!");
				 return false;
			}
			
			//判断能够提现的金额
			long canFetchMoney = getFetchOrderList(canFetchOrderList,workerEntity,Long.valueOf(fetchMoney));
			if(canFetchMoney<1){
				msg.setCode(-1L);
				msg.setMsg("提现金额太少,申请失败");
				logger.error("申请提现失败{}-{}-{} 提现金额:{}", workerEntity.getId(),workerEntity.getMobile(),workerEntity.getUserName(),fetchMoney);
				return false;
			}
			
			//申请提现的记录
			fetchCashLog = new UserFetchCashLogEntity();
			fetchCashLog.setUserId(workerEntity.getId());
			fetchCashLog.setUserType(UserTypeEnum.houseworker.getIndex());
			fetchCashLog.setCorpId(workerEntity.getCorpId());
			fetchCashLog.setBankCardNo(userBank.getCardNo());
			fetchCashLog.setProgress(FetchCash4ProgressEnum.none.getIndex());
			// The log records the computed total, not the amount the worker asked for.
			fetchCashLog.setCashMoney(canFetchMoney);
			fetchCashLog.setFetchTime(System.currentTimeMillis());
			// The stored entity returned by add supplies the id used to tag orders and, on
			// failure, to delete the log.
			fetchCashLog = _userFetchCashService.add(fetchCashLog);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			msg.setCode(-1L);
			msg.setMsg("系统错误，请联系管理员!");
			// Clearing the log here makes the check below return false for every failure in this
			// block.
			fetchCashLog = null;
		}
		if(fetchCashLog==null)return false;
		
		//更新对应的单子
		try{
			// A positive total with no collected orders is not expected. The log record already
			// exists at this point, so it is deleted before returning.
			if(canFetchOrderList.size()<1){
				_userFetchCashService.delete(fetchCashLog.getId());
				msg.setCode(-100L);
				msg.setMsg("申请提现失败!");
				logger.error("申请提现失败{}-{}-{} 提现金额:{},没有可提现的订单", workerEntity.getId(),workerEntity.getMobile(),workerEntity.getUserName(),fetchMoney);
				return false;
			}
			
			for(HouseWorkerOrderLinkEntity link:canFetchOrderList){
				try{
    				// The update is sent on the object returned by cloneEntityOnlyId rather than
    				// on the listed link, with only the withdrawal id set on it.
    				HouseWorkerOrderLinkEntity fetchOrder = (HouseWorkerOrderLinkEntity)HomeKeepingUtils.cloneEntityOnlyId(link);
    				fetchOrder.setUserFetchCashId(fetchCashLog.getId());
    				_houseWorkerOrderLinkService.updateHouseWorkerOrder(fetchOrder);
    			}catch(Exception e){
    				// A failed tag is logged and the loop goes on with the other links; the
    				// recheck below brings the logged amount in line with the orders actually
    				// tagged.
    				logger.error(e.getMessage(),e);
    			}
			}
			
			//再次验证下提现金额
			long fetchedMoney = getFetchOrderByFetchLogID(workerEntity, fetchCashLog.getId());
			if(fetchedMoney!=fetchCashLog.getCashMoney()){
				logger.warn("申请的提现金额与实际的不一致!!!");
				fetchCashLog.setCashMoney(fetchedMoney);
				_userFetchCashService.update(fetchCashLog);
			}
			
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			msg.setCode(-2000L);
			msg.setMsg("系统错误，请联系管理员!");
			_userFetchCashService.delete(fetchCashLog.getId());
			// Clears the withdrawal id from any links already tagged with this log, so those
			// orders can be picked again by a later request.
			_houseWorkerOrderLinkService.resetFetchCashe(fetchCashLog.getId());
			return false;
		}
		return true;
	}

	
	

	
}
