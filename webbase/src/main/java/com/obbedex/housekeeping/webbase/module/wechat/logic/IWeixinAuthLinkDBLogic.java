/*
 * Finds the single stored auth link record that pairs a component app id with a weixin app id.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic;

import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IWeixinAuthLinkDBLogic extends IEntityLogic<WeixinAuthLinkEntity> {
    WeixinAuthLinkEntity getAuthLink(String componentAppId, String weixinAppId);
}
