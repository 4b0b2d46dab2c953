/*
 * Mapper typed to GoodsWorkEfficiencyEntity; the body is empty, so all persistence calls come from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsWorkEfficiencyEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IGoodsWorkEfficiencyMapper extends EntityMapper<GoodsWorkEfficiencyEntity>{

}
