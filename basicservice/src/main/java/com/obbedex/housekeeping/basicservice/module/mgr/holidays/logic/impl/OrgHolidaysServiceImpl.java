/*
 * Reads organisation holidays through a Redis-backed entity cache and SQL built with Wheres. The
 * base class gets a key pattern and a one-day lifetime, while getSubKeys and getholidays build the
 * same orgId/orgType/dayTime key, so a probe lines up with keys derived from stored entities. The
 * other three queries go straight to the DAO for corporate rows only, filter dayTime with strict
 * bounds, and turn any exception into a logged empty result.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.impl;

import com.beust.jcommander.internal.Lists;
import com.google.inject.Inject;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.intergration.guice.annotation.ServiceRedis;
import com.obbedex.basicservcie.redis.IRedis;
import com.obbedex.comservice.core.dataservice.base.BaseEntityDataService;
import com.obbedex.comservice.utils.CacheUtils;
import com.obbedex.dal.db.IDao;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.dao.IOrgHolidaysDao;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic.IOrgHolidaysService;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgHolidaysServiceImpl extends BaseEntityDataService<OrgHolidaysEntity> implements IOrgHolidaysService {

    protected static final Logger logger = LoggerFactory.getLogger(OrgHolidaysServiceImpl.class);

    /**
     * Offset added to the start of day in getholidays, so stored dayTime values must also sit 1000
     * ms after their day's start for a lookup to match.
     */
    public static final long addTime = 1000L;

    @Inject
    private IOrgHolidaysDao _dao;

    @Inject
    @ServiceRedis
    protected INameResourceService<IRedis> cacheService;

    private static final String VERSION = "hk.v1.0.1";
    private static final String CACHE_PRE_KEY = VERSION + "org_holiday_cache";
    private static final String CACHE_KEY = CACHE_PRE_KEY + "_%s";
    private static final int CACHE_TIME = TimeUtils.DAY_SECONDS;
    /**
     * Three placeholders, filled in the order orgId, orgType, dayTime by both getSubKeys and
     * getholidays; changing either call alone stops keys from matching.
     */
    private static final String CACHE_SUBKEY = CACHE_PRE_KEY + "_subcache_%s_%s_%s_cache";
    private final String cacheServiceName = "core_cache_group_entity_" + 0;

    @Inject
    public OrgHolidaysServiceImpl() {
        super(CACHE_KEY, CACHE_TIME, OrgHolidaysEntity.class);
    }

    public String getPreKey() {
        return CACHE_PRE_KEY;
    }

    @Override
    protected String[] getSubKeys(final OrgHolidaysEntity entity) {
        return new String[]{CacheUtils.genCacheKey(CACHE_SUBKEY,
                entity.getOrgId() + "",
                entity.getOrgType() + "",
                entity.getDayTime() + "")};
    }

    protected IRedis getCacheClient() {
        return CacheUtils.getRedisCacheClient(cacheService, cacheServiceName);
    }

    @Override
    protected IDao<OrgHolidaysEntity> getDao() {
        return _dao;
    }

    @Override
    public OrgHolidaysEntity getholidays(Long orgId, Integer orgType, Long day) {
        if (orgId == null || orgType == null || orgType < 1 || day == null) return null;

        // The raw day is normalised with TimeUtils.getBeginOfDay and shifted by addTime; e.g. a
        // begin-of-day value B yields dayTime B + 1000, used both in the key and in the probe
        // entity.
        Long dayTime = TimeUtils.getBeginOfDay(day) + addTime;
        String keyFeild = CacheUtils.genCacheKey(CACHE_SUBKEY, orgId + "", orgType + "", dayTime + "");

        OrgHolidaysEntity param = new OrgHolidaysEntity();
        param.setOrgId(orgId);
        param.setOrgType(orgType);
        param.setDayTime(dayTime);
        OrgHolidaysEntity entity = super.getByIndex(param, keyFeild);
        return entity;
    }

    @Override
    public OrgHolidaysEntity getLastHolidays(Long corpId) {
        if (corpId == null || corpId < 1) return null;
        // Current time in ms is the lower bound, so a holiday whose dayTime equals now is excluded
        // by the strict gt.
        long startTime = System.currentTimeMillis();
        // Ordered by dayTime ascending, so the first item is the earliest upcoming holiday.
        List<OrgHolidaysEntity> lists;
        try {
            Wheres wheres = Wheres.where()
                    .equal("orgId", corpId)
                    .equal("orgType", OrgTypeEnum.corp.getIndex())
                    .gt("dayTime", startTime)
                    .orderAsc("dayTime")
                    .orderAsc("id");
            String sql = SqlMapProvider.selectWhereData(OrgHolidaysEntity.class, wheres, 0, 2);
            lists = _dao.findHolidaysList(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
        // No upcoming holiday and a failed query both yield null, so callers cannot tell them
        // apart.
        if (lists == null || lists.size() < 1) return null;
        return lists.get(0);
    }

    @Override
    public List<OrgHolidaysEntity> getHolidaysList(Long corpId, Long startTime, Long endTime, Integer pageNum, Integer pageSize) {
        // Invalid corpId or missing startTime returns a fresh empty list rather than null, the
        // same as the catch branch.
        if (corpId == null || corpId < 1 || startTime == null) return Lists.newArrayList();
        try {
            Wheres wheres = Wheres.where()
                    .equal("orgId", corpId)
                    .equal("orgType", OrgTypeEnum.corp.getIndex())
                    .lt("dayTime", endTime)
                    .gt("dayTime", startTime)
                    .orderDesc("dayTime")
                    .orderDesc("id");
            String sql = SqlMapProvider.selectWhereData(OrgHolidaysEntity.class, wheres, pageNum, pageSize);
            return _dao.findHolidaysList(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return Lists.newArrayList();
        }
    }

    @Override
    public long getHolidaysCount(Long corpId, Long startTime, Long endTime) {
        if (corpId == null || corpId < 1 || startTime == null || endTime == null) return 0;
        try {
            Wheres wheres = Wheres.where()
                    .equal("orgId", corpId)
                    .equal("orgType", OrgTypeEnum.corp.getIndex())
                    .lt("dayTime", endTime)
                    .gt("dayTime", startTime)
                    .orderAsc("dayTime");
            String sql = SqlMapProvider.selectWhereCount(OrgHolidaysEntity.class, wheres);
            return _dao.getHolidaysCount(sql);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return 0L;
        }
    }
}
