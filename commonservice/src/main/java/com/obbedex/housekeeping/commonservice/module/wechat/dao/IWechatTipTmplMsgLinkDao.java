/*
 * Data-access interface for WechatTipTmplMsgLinkEntity. It declares nothing itself and inherits
 * all its operations from IDao.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatTipTmplMsgLinkEntity;

@Dao(entityClass = WechatTipTmplMsgLinkEntity.class)
public abstract interface IWechatTipTmplMsgLinkDao extends IDao<WechatTipTmplMsgLinkEntity> {
}
