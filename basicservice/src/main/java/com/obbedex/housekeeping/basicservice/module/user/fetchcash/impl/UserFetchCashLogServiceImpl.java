/*
 * Guice-built data service for withdrawal log entities that passes a versioned cache key pattern
 * and a one-hour lifetime to its base class, reaches Redis through a named resource group, and
 * queries logs with SQL generated from a Wheres filter plus paging. Query failures are logged and
 * turned into an empty list.
 */
package com.obbedex.housekeeping.basicservice.module.user.fetchcash.impl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.dao.IUserFetchCashLogDao;
import com.obbedex.housekeeping.basicservice.module.user.entity.fetchcash.UserFetchCashLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.fetchcash.IUserFetchCashLogService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * UserFetchCashLogEntity 服务实现类
 * </p>
 */
public class UserFetchCashLogServiceImpl extends BaseEntityDataService<UserFetchCashLogEntity> implements IUserFetchCashLogService {


    protected static final  Logger logger = LoggerFactory.getLogger(UserFetchCashLogServiceImpl.class);

    @Inject
    private IUserFetchCashLogDao _dao;

    /**
     * Prefix for every key; changing it makes entries written under the old prefix unreachable.
     */
    private static final String VERSION = "hk.v1.0.1_";

    private static final String CACHE_PRE_KEY = VERSION + "user_fetchcash_log_cache_id";

    /**
     * 基础key
     */
    private static final String _CACHE_KEY = CACHE_PRE_KEY + "_%s";

    /**
     * 缓存时间默认使用1小时
     */
    public static final int _CACHE_TIME = TimeUtils.SECONDS_HOUR;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> _cacheService;
    /**
     * The Redis client is looked up by this group name on each getCacheClient call.
     */
    private final String _cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public UserFetchCashLogServiceImpl() {
        // Hands the key pattern, the one-hour lifetime and the entity class to the base service.
        super(_CACHE_KEY, _CACHE_TIME, UserFetchCashLogEntity.class);

    }



    @Override
    protected IDao<UserFetchCashLogEntity> getDao() {
        return this._dao;
    }

    @Override
    protected String[] getSubKeys(UserFetchCashLogEntity entity) {
        // The empty array means no additional keys are derived from an entity.
        return new String[]{};
    }

    @Override
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(_cacheService, _cacheServiceName);
    }
    @Override
    public String getPreKey() {
        return CACHE_PRE_KEY;
    }


    @Override
    public List<UserFetchCashLogEntity> selectLogs(Wheres wheres, Integer pageNo, Integer pageSize) {
        try {
            String sql = SqlMapProvider.selectWhereData(UserFetchCashLogEntity.class, wheres, pageNo, pageSize);
            List<UserFetchCashLogEntity> list = this._dao.findLogsBySql(sql);
            return list;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
        }
        // A new empty list from Lists.newArrayList, which callers may add to.
        return Lists.newArrayList();

    }
}
