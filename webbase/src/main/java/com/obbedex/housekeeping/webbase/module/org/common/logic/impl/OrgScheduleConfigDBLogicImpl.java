/*
 * Reads shift schedule configurations for an organisation from the database and keeps two
 * in-process Guava caches in front of them: one holds single entries by id, the other holds
 * ordered lists per organisation id and type. Both caches are filled only by explicit puts after a
 * database read, because their loaders return nothing. delAllCache clears both local caches and
 * also deletes matching keys from a Redis group reached through the injected name-resource
 * service.
 */
package com.obbedex.housekeeping.webbase.module.org.common.logic.impl;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.org.common.logic.IOrgScheduleConfigDBLogic;
import com.obbedex.housekeeping.webbase.module.org.common.mapper.IOrgScheduleConfigMapper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgScheduleConfigDBLogicImpl extends MapperDao<OrgScheduleConfigEntity> implements IOrgScheduleConfigDBLogic
{

    protected static final Logger logger = LoggerFactory.getLogger(OrgScheduleConfigDBLogicImpl.class);
    /**
     * Name of the Redis group that getCacheClient resolves through CacheUtils; delAllCache deletes
     * keys inside it.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";
    /**
     * Holds single schedule entries by id; an entry expires one hour after it is written, so a
     * newer put restarts its clock.
     */
    LoadingCache<Long, OrgScheduleConfigEntity> _configCache = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.HOURS)
            .build(new ScheduleCacheLoader());

    /**
     * Holds schedule lists keyed by the concatenated org id and type string; an entry is dropped
     * after one day without reads or writes, or by delAllCache.
     */
    LoadingCache<String, List<OrgScheduleConfigEntity>> _scheduleConfigCacheMap = CacheBuilder.newBuilder()
            .expireAfterAccess(1, TimeUnit.DAYS)
            .build(new ScheduleConfigListCacheLoader());
    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    @Inject
    public OrgScheduleConfigDBLogicImpl(IOrgScheduleConfigMapper mapper)
    {
        super(mapper, OrgScheduleConfigEntity.class);
    }

    protected IRedis getCacheClient()
    {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    /**
     * Each clearing step has its own try block, so a failure in one still lets the next run; only
     * a Redis failure is logged.
     */
    @Override
    public void delAllCache()
    {
        try
        {
            _configCache.invalidateAll();
        }catch (Exception e){}

        try
        {
            _scheduleConfigCacheMap.invalidateAll();
        }catch (Exception e){}

        try
        {
            IRedis redis = getCacheClient();
            // Every key whose name contains org_schedule_config is collected first, then each one
            // is deleted with its own call.
            Set<String> kyes = redis.keys("*org_schedule_config*");

            for(String key : kyes)
            {
                redis.del(key);
            }
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * 获取班次详情
     *
     * @param id
     * @param fromCache
     * @return
     */
    @Override
    public OrgScheduleConfigEntity getScheduleInfo(Long id, boolean fromCache)
    {
        // A null id returns null without touching the cache or the database.
        if (id == null || id < id)
        {
            return null;
        }

        OrgScheduleConfigEntity info = null;
        if (fromCache)
        {
            //走缓存
            try
            {
                // The loader returns null, and a Guava LoadingCache throws on a null load, so a
                // miss lands in the empty catch and falls through to the database read below.
                info = _configCache.get(id);
                if (info != null)
                {
                    return info;
                }
            }
            catch (Exception e)
            {

            }
        }

        try
        {
            // A database hit is written into the cache even when fromCache is false, so a direct
            // read also refreshes the cached copy and restarts its one-hour timer.
            info = get(id);
            if (info != null)
            {
                _configCache.put(id, info);
            }

            return info;
        }
        catch (Exception e)
        {
            // Database errors are logged and reported as null, the same result as a missing id.
            logger.error(e.getMessage(), e);

            return null;
        }
    }

    /**
     * 获取排班信息列表
     *
     * @param orgId
     * @param orgType
     * @return
     */
    @Override
    public List<OrgScheduleConfigEntity> getScheduleConfigList(Long orgId, Integer orgType)
    {
        if (orgId == null || orgType == null)
        {
            return Lists.newArrayList();
        }

        // Rows come back ordered by start time, then end time, then id, so shifts with equal time
        // slots still have a stable order.
        Wheres wheres = Wheres.where()
                .equal("orgId", orgId)
                .equal("orgType", orgType)
                .orderAsc("startTime")
                .orderAsc("endTime")
                .orderAsc("id");

        return findWhere(OrgScheduleConfigEntity.class, wheres, null, null);
    }

    /**
     * 获取排班信息列表
     * 走缓存
     *
     * @param orgId   公司id
     * @param orgType 到底是门店 还是上级
     * @return
     */
    @Override
    public List<OrgScheduleConfigEntity> getScheduleConfigListFromCache(Long orgId, Integer orgType)
    {
        if (orgId == null || orgType == null)
        {
            return Lists.newArrayList();
        }

        // The key is plain string concatenation, e.g. orgId 12 and orgType 3 give "123".
        String key = "" + orgId + orgType;
        try
        {
            List<OrgScheduleConfigEntity> lists = _scheduleConfigCacheMap.get(key);
            // An empty cached list is not treated as a hit; with the null-returning loader, a miss
            // throws and is swallowed here.
            if (lists != null && lists.size() > 0)
            {
                return lists;
            }
        }
        catch (Exception e)
        {

        }

        try  {
            List<OrgScheduleConfigEntity> lists = getScheduleConfigList(orgId, orgType);
            // Empty results are not cached, so an organisation without schedules queries the
            // database on every call.
            if (lists != null && lists.size() > 0)
            {
                _scheduleConfigCacheMap.put(key, lists);
            }

            return lists;
        }catch (Exception e) {
            logger.error(e.getMessage(), e);

            // On failure this returns null, whereas missing arguments give an empty list, so
            // callers must handle both.
            return null;
        }
    }

    /**
     * Returns null, so this cache never loads by itself; its entries appear only through the puts
     * in getScheduleInfo.
     */
    private static class ScheduleCacheLoader extends CacheLoader<Long, OrgScheduleConfigEntity>
    {
        @Override
        public OrgScheduleConfigEntity load(Long aLong) throws Exception
        {
            return null;
        }
    }

    /**
     * Likewise yields nothing; getScheduleConfigListFromCache is what fills the list cache.
     */
    private static class ScheduleConfigListCacheLoader extends CacheLoader<String, List<OrgScheduleConfigEntity>>
    {
        @Override
        public List<OrgScheduleConfigEntity> load(String key) throws Exception
        {
            return null;
        }
    }
}
