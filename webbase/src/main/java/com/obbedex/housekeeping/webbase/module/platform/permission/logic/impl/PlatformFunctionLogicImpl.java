/*
 * Provides platform function logic purely through MapperDao; the same mapper type is both
 * field-injected and passed to the base constructor.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformFunctionEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformFunctionLogic;
import com.obbedex.housekeeping.webbase.module.platform.permission.mapper.IPlatformFunctionMapper;

public class PlatformFunctionLogicImpl extends MapperDao<PlatformFunctionEntity> implements IPlatformFunctionLogic {
	/**
	 * Guice sets this field only after the constructor runs, so the constructor has to use its
	 * parameter instead.
	 */
	@Inject
    IPlatformFunctionMapper _sysFunctionMapper;

    @Inject
    public PlatformFunctionLogicImpl(IPlatformFunctionMapper _sysFunctionMapper) {
        super(_sysFunctionMapper, PlatformFunctionEntity.class);
    }
}
