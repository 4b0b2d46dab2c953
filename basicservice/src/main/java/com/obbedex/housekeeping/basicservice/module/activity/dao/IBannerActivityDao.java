/*
 * Declares the data-access interface for BannerActivityEntity by extending the generic IDao, and
 * registers it through @Dao. It adds no methods.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BannerActivityEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass = BannerActivityEntity.class)
public interface IBannerActivityDao extends IDao<BannerActivityEntity> {
}
