/*
 * Declares the app version lookups on top of the generic IEntityLogic operations: the newest
 * version for a given type, platform and organisation, and a single version found by its numeric
 * code.
 */
package com.obbedex.housekeeping.webbase.module.app.logic;

import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IAppVersionLogic extends IEntityLogic<AppVersionEntity> {

    /**
     * 获取最新的APP版本
     */
    AppVersionEntity getLastVersion(Integer type, Integer platformm, Long orgId, Integer orgType);

    /**
     * 获取指定编码的app版本信息
     */
    AppVersionEntity getAppVersion(Long orgId,Integer orgType,Integer appType,Long appCode);
}
