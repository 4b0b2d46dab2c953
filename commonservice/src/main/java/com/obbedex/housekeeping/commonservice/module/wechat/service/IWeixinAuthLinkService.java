/*
 * Data service for WeixinAuthLinkEntity records, with a lookup of the link for one organization id
 * and authorization type.
 */
package com.obbedex.housekeeping.commonservice.module.wechat.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAuthLinkEntity;

public interface IWeixinAuthLinkService extends IEntityDataService<WeixinAuthLinkEntity>{

	/**
	 * 获取相关授权
	 * 
	 * @param orgId 组织ID
	 * @param authType 授权类型
	 * @return
	 */
	WeixinAuthLinkEntity getAuthLink(String orgId, String authType);

}
