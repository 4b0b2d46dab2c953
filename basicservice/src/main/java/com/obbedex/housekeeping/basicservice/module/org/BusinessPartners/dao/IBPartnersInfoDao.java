/*
 * Marker DAO interface that binds the generic IDao operations to BPartnersInfoEntity through the
 * @Dao annotation.
 */
package com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;

@Dao(entityClass = BPartnersInfoEntity.class)
public interface IBPartnersInfoDao extends IDao<BPartnersInfoEntity> {
}
