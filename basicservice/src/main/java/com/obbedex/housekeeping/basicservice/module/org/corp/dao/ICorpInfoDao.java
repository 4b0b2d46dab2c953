/*
 * DAO interface binding generic IDao operations to CorpInfoEntity, which CorpInfoServiceImpl uses
 * as its data source.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;

@Dao(entityClass = CorpInfoEntity.class)
public interface ICorpInfoDao extends IDao<CorpInfoEntity> {
}
