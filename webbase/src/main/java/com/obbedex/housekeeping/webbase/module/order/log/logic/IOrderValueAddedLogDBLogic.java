package com.obbedex.housekeeping.webbase.module.order.log.logic;

import com.obbedex.housekeeping.basicservice.module.order.entity.OrderValueAddedLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * <pre/>
 * 订单增值服务日志数据库操作接口
 * <pre/>
 *
 */
public interface IOrderValueAddedLogDBLogic extends IEntityLogic<OrderValueAddedLogEntity> {


    /**
     * 获取订单的增值服务日志
     *
     * @param orderId          订单id
     * @param orderType        订单类型
     * @param orderValueAddType 增值服务类型
     * @return 日志列表
     */
    List<OrderValueAddedLogEntity> getLogList(Long orderId, Integer orderType, Integer orderValueAddType);
}
