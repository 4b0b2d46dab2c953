/*
 * Data-access interface for WeixinAccountEntity. The Dao annotation binds the entity class, and
 * the operations come from IDao.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;

@Dao(entityClass = WeixinAccountEntity.class)
public abstract interface IWeixinAccountDao extends IDao<WeixinAccountEntity> {
}
