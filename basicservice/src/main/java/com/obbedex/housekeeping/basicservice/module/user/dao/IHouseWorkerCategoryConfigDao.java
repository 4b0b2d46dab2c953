/*
 * Data access for HouseWorkerCategoryConfigEntity records; the @Dao annotation binds the entity,
 * and every operation is inherited from generic IDao.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;

@Dao(entityClass = HouseWorkerCategoryConfigEntity.class)
public interface IHouseWorkerCategoryConfigDao extends
		IDao<HouseWorkerCategoryConfigEntity> {

}
