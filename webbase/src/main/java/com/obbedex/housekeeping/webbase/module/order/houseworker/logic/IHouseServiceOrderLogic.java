/*
 * Declares the service-order logic for HouseServiceOrderEntity on top of the generic IEntityLogic.
 * It covers lookups by code, contract or e-shop order, statistics, creating orders from a
 * contract, choosing workers and clearing the cache. It also exposes its mapper through getDao.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IHouseServiceOrderMapper;

import java.util.List;
import java.util.Map;

public interface IHouseServiceOrderLogic extends IEntityLogic<HouseServiceOrderEntity> {

	public IHouseServiceOrderMapper getDao();

	public void delAllCache();

	public HouseServiceOrderEntity getByCode(Long corpId, String code, boolean withWorker);

	public List<HouseServiceOrderEntity> statsEshopOrder(Wheres wheres, String startDate, String endDate, long orgId, long goodsId, Long categoryType);

	public List<HouseServiceOrderEntity> stats4Org(Long orgId, Integer statsType, Long corpId, Long userId);

	public List<HouseServiceOrderEntity> getCustomerOrderList(Long customerId, Integer noWorker, Integer noWorker2);

	/**
	 * count is a nullable Integer while loopCount is a primitive int, so only count may be passed
	 * as null; the result is a list of link lists, not a flat list.
	 */
	public List<List<HouseWorkerOrderLinkEntity>> getlastHouseWorkerLinkListByCustomer(Long useId, Integer count, int loopCount);

	public List<HouseServiceOrderEntity> getOrderByContract(Long corpId, String subCode);
	
	public List<HouseServiceOrderEntity> getOrderByElectricalOrder(Long corpId, String orderCode);

	/**
	 * Overload of the two-argument lookup that also takes a goods code and a service type.
	 */
	public List<HouseServiceOrderEntity> getOrderByElectricalOrder(Long corpId, String orderCode,Long goodCode,Integer serviceType);

	/**
	 * Returns a list, so a single contract goods entry may produce more than one order.
	 */
	public List<HouseServiceOrderEntity> createOrderByContractInfo(ContractInfoEntity contract, ContractGoodsLinkEntity goods, Integer randomDistribution, MsgResponse msgReasponse);

	public long getUserOrderCount(Long customerId, Integer serviceMon, Long year, Long month, Integer day, Integer status);

	/**
	 * serviceMon is a primitive int here, so unlike the Integer parameters it cannot be null.
	 */
	public List<HouseWorkerUserEntity> selectWorker(Long userId, Integer workerCount, int serviceMon, Long date,
			OrgScheduleConfigEntity scheduleConfig, Map<String, String> filterHouseWorker);

	public int resetWorkersCount(HouseServiceOrderEntity order);

	public void onUserAddressModifyLinkOrg(Long orgId, Long userId, Integer orderId);

	public void computeTotalServiceTime(HouseServiceOrderEntity order);


	/**
	 * Both e-shop counts take only an eorderCode, with no corpId, and return int, while
	 * getUserOrderCount returns long.
	 */
	int getEshopOrderFinishedCount(String eorderCode);

	int getEshopOrderCount(String eorderCode);
}
