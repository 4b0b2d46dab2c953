/*
 * Adds a lookup of a corp's configuration by corp id on top of the generic entity operations.
 */
package com.obbedex.housekeeping.webbase.module.org.corp.logic.impl;

import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * @ClassName: ICorpConfigLogic
 * @Description: 逻辑接口类
 */
public interface ICorpConfigLogic extends
		IEntityLogic<CorpConfigEntity> {
	
	CorpConfigEntity getCorpConfig(Long corpId);
}
