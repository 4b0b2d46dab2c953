package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;

/**
 * 家庭用户DAO
 */
@Dao(entityClass = FamilyUserLinkEntity.class)
public interface IFamilyUserLinkDao extends IDao<FamilyUserLinkEntity> {

}
