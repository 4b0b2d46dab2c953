/*
 * Declares the data-access interface for group info entities, bound by @Dao with only inherited
 * IDao operations.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;

@Dao(entityClass = GroupInfoEntity.class)
public interface IGroupInfoDao extends IDao<GroupInfoEntity> {
}
