package com.obbedex.housekeeping.basicservice.module.activity.dao;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActiveGiveGoodsLinkEntity;
import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;

@Dao(entityClass=ActiveGiveGoodsLinkEntity.class)
public interface IActiveGiveGoodsLinkDao extends IDao<ActiveGiveGoodsLinkEntity> {

}
