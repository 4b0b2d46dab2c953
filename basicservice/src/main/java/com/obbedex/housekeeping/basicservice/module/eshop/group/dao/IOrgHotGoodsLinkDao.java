/*
 * Declares the data-access interface for hot-goods link entities, bound by @Dao and offering only
 * inherited IDao operations.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;

@Dao(entityClass = OrgHotGoodsLinkEntity.class)
public interface IOrgHotGoodsLinkDao extends IDao<OrgHotGoodsLinkEntity> {
}
