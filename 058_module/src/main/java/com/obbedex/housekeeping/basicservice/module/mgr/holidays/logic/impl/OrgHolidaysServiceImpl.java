/*
 * Looks up and lists company holiday records stored as OrgHolidaysEntity rows. A single-day lookup
 * goes through the base class's cached index read, keyed by org id, org type and a normalized day
 * time. List and count queries build their conditions with Wheres, turn them into SQL through
 * SqlMapProvider and run it on the injected DAO without caching. The base class gets the cache key
 * pattern, a one-day cache time and the entity class from the constructor, and reads the DAO and
 * per-entity sub-keys from the overrides here.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.impl;

import com.beust.jcommander.internal.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.dao.IOrgHolidaysDao;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgHolidaysServiceImpl extends BaseEntityDataService<OrgHolidaysEntity> implements IOrgHolidaysService {
    protected static final Logger logger = LoggerFactory.getLogger(OrgHolidaysServiceImpl.class);

    /**
     * Offset added to the start-of-day value in getholidays, so a day's record is keyed at the day
     * start plus 1000 rather than at the day start itself; its unit is whatever
     * TimeUtils.getBeginOfDay returns.
     */
    public static final long addTime = 1000L;

    @Inject
    private IOrgHolidaysDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    /**
     * Prefix for both key formats; changing it renames every key, so entries written under the old
     * prefix are no longer read.
     */
    private static final String VERSION = "hk.v1.0.1";
    private static final String CACHE_KEY = VERSION + "org_holiday_cache_%s";
    /**
     * One day, passed to the base class as the cache time; the constant's name says it is in
     * seconds.
     */
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * The three %s slots take org id, org type and day time in that order, in both getSubKeys and
     * getholidays; the two must stay in step or lookups miss the cached entries.
     */
    private static final String CACHE_SUBKEY = VERSION + "org_holiday_subcache_%s_%s_%s_cache";
    /**
     * Group name that getCacheClient uses to pick the Redis client from cacheService.
     */
    private final String cacheServiceName = "core_cache_group_entity_0";

    @Inject
    public OrgHolidaysServiceImpl() {
        // Hands the key pattern, cache time and entity type to BaseEntityDataService.
        super(CACHE_KEY, CACHE_TIME, OrgHolidaysEntity.class);
    }

    @Override
    protected String[] getSubKeys(OrgHolidaysEntity entity) {
        return new String[]{
                CacheUtils.genCacheKey(CACHE_SUBKEY, entity.getOrgId() + "", entity.getOrgType() + "", entity.getDayTime() + "")
        };
    }

    /**
     * Resolves the client through CacheUtils on every call rather than keeping it in a field.
     */
    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, this.cacheServiceName);
    }

    @Override
    protected IDao<OrgHolidaysEntity> getDao() {
        return _dao;
    }

    /**
     * 企业经停状态
     *
     * @param orgId
     * @param orgType 组织机构类型
     * @param dayTime
     * @return
     */
    @Override
    public OrgHolidaysEntity getholidays(Long orgId, Integer orgType, Long dayTime) {
        // Missing arguments or an orgType below 1 give null without touching the cache or the
        // database.
        if (orgId == null || orgType == null || orgType < 1 || dayTime == null) return null;

        // 是按照当天进行计算
        Long dayTime1 = TimeUtils.getBeginOfDay(dayTime) + addTime;
        // Built with the same format and argument order as getSubKeys. For example, a dayTime of B
        // + 5000, where B is that day's start, becomes B + 1000, which is the same key produced
        // for any other time on that day.
        String subkey = CacheUtils.genCacheKey(CACHE_SUBKEY, orgId + "", orgType + "", dayTime1 + "");
        // The same three values go to getByIndex along with the sub-key.
        OrgHolidaysEntity param = new OrgHolidaysEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setDayTime(dayTime1);
        OrgHolidaysEntity entity = this.getByIndex(param, subkey);
        return entity;
    }

    /**
     * 获取公司停摆列表
     *
     * @param corpId
     * @param equalOrMoreThanTime
     * @param equalOrLessThanTime
     * @param frist
     * @param size
     */
    @Override
    public List<OrgHolidaysEntity> getHolidaysList(Long corpId, Long equalOrMoreThanTime, Long equalOrLessThanTime, Integer frist, Integer size) {

        // Missing bounds or a corpId below 1 return an empty list instead of querying.
        if (corpId == null || corpId < 1L || equalOrMoreThanTime == null || equalOrLessThanTime == null) {
            return Lists.newArrayList();
        }
        List<OrgHolidaysEntity> pageList = Lists.newArrayList();
        // Filters on orgId, on the corp org type and on dayTime against the two bounds, sorted by
        // ascending dayTime.
        try {
            // 月内假期结束时间必须与查询结束时间 小于
            // 月内假期开始时间必须与查询开始时间 大于
            Wheres wheres = Wheres.where()
                    .equal("orgId", corpId)
                    .equal("orgType", OrgTypeEnum.corp.getIndex())
                    .lt("dayTime", equalOrLessThanTime)
                    .gt("dayTime", equalOrMoreThanTime)
                    .orderAsc("dayTime");

            // frist and size go straight to SqlMapProvider to page the result.
            String sql = SqlMapProvider.selectWhereData(OrgHolidaysEntity.class, wheres, frist, size);
            pageList = _dao.findHolidaysList(sql);
        } catch (Exception e) {
            // A failure is logged and the list created before the try is returned, so an error and
            // no matching rows look the same to callers.
            logger.error(e.getMessage(), e);
        }
        return pageList;
    }

    /**
     * 获取公司停摆列表总数
     *
     * @param corpId
     * @param equalOrMoreThanTime
     * @param equalOrLessThanTime
     */
    @Override
    public long getHolidaysCount(Long corpId, Long equalOrMoreThanTime, Long equalOrLessThanTime) {

        // Same guard as getHolidaysList, giving 0 instead of an empty list.
        if (corpId == null || corpId < 1L || equalOrMoreThanTime == null || equalOrLessThanTime == null) {
            return 0L;
        }
        // Uses the same conditions as getHolidaysList, so the count matches the rows that list
        // returns across its pages.
        try {
            // 月内假期结束时间必须与查询结束时间 小于
            // 月内假期开始时间必须与查询开始时间 大于
            Wheres wheres = Wheres.where()
                    .equal("orgId", corpId)
                    .equal("orgType", OrgTypeEnum.corp.getIndex())
                    .lt("dayTime", equalOrLessThanTime)
                    .gt("dayTime", equalOrMoreThanTime)
                    .orderAsc("dayTime");

            // Counts without paging, giving the total over all pages of getHolidaysList.
            String sql = SqlMapProvider.selectWhereCount(OrgHolidaysEntity.class, wheres);
            return _dao.getHolidaysCount(sql);
        } catch (Exception e) {
            // Errors are logged and reported as a count of 0.
            logger.error(e.getMessage(), e);
            return 0L;
        }
    }

}
