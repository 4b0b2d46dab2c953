/*
 * Data-access interface for PromotionActivityEntity with no added methods; @Dao ties it to that
 * entity and IDao supplies its operations.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.PromotionActivityEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass =PromotionActivityEntity.class )
public interface IPromotionActivityDao extends IDao<PromotionActivityEntity> {
}
