/*
 * Contract for persisting platform request URL entities, adding save-or-update and lookup by URL
 * to the generic entity logic operations.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformReqURLEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IPlatformReqURLLogic extends IEntityLogic<PlatformReqURLEntity> {
	/**
	 * Takes the URL and its name and reports the outcome as a boolean.
	 */
	boolean saveOrUpdate(String url, String name);

	// 这里要从缓存中 加载数据
	PlatformReqURLEntity getReqUrlFromCache(String url);
}
