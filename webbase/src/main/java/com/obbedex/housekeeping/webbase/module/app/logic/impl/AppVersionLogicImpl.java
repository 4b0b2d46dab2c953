/*
 * Implements the app version lookups by building Wheres filters and running them through the
 * injected IAppVersionMapper, on top of MapperDao's generic operations for AppVersionEntity. Both
 * lookups fetch a small page of matches and return its first row, or null when nothing matches.
 */
package com.obbedex.housekeeping.webbase.module.app.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.app.logic.IAppVersionLogic;
import com.obbedex.housekeeping.webbase.module.app.mapper.IAppVersionMapper;

import java.util.List;

public class AppVersionLogicImpl extends MapperDao<AppVersionEntity> implements IAppVersionLogic {

    /**
     * The same mapper passed to the constructor is also field-injected here, and the query methods
     * below use this field directly.
     */
    @Inject
    IAppVersionMapper _appVersionMapper;

    @Inject
    public AppVersionLogicImpl(IAppVersionMapper appVersionMapper) {
        super(appVersionMapper, AppVersionEntity.class);
    }

    /**
     * 获取最新的APP版本
     */
    @Override
    public AppVersionEntity getLastVersion(Integer type, Integer platformm, Long orgId, Integer orgType) {

        // Sorting appversion in descending order puts the highest code first: with stored codes
        // 12, 11 and 10, the list starts with 12, which is the row returned.
        Wheres wheres = Wheres.where().equal("type",type)
                .equal("platform",platformm)
                .equal("orgId",orgId)
                .equal("orgType",orgType)
                .orderDesc("appversion");
        List<AppVersionEntity> versionEntityList = _appVersionMapper.getWhereEntityList(AppVersionEntity.class,wheres,0,3);

        if(versionEntityList == null || versionEntityList.isEmpty()) {
            return null;
        }
        return versionEntityList.get(0);
    }

    @Override
    public AppVersionEntity getAppVersion(Long orgId, Integer orgType, Integer appType, Long appCode) {

        // Any null key returns null before a query is built.
        if(orgId == null || orgType == null || appType == null || appCode == null) {
            return null;
        }

        Wheres wheres = Wheres.where().equal("type",appType)
                .equal("appversion",appCode)
                .equal("orgId",orgId)
                .equal("orgType",orgType);
        List<AppVersionEntity> versionEntityList = _appVersionMapper.getWhereEntityList(AppVersionEntity.class,wheres,0,3);
        if(versionEntityList == null || versionEntityList.isEmpty()) {
            return null;
        }

        // More than one row for the same type, code and organisation makes Guava throw
        // IllegalArgumentException instead of picking one. Fetching up to three rows is what lets
        // a duplicate be detected, and platform is not part of the filter.
        Preconditions.checkArgument(versionEntityList.size() < 2);

        return versionEntityList.get(0);
    }
}
