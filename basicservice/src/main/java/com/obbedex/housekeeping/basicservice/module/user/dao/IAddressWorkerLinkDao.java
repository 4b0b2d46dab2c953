/*
 * Data access for AddressWorkerLinkEntity records; the @Dao annotation binds the entity, and every
 * operation comes from generic IDao.
 */
package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;

@Dao(entityClass = AddressWorkerLinkEntity.class)
public interface IAddressWorkerLinkDao extends
		IDao<AddressWorkerLinkEntity> {

}
