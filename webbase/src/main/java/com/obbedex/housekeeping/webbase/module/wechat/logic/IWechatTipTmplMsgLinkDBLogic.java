/*
 * Looks up the template id stored for a message type and a weixin id, on top of the shared entity
 * logic base.
 */
package com.obbedex.housekeeping.webbase.module.wechat.logic;

import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatTipTmplMsgLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IWechatTipTmplMsgLinkDBLogic extends IEntityLogic<WechatTipTmplMsgLinkEntity> {
    String getTemplateId(String type, String weixidId);
}
