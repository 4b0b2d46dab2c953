package com.obbedex.housekeeping.webbase.module.sales.mappers;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanAreaLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 销售与区域的关联
 */
public interface ISalesmanAreaLinkMapper extends EntityMapper<SalesmanAreaLinkEntity> {
	
}
