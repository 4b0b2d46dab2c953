/*
 * Data-access interface for shops; the @Dao annotation binds the generic IDao contract to
 * ShopInfoEntity.
 */
package com.obbedex.housekeeping.basicservice.module.org.shop.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.org.shop.entity.ShopInfoEntity;

@Dao(entityClass = ShopInfoEntity.class)	    
public interface IShopDao extends IDao<ShopInfoEntity>{

	
}
