package com.obbedex.housekeeping.webapi.module.finance;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;

/**
 * 财务模块的接口事件
 */
public interface IFinanceLogic {

    //订单审核触发的动作
    public void onOrderAudited(HouseServiceOrderEntity order,boolean updateDB);

    //订单财务收款触发的动作
    public void onOrderFinanceAudited(HouseServiceOrderEntity order,boolean updateDB);
}
