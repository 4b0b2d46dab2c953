package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;

/**
 * 平台运营人员 dao
 */
@Dao(entityClass = PlatformUserEntity.class)
public interface IPlatformUserDao extends IDao<PlatformUserEntity> {

}
