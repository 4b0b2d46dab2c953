/*
 * Declares order operations for the web module: queueing a comment request message for a house
 * service order and looking up an order by id and type.
 */
package com.obbedex.housekeeping.webbase.module.order.common;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;

public interface IOrderLogic {


    /**
     * 发送评论信息
     */
    void sendCommentWechatMsg(HouseServiceOrderEntity orderEntity);


    OrderInfoEntity getOrder(Long orderId,Integer orderType);


}
