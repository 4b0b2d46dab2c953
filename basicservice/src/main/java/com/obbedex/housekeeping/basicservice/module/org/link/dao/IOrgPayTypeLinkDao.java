/*
 * Binds the pay-type link entity to the generic DAO base, declaring no queries beyond those of
 * IDao.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;

@Dao(entityClass=OrgPayTypeLinkEntity.class)
public interface IOrgPayTypeLinkDao extends IDao<OrgPayTypeLinkEntity> {

}
