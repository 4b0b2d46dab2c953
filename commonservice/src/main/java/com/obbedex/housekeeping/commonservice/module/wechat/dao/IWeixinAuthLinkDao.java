/*
 * Data-access interface for WeixinAuthLinkEntity. It adds no members, so its behaviour is whatever
 * IDao provides.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;

@Dao(entityClass = WeixinAuthLinkEntity.class)
public abstract interface IWeixinAuthLinkDao extends IDao<WeixinAuthLinkEntity> {
}
