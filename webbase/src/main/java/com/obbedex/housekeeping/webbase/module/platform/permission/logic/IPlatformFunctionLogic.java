/*
 * Logic contract for platform function entities, adding nothing to IEntityLogic;
 * PlatformFunctionLogicImpl fulfils it through MapperDao.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic;

import com.obbedex.housekeeping.basicservice.module.platform.permission.entity.PlatformFunctionEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IPlatformFunctionLogic extends IEntityLogic<PlatformFunctionEntity> {

}
