/*
 * Data-access interface for UserRewardLog4ActiveEntity with no added methods; its entity binding
 * comes from @Dao and its operations from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass=UserRewardLog4ActiveEntity.class)
public interface IUserRewardLog4ActiveDao extends IDao<UserRewardLog4ActiveEntity> {

}
