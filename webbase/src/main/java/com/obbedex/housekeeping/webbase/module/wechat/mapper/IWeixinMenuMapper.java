/*
 * Declares the data-access mapper for WechatMenuEntity, inheriting all operations from the generic
 * EntityMapper and adding none.
 */
package com.obbedex.housekeeping.webbase.module.wechat.mapper;

import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IWeixinMenuMapper extends EntityMapper<WechatMenuEntity> {

}
