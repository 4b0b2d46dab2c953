/*
 * Category service over ProductCategoryEntity, adding a single lookup by type, level, item id and
 * name.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;

/**
 * 
 * 类型查询Service
 */

public interface IProductCategoryService extends IEntityDataService<ProductCategoryEntity>{

	public ProductCategoryEntity getCategory(Integer type, Integer level, Long itemId,String name);

}
