/*
 * Binds the schedule config entity to the generic DAO base. The schedule service calls its find2
 * to load rows for one organization.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;

@Dao(entityClass=OrgScheduleConfigEntity.class)
public interface IOrgScheduleConfigDao extends IDao<OrgScheduleConfigEntity> {

	

}
