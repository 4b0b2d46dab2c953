package com.obbedex.housekeeping.webbase.module.sales.mappers;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanFetchLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 拉取该条记录的销售列表
 */
public interface ISalesmanFetchLogMapper extends EntityMapper<SalesmanFetchLogEntity> {
}
