package com.obbedex.housekeeping.basicservice.module.sales.dbs;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;

/**
 * Salesman lookups by either of two unique indexes, both backed by cached sub-keys.
 */
public interface ISalesUserInfoService extends IEntityDataService<SalesUserInfoEntity> {
	
	/**
	 * 根据用户id和用户类型获取用户信息
	 * @param userid
	 * @param userType
	 * @return
	 */
	SalesUserInfoEntity getSalesMan(Long userid,Integer userType);
	
	/**
	 * 根据企业id和销售员号码获取用户信息
	 * @param corpId
	 * @param code
	 * @return
	 */
	SalesUserInfoEntity getSalesMan(Long corpId,String code);
	
	
	
}
