package com.obbedex.housekeeping.webbase.module.finance.mapper;

import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 财务对账表数据操作mapper的接口
 */
public interface IOrderFinanceInfoMapper extends EntityMapper<OrderFinanceInfoEntity> {
}
