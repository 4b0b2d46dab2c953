package com.obbedex.housekeeping.webapi.module.mgr.stats.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;

import java.util.List;

/**
 * Statistics for the management side. Each count or sum returns 0 when inputs are missing, the org
 * type is not handled, no row matches or the query fails, so a zero does not distinguish "no data"
 * from "error".
 */
public interface IMgrStatsLogic {
	
	/**
	 * 
	* @Description:查询中心/门店的保洁员数量
	* @param @param orgId
	* @param @param orgType
	* @param @param startTime
	* @param @param endTime
	* @param @return    参数
	* @return int
	 */
	int statsShopWorkers(Long orgId,Integer orgType,Long startTime,Long endTime);
	
	/**
	 * 
	* @Description:查询社区的保洁员的数量
	* @param @param corpId
	* @param @param province
	* @param @param city
	* @param @param district
	* @param @param community
	* @param @return    参数
	* @return int
	 */
	int statsCommunityWorkers(Long corpId,String province,String city,String district,String community,Long startTime,Long endTime);
	
	/**
	 * 
	* @Description:查询中心/门店的实际收款
	* @param @param orgId
	* @param @param orgType
	* @param @param startTime
	* @param @param endTime
	* @param @param financeState  0:完成 1：运营审核通过、2：财务审核通过
	* @param @return    参数
	* @return long
	 */
	long statsShopActualPayment(Long orgId,Integer orgType,Long startTime,Long endTime,int financeState);
	/**
	 * 
	* @Description:查询社区的实际收款
	* @param @param corpId
	* @param @param province
	* @param @param city
	* @param @param district
	* @param @param community
	* @param @param startTime
	* @param @param endTime
	* @param @param financeState 0:完成 1：运营审核通过、2：财务审核通过
	* @param @return    参数
	* @return long
	 */
	long statsCommunityActualPayment(Long corpId,String province,String city,String district,String community,Long startTime,Long endTime,int financeState);
	
	/**
	 * 
	* @Description:智能分析保洁员的状态：工作、休假、服务中
	* @param @param houseWorker
	* @param @param orderList
	* @param @return    参数
	* @return Integer
	 */
	Integer analysisWorkerState(HouseWorkerUserEntity houseWorker,List<HouseWorkerOrderLinkEntity> orderList);
	
	
}
