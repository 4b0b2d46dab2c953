package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.LimitBuyActivityEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * Data access for limit-buy activity rows.
 */
@Dao(entityClass=LimitBuyActivityEntity.class)
public interface ILimitBuyActivityDao extends IDao<LimitBuyActivityEntity> {

}
