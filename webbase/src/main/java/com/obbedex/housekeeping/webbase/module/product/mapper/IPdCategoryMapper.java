/*
 * Mapper bound to ProductCategoryEntity; its body is empty, so every operation comes from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IPdCategoryMapper extends EntityMapper<ProductCategoryEntity>{

}
