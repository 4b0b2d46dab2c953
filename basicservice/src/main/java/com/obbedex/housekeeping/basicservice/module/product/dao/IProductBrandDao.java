package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.product.entity.BrandEntity;

/**
 * 
 * 品牌Dao描述
 */
@Dao(entityClass = BrandEntity.class)
public interface IProductBrandDao extends IDao<BrandEntity>{

}
