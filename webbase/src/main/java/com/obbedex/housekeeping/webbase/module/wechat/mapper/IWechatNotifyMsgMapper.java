/*
 * Declares the data-access mapper for WechatNotifyMsgEntity, inheriting all operations from the
 * generic EntityMapper and adding none.
 */
package com.obbedex.housekeeping.webbase.module.wechat.mapper;

import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.wechat.entity.WechatNotifyMsgEntity;

public interface IWechatNotifyMsgMapper extends EntityMapper<WechatNotifyMsgEntity> {

}
