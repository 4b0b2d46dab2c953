/*
 * Declares the data-access mapper for WeixinAuthLinkEntity, inheriting all operations from the
 * generic EntityMapper and adding none.
 */
package com.obbedex.housekeeping.webbase.module.wechat.mapper;

import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IWeixinAuthLinkMapper extends EntityMapper<WeixinAuthLinkEntity> {

}
