package com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic;

import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.comservice.core.dataservice.IEntityDataService;

import java.util.List;

/**
 * Service for an org's holiday (suspended) days. Lookups are per org, org type and day.
 */
public interface IOrgHolidaysService extends IEntityDataService<OrgHolidaysEntity> {

    /**
     * 企业经停状态
     *
     * @param orgId
     * @param orgType
     * @param dayTime
     * @return
     */
    OrgHolidaysEntity getholidays(Long orgId, Integer orgType, Long dayTime);

    /**
     * 获取公司停摆列表
     *
     * @param corpId
     * @param equalOrMoreThanTime
     * @param equalOrLessThanTime
     * @param frist
     * @param size
     */
    List<OrgHolidaysEntity> getHolidaysList(Long corpId, Long equalOrMoreThanTime, Long equalOrLessThanTime, Integer frist, Integer size);

    /**
     * 获取公司停摆列表总数
     *
     * @param corpId
     * @param equalOrMoreThanTime
     * @param equalOrLessThanTime
     */
    long getHolidaysCount(Long corpId, Long equalOrMoreThanTime, Long equalOrLessThanTime);

}
