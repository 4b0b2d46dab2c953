package com.obbedex.housekeeping.webbase.module.sales.mappers;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchOrderLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 销售拉取订单关联表
 */
public interface ISalesmanFetchOrderLinkMapper extends EntityMapper<SalesmanFetchOrderLinkEntity> {
}
