package com.obbedex.housekeeping.webbase.module.sales.dbs;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanAreaLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

import java.util.List;

/**
 * 业务员管辖业务范围
 *
 */
public interface ISalesmanAreaLinkDBLogic extends IEntityLogic<SalesmanAreaLinkEntity>{

	/**
	 * 获取 某个业务员管辖的范围
	 * @param userId
	 * 			用户 id
	 * @param userType
	 * 			用户类型
	 */
	public List<SalesmanAreaLinkEntity> getSalesArea(Long userId, Integer userType);
}
