/*
 * Declares order operations shared across order kinds. These cover loading a generic order by id
 * and type code, saving it, computing a distance from a service order and its worker link,
 * computing additional money from either side, and messaging on comment completion.
 */
package com.obbedex.housekeeping.webbase.module.order.common;

import com.obbedex.housekeeping.basicservice.module.order.base.OrderInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

public interface IOrderLogic {
    /**
     * 点评完成发送微信消息
     * @param order
     */
    void sendCommentWechatMsg(HouseServiceOrderEntity order);


    OrderInfoEntity getOrder(Long orderId, Integer orderType);

    Long computeServiceDistance(HouseServiceOrderEntity hso, HouseWorkerOrderLinkEntity hwo);

    void update(OrderInfoEntity order);

    void bookServiceOrderRewardFromWechat(HouseServiceOrderEntity order);

    void computeOrderAdditionalMoney(HouseServiceOrderEntity serviceOrder);

    void computeOrderAdditionalMoney(HouseWorkerOrderLinkEntity houseWorkerOrderLink);
}
