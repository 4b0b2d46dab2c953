/*
 * Data-access interface for BuyGiveActiveGoodsLinkEntity rows. It adds no methods, so callers use
 * only what the generic IDao provides.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActiveGoodsLinkEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass = BuyGiveActiveGoodsLinkEntity.class)
public interface IBuyGiveActiveGoodsLinkDao extends IDao<BuyGiveActiveGoodsLinkEntity> {

}
