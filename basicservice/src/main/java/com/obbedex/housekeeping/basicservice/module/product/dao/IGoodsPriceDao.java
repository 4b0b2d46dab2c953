package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;

/**
 * 
 * 商品价格Dao描述
 */
@Dao(entityClass = GoodsPriceEntity.class)
public interface IGoodsPriceDao extends IDao<GoodsPriceEntity> {

}
