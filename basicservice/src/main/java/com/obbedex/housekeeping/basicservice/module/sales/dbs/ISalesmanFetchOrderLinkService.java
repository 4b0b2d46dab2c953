package com.obbedex.housekeeping.basicservice.module.sales.dbs;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;

import java.util.List;

/**
 * Service for order-to-withdrawal links, looked up by order id plus order type.
 */
public interface ISalesmanFetchOrderLinkService extends IEntityDataService<SalesmanFetchOrderLinkEntity> {
	
	/**
	 *   根据订单ID和订单类型查询
	 * @param orderId
	 * @param orderType
	 * @return
	 */
	SalesmanFetchOrderLinkEntity getFetchOrder(Long orderId,Integer orderType);
	
	
	/**
	 *   查询记录
	 * @param wheres
	 * @param pagefrom
	 * @param pageSize
	 * @return
	 */
	List<SalesmanFetchOrderLinkEntity> findBySql(Wheres wheres, Integer pagefrom, Integer pageSize);
	
	
	 /**
	 *  获取记录总数量
	 * @param wheres
	 * @return
	 */
	long getCountBySql(Wheres wheres);
	
	/**
	 *   根据提现ID删除关联的订单
	 * @param fetchLogId
	 * @return  影响的条数
	 */
	long deleOrderLink(Long fetchLogId);
	
}
