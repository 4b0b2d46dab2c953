/*
 * Data service for WechatTipTmplMsgLinkEntity records. getTemplateId resolves the template id for
 * one weixinId and mmTipMsgId pair.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatTipTmplMsgLinkEntity;

public interface IWechatTipTmplMsgLinkService extends IEntityDataService<WechatTipTmplMsgLinkEntity>{

	String getTemplateId(String weixinId, String mmTipMsgId);

}
