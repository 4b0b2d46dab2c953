/*
 * Data-access interface for BuyGiveActivityEntity. It declares no methods of its own and relies on
 * the inherited IDao operations.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActivityEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass = BuyGiveActivityEntity.class)
public interface IBuyGiveActivityDao extends IDao<BuyGiveActivityEntity> {

}
