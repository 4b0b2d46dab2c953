package com.obbedex.housekeeping.basicservice.module.platform.job.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;

/**
 * Job DB接口
 */
 @Dao(entityClass = MyJobInfoEntity.class)
public interface IMyJobInfoDao extends IDao<MyJobInfoEntity> {
	
}
