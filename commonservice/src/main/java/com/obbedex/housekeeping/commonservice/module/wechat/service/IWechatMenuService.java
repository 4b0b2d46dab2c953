package com.obbedex.housekeeping.commonservice.module.wechat.service;

import com.foxinmy.weixin4j.http.weixin.ApiResult;
import com.foxinmy.weixin4j.mp.WeixinProxy;
import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WechatMenuEntity;

import java.util.List;

/**
 * 公众号菜单服务
 */
public interface IWechatMenuService extends
		IEntityDataService<WechatMenuEntity> {

	/**
	 * 通过公众号ID查找公众号菜单
	 * @param weixinId
	 * @return
	 */
	List<WechatMenuEntity> findMenusByWeixin(String weixinId);
	
	/**
	 * 创建公众号菜单
	 * @param weixinId
	 * @param proxy
	 * @throws Exception 
	 */
	ApiResult createWechatMenu(String weixinId,WeixinProxy proxy) throws Exception;
}
