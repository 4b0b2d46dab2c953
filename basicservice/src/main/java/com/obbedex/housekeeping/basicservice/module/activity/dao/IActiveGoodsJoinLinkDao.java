/*
 * Data access for activity goods join link records, with no methods of its own beyond those
 * inherited from IDao.
 */
package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityGoodsJoinLinkEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

/**
 * The annotation and the IDao type argument both name the same entity class.
 */
@Dao(entityClass=ActivityGoodsJoinLinkEntity.class)
public interface IActiveGoodsJoinLinkDao extends IDao<ActivityGoodsJoinLinkEntity> {

}
