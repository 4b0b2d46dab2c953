/*
 * Computes statistics for the management screens: how many distinct workers finished orders, and
 * the summed actual payment of finished orders, within a booking-time window, for either a shop or
 * a customer community. Each stats method builds a Wheres filter and passes it, with a raw select
 * list and group-by clause, to a DAO taken from an injected order logic. It then reads the
 * aggregate from the count property of the first returned row. Worker counts query worker–order
 * link records and payments query service order records. analysisWorkerState works only in memory,
 * on one worker and that worker's order links.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.AuditStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.workStateTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.module.mgr.stats.logic.IMgrStatsLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IOrderCommentLogLogic;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MgrStatsLogicImpl implements IMgrStatsLogic {
	/**
	 * Used only to record exceptions that the stats methods catch and turn into a zero result.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(MgrStatsLogicImpl.class);

	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;
	@Inject
	IOrderCommentLogLogic _orderCommentLogic;

	@Override
	public int statsShopWorkers(Long orgId, Integer orgType, Long startTime, Long endTime) {
		if(orgId == null || orgType == null || startTime == null || endTime == null){
			return 0;
		}
		
		//只统计门店，其他机构类型直接返回0
		if(orgType.intValue() != OrgTypeEnum.shop.getIndex()){
			return 0;
		}
		
		try {
			// The bookTime bounds are exclusive (gt/lt), so an order booked exactly at startTime
			// or endTime is not counted.
			Wheres wheres = Wheres.where().equal("orgId",orgId).equal("orgType", orgType).equal("orderProgress", Order4ProgressEnum.finished.getIndex())
					.gt("bookTime", startTime).lt("bookTime", endTime);
			// count(distinct houseworker_mobile) counts a worker once however many orders they
			// finished; e.g. three finished orders by two mobiles gives 2. Because the filter pins
			// orgId and orgType, the group-by yields at most one row, which is why only get(0) is
			// read.
			List<HouseWorkerOrderLinkEntity> list = _houseWorkerOrderLinkLogic.getDao().getWhereEntityWithGroupBy(HouseWorkerOrderLinkEntity.class, wheres, null, 
					"org_id, org_type,count(distinct(houseworker_mobile)) as count ", "group by org_id,org_type", null, null);
			if(list == null || list.isEmpty()){
				return 0;
			}
			
			Long count = list.get(0).getCount();
			if(count == null){
				return 0;
			}
			return count.intValue();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public int statsCommunityWorkers(Long corpId, String province, String city, String district, String community,
			Long startTime, Long endTime) {
		// Empty strings count as missing here through StringUtils.isEmpty; startTime and endTime
		// are not part of this check.
		if(corpId == null || StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district)
				|| StringUtils.isEmpty(community)){
			return 0;
		}
		
		try {
			Wheres wheres = Wheres.where().equal("corpId",corpId).equal("orderProgress",Order4ProgressEnum.finished.getIndex())
					.gt("bookTime", startTime).lt("bookTime", endTime);
			// Workers are matched by the customer's address on the order, not by the organisation
			// they belong to.
			wheres = wheres.equal("customerProvince", province).equal("customerCity", city)
					.equal("customerDistrict", district).equal("customerCommunity", community);
			List<HouseWorkerOrderLinkEntity> list = _houseWorkerOrderLinkLogic.getDao().getWhereEntityWithGroupBy(HouseWorkerOrderLinkEntity.class, wheres, null, 
					"org_id, org_type,count(distinct(houseworker_mobile)) as count ", "group by customer_province,customer_city,customer_district,customer_community", null, null);
			if(list == null || list.isEmpty()){
				return 0;
			}
			
			Long count = list.get(0).getCount();
			if(count == null){
				return 0;
			}
			return count.intValue();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return 0;
		}
	}

	@Override
	public long statsShopActualPayment(Long orgId, Integer orgType, Long startTime, Long endTime, int financeState) {
		if(orgId == null || orgType == null || startTime == null || endTime == null){
			return 0;
		}
		//中心、门店统计中心所在门店的实际收款
		//社区是统计社区的实际收款
		if(orgType.intValue() != OrgTypeEnum.shop.getIndex()){
			return 0;
		}
		long output = 0;
		try {
			Wheres wheres = Wheres.where().equal("orderProgress", Order4ProgressEnum.finished.getIndex())
					.gt("bookTime", startTime).lt("bookTime", endTime);
			wheres = wheres.equal("orgId",orgId).equal("orgType", orgType);
			
			// financeState picks which audit column must equal Pass: 0 uses auditState, 1 uses
			// financialAuditState, 2 uses financialVerificationState. Any other value adds no
			// audit filter, so every finished order in the window is summed.
			if(financeState == 0){
				wheres = wheres.equal("auditState", AuditStateEnum.Pass.getIndex());
			}else if(financeState ==1){
				wheres = wheres.equal("financialAuditState", AuditStateEnum.Pass.getIndex());
			}else if(financeState == 2){
				wheres = wheres.equal("financialVerificationState", AuditStateEnum.Pass.getIndex());
			}
			
			// sum(actual_payment) is aliased as count so that it lands in the entity's count
			// property. With no matching orders the grouped query returns no rows, and the method
			// returns 0.
			List<HouseServiceOrderEntity> list = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class, wheres, null, 
					"org_id,org_type,sum(actual_payment) as count ", "group by org_id,org_type", null, null);
			if(list == null || list.isEmpty()){
				return 0;
			}
			
			Long money = list.get(0).getCount();
			if(money == null){
				return 0;
			}
			output = money.longValue();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return output;
	}

	@Override
	public long statsCommunityActualPayment(Long corpId, String province, String city, String district, String community,
			Long startTime, Long endTime, int financeState) {
		if(corpId == null || StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district)
				|| StringUtils.isEmpty(community)){
			return 0;
		}
		long output = 0;
		try {
			Wheres wheres = Wheres.where().equal("orderProgress",Order4ProgressEnum.finished.getIndex()).gt("bookTime", startTime).lt("bookTime", endTime);
			wheres = wheres.equal("corpId", corpId).equal("customerProvince", province).equal("customerCity", city)
					.equal("customerDistrict", district).equal("customerCommunity", community);
			// Same financeState mapping as in the shop variant, applied on top of the community
			// address filter.
			if(financeState == 0){
				wheres = wheres.equal("auditState", AuditStateEnum.Pass.getIndex());
			}else if(financeState ==1){
				wheres = wheres.equal("financialAuditState", AuditStateEnum.Pass.getIndex());
			}else if(financeState == 2){
				wheres = wheres.equal("financialVerificationState", AuditStateEnum.Pass.getIndex());
			}
			
			List<HouseServiceOrderEntity> list = _houseServiceOrderLogic.getDao().getWhereEntityWithGroupBy(HouseServiceOrderEntity.class, wheres, null, 
					"org_id,org_type,sum(actual_payment) as count ", "group by customer_province,customer_city,customer_district,customer_community", null, null);
			if(list == null || list.isEmpty()){
				return 0;
			}
			
			Long money = list.get(0).getCount();
			if(money == null){
				return 0;
			}
			output = money.longValue();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return output;
	}

	/**
	 * Starts from work and switches to servicing at the first link that has started but not
	 * completed. Only when no such link exists does the worker's isWork value matter, so servicing
	 * always wins over leave.
	 */
	@Override
	public Integer analysisWorkerState(HouseWorkerUserEntity houseWorker, List<HouseWorkerOrderLinkEntity> orderList) {
		//有服务中的工单就显示服务中，否则工作中
		Integer workState = workStateTypeEnum.work.getIndex();
		if(orderList != null){
			for(HouseWorkerOrderLinkEntity workerOrder : orderList){
				// Times at or below 1000 are treated as unset. For example, startWorkTime 5000
				// with completeWorkTime 0 or null means servicing, while startWorkTime 5000 with
				// completeWorkTime 8000 is skipped. The break stops at the first match.
				if(workerOrder.getStartWorkTime() != null && workerOrder.getStartWorkTime() > 1000 
						&& (workerOrder.getCompleteWorkTime() == null || workerOrder.getCompleteWorkTime() < 1000)){
					//开始服务的时间 不为空，完结时间为空， 说明在服务
					workState = workStateTypeEnum.servicing.getIndex();
					break;
				}
			}
		}
		if(workState.intValue() == workStateTypeEnum.work.getIndex()){
			workState = workStateTypeEnum.work.getIndex();
			//休假的话
			if(houseWorker.getIsWork() != null && houseWorker.getIsWork() == 1){
				// isWork equal to 1 maps to leave; null or any other value keeps work.
				workState = workStateTypeEnum.leave.getIndex();
			}
		}
		return workState;
	}

}
