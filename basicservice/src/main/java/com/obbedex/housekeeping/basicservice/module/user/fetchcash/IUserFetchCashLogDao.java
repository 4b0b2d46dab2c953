/*
 * Data-access interface for UserFetchCashLogEntity records; it adds nothing to what IDao declares.
 */
package com.obbedex.housekeeping.basicservice.module.user.fetchcash;

import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * Keep entityClass matching IDao's type argument.
 */
@Dao(entityClass = UserFetchCashLogEntity.class)
public interface IUserFetchCashLogDao extends IDao<UserFetchCashLogEntity> {
}
