/*
 * Data access interface for AppVersionEntity rows, limited to inherited IDao operations.
 */
package com.obbedex.housekeeping.basicservice.module.app.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;

@Dao(entityClass= AppVersionEntity.class)
public interface IAppVersionDao extends IDao<AppVersionEntity> {
	
}
