/*
 * Data-access interface for WechatMenuEntity. The Dao annotation names the entity, and every
 * operation is inherited from IDao.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;

@Dao(entityClass = WechatMenuEntity.class)
public abstract interface IWechatMenuDao extends IDao<WechatMenuEntity> {
}
