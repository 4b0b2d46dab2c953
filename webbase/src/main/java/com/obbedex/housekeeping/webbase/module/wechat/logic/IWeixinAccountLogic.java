/*
 * Reads weixin account records by app id, optionally through a cache that cleanCache empties, or
 * by origin id, on top of the shared entity logic.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic;

import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IWeixinAccountLogic extends IEntityLogic<WeixinAccountEntity> {

    void cleanCache();

    WeixinAccountEntity getByAppId(String appId, boolean fromCache);

    WeixinAccountEntity getAccountByOrginId(String orginId);
}
