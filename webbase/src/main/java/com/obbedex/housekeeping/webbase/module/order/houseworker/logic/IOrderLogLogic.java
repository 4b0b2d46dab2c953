package com.obbedex.housekeeping.webbase.module.order.houseworker.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 描述: 订单日志逻辑
 */
public interface IOrderLogLogic extends IEntityLogic<OrderLogEntity> {

}
