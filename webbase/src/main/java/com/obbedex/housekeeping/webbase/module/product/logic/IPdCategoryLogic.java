/*
 * Declares data access for product categories, including a lookup of one category by owning org,
 * org type, category type and name.
 */
package com.obbedex.housekeeping.webbase.module.product.logic;

import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IPdCategoryLogic extends IEntityLogic<ProductCategoryEntity> {

    ProductCategoryEntity getCategory(Long orgId, Integer orgType, Integer categoryType, String categoryName);
}
