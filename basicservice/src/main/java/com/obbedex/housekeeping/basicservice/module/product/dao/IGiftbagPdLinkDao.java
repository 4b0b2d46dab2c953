package com.obbedex.housekeeping.basicservice.module.product.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.product.entity.giftbag.GiftbagPdLinkEntity;

/**
 * 
 * 链接产品Dao描述
 */
@Dao(entityClass = GiftbagPdLinkEntity.class)
public interface IGiftbagPdLinkDao extends IDao<GiftbagPdLinkEntity>{

}
