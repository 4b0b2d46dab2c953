/*
 * Declares the data-access mapper for WeixinAccountEntity, inheriting all operations from the
 * generic EntityMapper and adding none.
 */
package com.obbedex.housekeeping.webbase.module.wechat.mapper;

import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IWeixinAccountMapper extends EntityMapper<WeixinAccountEntity> {

}
