package com.obbedex.housekeeping.basicservice.module.order.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;

import java.util.List;

public interface IHouseWorkerOrderLinkService extends IEntityDataService<HouseWorkerOrderLinkEntity>{

	/**
	 * Matches a worker's order links by state, corp and order; the overload below also filters by
	 * linkType.
	 */
	List<HouseWorkerOrderLinkEntity> findWorkerOrders(String workerCode, Integer state, Long corpId, Long orderId);

	List<HouseWorkerOrderLinkEntity> findWorkerOrders(String workerCode, Integer state, Integer linkType, Long corpId, Long orderId);


	/**
	 * count orders with the given state
	 * @param hrCode	
	 * @param state		order state or null 
	 * @return
	 */
	Integer count(String hrCode, Integer state);

	/**
	 * find worker order by state  
	 * @param hrCode
	 * @param state
	 * @return
	 */
	List<HouseWorkerOrderLinkEntity> findWorkerOrderList(String hrCode,Integer state,Integer pageNo,Integer pageSize);

	/**
	 * 得到worker 接订单 
	 * @param corpId
	 * @param userId
	 * @return
	 */
	List<HouseWorkerOrderLinkEntity> getWorkerLinkOrders(Long corpId,String userId);

	/**
	 * 当cache 里面找不到的时候就直接从数据库里面拿
	 * @param corpId
	 * @param userId
	 * @return
	 */
	List<HouseWorkerOrderLinkEntity> getWorkerLinkOrdersFromDB(Long corpId,String userId);

	/**
	 * Counts links matching the non-null fields of the given entity, which serves as the filter.
	 */
	Long count(HouseWorkerOrderLinkEntity param);

	boolean updateHouseWorkerOrder(HouseWorkerOrderLinkEntity entity);

	/**
	 * 找到明确的总管的worker
	 * @param corpId
	 * @param orderCode
	 * @return
	 */
	HouseWorkerOrderLinkEntity getCheifWorkerOrder(Long corpId, String orderCode);

	
	/**
	 * 找到可以对应的可以提现的订单
	 * @param worker
	 * @param corpId
	 * @return
	 */
	List<HouseWorkerOrderLinkEntity> getCanFetchCashOrderList(HouseWorkerUserEntity worker,Long corpId, Integer pageNo,Integer pageSize);

	


	/**
	 * 获得 t_worker_order_link 的关联的订单
	 * @param sql
	 * @return
	 */
	List<HouseWorkerOrderLinkEntity> selectOrderBySql(Wheres sql, Integer pageFrom, Integer pageSize);
	
	/**
	 * 找到可以对应的可以提现的订单
	 * @param sql
	 * @param workerUserId
	 * @return
	 */
	List<HouseWorkerOrderLinkEntity> selectFetchOrderBySql(Wheres sql,Long workerUserId, Integer pageNo,Integer pageSize);

	/**
	 * Counts the rows selectFetchOrderBySql would page through, for the same where clause and
	 * worker.
	 */
	long getFetchOrderCountBySql(Wheres sql, Long workerUserId);

	/**
	 * 重置关联到该提现记录的订单为未提现
	 * @param fetchCashLogId
	 * @return 更新的行数
	 */
	int resetFetchCashe(Long fetchCashLogId);

}
