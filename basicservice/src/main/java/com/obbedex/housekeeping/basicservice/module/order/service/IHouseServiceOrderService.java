/*
 * Declares the operations on house service orders, built on the generic entity data service. These
 * are lookup by corp and code, example-based counting and paging, Wheres-based SQL search with a
 * count, deletion by contract and address coordinate updates.
 */
package com.obbedex.housekeeping.basicservice.module.order.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;

import java.util.List;

public interface IHouseServiceOrderService  extends IEntityDataService<HouseServiceOrderEntity>{

	void updateToDb(HouseServiceOrderEntity orderEntity);

	HouseServiceOrderEntity getOrderByCode(Long corpId, String orderCode);

	long count(HouseServiceOrderEntity param);

	List<HouseServiceOrderEntity> findOrderList(HouseServiceOrderEntity param, Integer pageNo, Integer pageSize);

	List<HouseServiceOrderEntity> getOrderListByEshopCode(Long corpId, String eshopCode, Long goodsId, Integer goodsType);

	void deleteOrderByContract(Long corpId,String contractNo);


	/**
	 * 添加一些复杂条件的where 语句来搜索
	 * @param sql
	 * @return
	 */
	Integer getCountBySql( Wheres sql);


	/**
	 * 添加一些复杂条件的where 语句来搜索
	 * @param order 排序用
	 * @param pagefrom default 0
	 * @param pageSize
	 * @return
	 */
	List<HouseServiceOrderEntity> findOrdersBySql(Wheres order ,Integer pagefrom, Integer pageSize);

	/**
	 * Latitude and longitude are Long values. The implementation ignores the call if the address
	 * id or either coordinate is null.
	 */
	void updateAddressLatLng(Long addressId, Long lat, Long lng);

	
}
