/*
 * Declares the data-access mapper for WechatTipTmplMsgLinkEntity, inheriting all operations from
 * the generic EntityMapper and adding none of its own.
 */
package com.obbedex.housekeeping.webbase.module.wechat.mapper;

import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatTipTmplMsgLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IWechatTipTmplMsgLinkMapper extends EntityMapper<WechatTipTmplMsgLinkEntity> {

}
