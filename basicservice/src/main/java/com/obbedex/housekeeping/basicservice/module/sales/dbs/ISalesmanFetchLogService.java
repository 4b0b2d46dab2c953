package com.obbedex.housekeeping.basicservice.module.sales.dbs;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;

import java.util.List;

/**
 * Withdrawal log service; money values are long totals, and failures return zero or an empty list.
 */
public interface ISalesmanFetchLogService extends IEntityDataService<SalesmanFetchLogEntity> {
	
	/**
	 *   查询记录
	 * @param wheres
	 * @param pagefrom
	 * @param pageSize
	 * @return
	 */
	List<SalesmanFetchLogEntity> findBySql(Wheres wheres, Integer pagefrom, Integer pageSize);
	
	
	 /**
	 *  获取记录总数量
	 * @param wheres
	 * @return
	 */
	long getCountBySql(Wheres wheres);
	
	
	/**
	 *   获取已经成功提现并审核通过的总金额
	 * @param salesUserId
	 * @param salesUserType
	 * @return
	 */
	long getTotalFetchMoney(Long salesUserId,Integer salesUserType);
	
	
	
	/**
	 *   根据销售员和提现比例计算出提现金额
	 * @param salesman
	 * @param canfetchOrderList 不为null时加入可提现的订单
	 * @return
	 */
	long getCanFetchMoney(SalesUserInfoEntity salesman,List<OrgElectricalOrderEntity> canfetchOrderList);
	
}
