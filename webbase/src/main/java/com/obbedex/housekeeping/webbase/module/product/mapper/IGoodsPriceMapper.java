/*
 * Mapper for GoodsPriceEntity; it declares nothing itself and uses only what EntityMapper
 * provides.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IGoodsPriceMapper extends EntityMapper<GoodsPriceEntity>{

}
