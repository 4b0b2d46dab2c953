/*
 * Persistence mapper for BrandEntity that adds nothing of its own; all operations come from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IBrandMapper extends EntityMapper<BrandEntity>{

	
}
