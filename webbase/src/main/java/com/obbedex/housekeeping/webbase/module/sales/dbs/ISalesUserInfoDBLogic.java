/*
 * Extends IEntityLogic for SalesUserInfoEntity with a lookup by user id and user type that can use
 * a cache, plus a call that clears that cache.
 */
package com.obbedex.housekeeping.webbase.module.sales.dbs;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface ISalesUserInfoDBLogic extends IEntityLogic<SalesUserInfoEntity> {
	/**
	 * 删除业务员缓存
	 */
	public void clearCache();
	
	/**
	 * @param fromCache
	 * 			 查询是否从缓存查询
	 */
	public SalesUserInfoEntity getSales(Long userId, Integer userType, boolean fromCache);
	
}
