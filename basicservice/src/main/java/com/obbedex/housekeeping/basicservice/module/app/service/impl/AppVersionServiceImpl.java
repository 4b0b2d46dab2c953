/*
 * Cached data service for AppVersionEntity records. The base class gets the key pattern, a
 * TimeUtils.DAY_SECONDS lifetime and the entity class. getDao supplies the injected DAO, and
 * getCacheClient resolves the Redis resource. getLastVersion calls the DAO directly rather than a
 * cache method, sorting on app_version descending and returning the top row.
 */
package com.obbedex.housekeeping.basicservice.module.app.service.impl;

import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.module.app.dao.IAppVersionDao;
import com.obbedex.housekeeping.basicservice.module.app.entity.AppVersionEntity;
import com.obbedex.housekeeping.basicservice.module.app.service.IAppVersionService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

public class AppVersionServiceImpl extends BaseEntityDataService<AppVersionEntity> implements IAppVersionService {

	@Inject
	private IAppVersionDao _appVersionDao;

	@ServiceRedis
	@Inject
	protected INameResourceService<IRedis> cacheService;
    // 缓存redis版本
    private static final String VERSION = "hk.v1.0.2_";
    // 缓存前缀
	private static final String CACHE_PRE_KEY = VERSION + "app_version_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
	private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;

    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public AppVersionServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, AppVersionEntity.class);
    }

    @Override
    protected IDao<AppVersionEntity> getDao() {
        return _appVersionDao;
    }
	
    @Override
	protected String[] getSubKeys(AppVersionEntity entity) {
		// Returns an empty array, so no secondary keys are derived for this entity.
		return new String[0];
	}
    
	protected IRedis getCacheClient() {
    	return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
	}
	
	public String getPreKey() {
		return CACHE_PRE_KEY;
	}

	@Override
	public AppVersionEntity getLastVersion(Integer appType, Integer platform, Long orgId, Integer orgType) {
		// The fields set on this example object are the criteria handed to find2.
		AppVersionEntity param = new AppVersionEntity();
		param.setType(appType);
        param.setOrgType(orgType);
        param.setOrgId(orgId);
        param.setPlatform(platform);
		// Results are ordered by app_version descending, so the first element is the highest
		// version among the matching rows.
		List<AppVersionEntity> list = _appVersionDao.find2(param, " app_version desc ", 0, 2);
		if(list != null && !list.isEmpty()) {
			return list.get(0);
		}
		// Returned when find2 yields null or an empty list, so callers must handle a null result.
		return null;
	}

}
