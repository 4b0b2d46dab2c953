/*
 * Declares the logic for links between house-service orders and house workers, built on the
 * generic IEntityLogic. It covers lookups by order, customer or worker, dispatching and
 * re-dispatching workers, and availability checks. It also covers statistics, additional-money
 * computation and refreshing order info.
 */
package com.obbedex.housekeeping.webbase.module.order.houseworker.logic;

import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.mapper.IHouseWorkerOrderLinkMapper;

import java.util.List;
import java.util.Map;

public interface IHouseWorkerOrderLinkLogic extends IEntityLogic<HouseWorkerOrderLinkEntity> {

	public IHouseWorkerOrderLinkMapper getDao();

	public void delAllCache();

	/**
	 * getLinksByOrder has three forms: by corp and order code, the same narrowed by serviceMon, or
	 * by a numeric order id alone.
	 */
	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId, String orderCode);

	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long corpId, String orderCode, Integer serviceMon);

	public List<HouseWorkerOrderLinkEntity> getLinksByOrder(Long orderId);

	/**
	 * The two getLinksByCustomer overloads differ in their filters: this one takes order type,
	 * count status and search flags, the other a target id, serviceMon and a one-week query flag.
	 */
	public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Long customerId, String orderType, Long countStatus, Integer searchNoWeekWorker, Long selectWorker, Integer randomDistribution, Long needImageOnly);

	public List<HouseWorkerOrderLinkEntity> getLinksByCustomer(Long userId, Long targetSgId, Integer serviceMon, Long needImageOnly, Integer selectWorker, Long queryOneWeekheworker);

	public HouseWorkerOrderLinkEntity getHouseWorkerOrder(Long corpId, String orderCode, String houseWorkerCode);

	public boolean haveDispatch2HouseWorker(HouseServiceOrderEntity order);

	public List<HouseWorkerOrderLinkEntity> getWorkOrderList(HouseWorkerUserEntity worker, Long year, Long month);

	public boolean canHouseWorkerUserWork(HouseWorkerUserEntity worker, Long serviceDateTime, OrgScheduleConfigEntity scheduleConfig);

	/**
	 * dispatchHouseWorker and changeDispatchHouseWorker share the order, required count, candidate
	 * list, operator type and MsgResponse; only the change form adds an updateNote flag.
	 */
	public List<HouseWorkerOrderLinkEntity> dispatchHouseWorker(HouseServiceOrderEntity order, Integer required, List<HouseWorkerUserEntity> houseWorkerList, String operatorType, MsgResponse msgResponse);

	public List<HouseWorkerOrderLinkEntity> changeDispatchHouseWorker(HouseServiceOrderEntity order, Integer required, List<HouseWorkerUserEntity> houseWorkerList, boolean updateNote, String operatorType, MsgResponse msgResponse);

	public List<HouseWorkerOrderLinkEntity> stats4Org(Long corpId, Integer statsType, String goodType, Long startTime, Long endTime);

	/**
	 * The result nests two maps, keyed first by a string and then by a Long, down to lists of
	 * links.
	 */
	public Map<String, Map<Long, List<HouseWorkerOrderLinkEntity>>> stats4HouswWorker(Long corpId, String countType, Long month, Long year);

	public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(Long houseWorkerId, String monStr, Long dateTime, Long userId);

	public List<HouseWorkerOrderLinkEntity> getOrderListByHouseWorker(Long houseWorkerId, Long approveStatus,
			Long firstCateogryId);

	public List<HouseWorkerOrderLinkEntity> getHouseWorkerListByCount(Long customerId, Integer noWorker, Long currentSgId);

	public boolean resetFetchCashe(Long houseWorkerId);

	/**
	 * Returns a boolean and also takes a MsgResponse, as the dispatch methods do.
	 */
	public boolean computeOrderAdditionalMoney(HouseWorkerOrderLinkEntity order, MsgResponse msgResponse);

	/**
	 * The order-info update is keyed either by corp plus order code or by a service order id
	 * alone.
	 */
	public void updateOrderInfoByServiceOrder(Long corpId, String orderCode);

	public void updateOrderInfoByServiceOrder(Long serviceOrderId);

	public long delHouseWorkerOrder(Long orderId, String orderCode);

	public void computeAllOrderAdditionalMoney(Long customerId, Long currentSgId, Long weekCount);
}
