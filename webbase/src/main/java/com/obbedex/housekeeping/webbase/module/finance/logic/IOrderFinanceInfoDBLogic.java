package com.obbedex.housekeeping.webbase.module.finance.logic;

import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 订单财务信息业务类
 *
 */
public interface IOrderFinanceInfoDBLogic extends IEntityLogic<OrderFinanceInfoEntity> {

    /**
     * 根据订单id和类型获取
     *
     * @param orderId
     * @param orderType
     * @return
     */
    OrderFinanceInfoEntity getOrder(Long orderId, Integer orderType);
}
