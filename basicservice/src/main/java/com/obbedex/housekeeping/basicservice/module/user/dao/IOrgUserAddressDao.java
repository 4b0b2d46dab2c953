/*
 * Data access for UserAddressEntity records; the @Dao annotation binds the entity, and all
 * operations come from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;

@Dao(entityClass = UserAddressEntity.class)
public interface IOrgUserAddressDao extends
		IDao<UserAddressEntity> {

}
