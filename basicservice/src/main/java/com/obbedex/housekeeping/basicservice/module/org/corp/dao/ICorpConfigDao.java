/*
 * DAO interface that gives CorpConfigServiceImpl generic IDao access to CorpConfigEntity rows
 * through the @Dao binding.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;

@Dao(entityClass = CorpConfigEntity.class)
public interface ICorpConfigDao extends IDao<CorpConfigEntity> {
}
