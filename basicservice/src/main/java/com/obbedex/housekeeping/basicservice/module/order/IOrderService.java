/*
 * Declares the order operations that callers use: reacting to a service order's progress change,
 * loading an order by id and type, saving order data, and appending an operation log. It also
 * covers recalculating an order's additional charges from a worker link and totalling its service
 * time.
 */
package com.obbedex.housekeeping.basicservice.module.order;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;

public interface IOrderService {
    
    
    /**
     * 订单状态变更
     */
    public void orderProgressChanged(HouseServiceOrderEntity order);
    
    /**
     * 获取订单详情
     * @param orderId
     * @param orderType
     * @return
     */
    public OrderInfoEntity getOrder(Long orderId,Integer orderType);
    
    
    /**
     * 更新订单数据
     */
    public void update(OrderInfoEntity orderInfo);
    
    /**
     * 增加一条操作记录
     */
    public void addOrderLog(OrderLogEntity orderLog);
    
    /**
     * 修正订单的附加费用
     */
    public void computeOrderAdditionalMoney(HouseServiceOrderEntity order,HouseWorkerOrderLinkEntity workerOrderLink);
    
    /**
     * 计算订单的总服务时长
     */
    public void computeTotalServiceTime(HouseServiceOrderEntity order);
}
