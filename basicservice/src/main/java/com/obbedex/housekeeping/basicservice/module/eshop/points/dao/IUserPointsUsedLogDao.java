/*
 * Declares the DAO for the user points log: the annotation binds it to UserPointsUsedLogEntity,
 * and its operations all come from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.points.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;

@Dao(entityClass = UserPointsUsedLogEntity.class)
public interface IUserPointsUsedLogDao extends IDao<UserPointsUsedLogEntity> {
}
