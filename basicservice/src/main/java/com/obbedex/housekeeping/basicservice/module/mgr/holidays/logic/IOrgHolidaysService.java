/*
 * Defines holiday reads on top of the generic entity data service: a single-day lookup, the next
 * upcoming corporate holiday, and a paged time-window listing whose total comes from the count
 * method.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.holidays.logic;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;

import java.util.List;

public interface IOrgHolidaysService extends IEntityDataService<OrgHolidaysEntity> {
    OrgHolidaysEntity getholidays(Long orgId, Integer orgType, Long dayTime);

    OrgHolidaysEntity getLastHolidays(Long corpId);

    List<OrgHolidaysEntity> getHolidaysList(Long corpId, Long startTime, Long endTime, Integer pageNum, Integer pageSize);

    long getHolidaysCount(Long corpId, Long startTime, Long endTime);
}
