/*
 * Declares the data-access interface for RechargeActivityEntity by extending the generic IDao, and
 * registers it through @Dao. It adds no methods.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.RechargeActivityEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass = RechargeActivityEntity.class)
public interface IRechargeActivityDao extends IDao<RechargeActivityEntity> {
}
