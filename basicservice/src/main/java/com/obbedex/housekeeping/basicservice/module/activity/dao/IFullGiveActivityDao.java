/*
 * Data access for full-give activity records, with no methods of its own beyond those inherited
 * from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.FullGiveActivityEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * The annotation's entity class is the same type as the IDao type argument.
 */
@Dao(entityClass=FullGiveActivityEntity.class)
public interface IFullGiveActivityDao extends IDao<FullGiveActivityEntity> {

}
