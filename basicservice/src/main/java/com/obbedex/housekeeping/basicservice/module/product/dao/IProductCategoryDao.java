package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.product.entity.ProductCategoryEntity;

/**
 * 
 * 类型Dao描述
 */
@Dao(entityClass = ProductCategoryEntity.class)
public interface IProductCategoryDao extends IDao<ProductCategoryEntity> {

}
