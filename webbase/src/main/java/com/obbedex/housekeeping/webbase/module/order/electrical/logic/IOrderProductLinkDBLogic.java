/*
 * Declares lookups of order product links, either by owning order or by goods.
 */
package com.obbedex.housekeeping.webbase.module.order.electrical.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

public interface IOrderProductLinkDBLogic extends IEntityLogic<OrderProductLinkEntity> {
    /**
     *
     * @param orderId
     * @param orderType  OrderTypeEnum
     * @return
     */
    List<OrderProductLinkEntity> getPdListByCode(Long orderId, Integer orderType);

    /**
     * OrderProductLinkDBLogicImpl reads these as goods id, goods type and wealth-do type, and
     * returns 0 when the id or type is null.
     */
    long getCountByGoods(Long id, Integer type, Integer buyType);
}
