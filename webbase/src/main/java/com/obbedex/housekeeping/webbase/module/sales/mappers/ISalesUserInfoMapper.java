package com.obbedex.housekeeping.webbase.module.sales.mappers;

import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 销售用户信息
 */
public interface ISalesUserInfoMapper extends EntityMapper<SalesUserInfoEntity> {
	
}
