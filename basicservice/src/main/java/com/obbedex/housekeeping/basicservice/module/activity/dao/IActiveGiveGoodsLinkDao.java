/*
 * Declares no methods of its own; @Dao binds it to ActivityRewardGoodsLinkEntity, so every
 * operation comes from the generic IDao.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass=ActivityRewardGoodsLinkEntity.class)
public interface IActiveGiveGoodsLinkDao extends IDao<ActivityRewardGoodsLinkEntity> {

}
