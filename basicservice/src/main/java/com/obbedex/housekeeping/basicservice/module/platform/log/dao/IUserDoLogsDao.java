/*
 * Declares the data access object for user operation log entities, bound to UserDoLogsEntity
 * through the Dao annotation.
 */
package com.obbedex.housekeeping.basicservice.module.platform.log.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;

@Dao(entityClass=UserDoLogsEntity.class)
public interface IUserDoLogsDao extends IDao<UserDoLogsEntity>{
}
