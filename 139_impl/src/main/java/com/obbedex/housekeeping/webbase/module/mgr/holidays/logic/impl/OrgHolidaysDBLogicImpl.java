/*
 * Stores and looks up one holiday record per corporation and day through the inherited find and
 * save methods, backed by the injected mapper. Both methods key the entity by org id, the corp org
 * type and a normalized day time, so a lookup only matches records saved with the same
 * normalization.
 */
package com.obbedex.housekeeping.webbase.module.mgr.holidays.logic.impl;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.logic.IOrgHolidaysDBLogic;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.mapper.IOrgHolidaysMapper;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgHolidaysDBLogicImpl extends MapperDao<OrgHolidaysEntity> implements IOrgHolidaysDBLogic {

	protected final static Logger logger = LoggerFactory.getLogger(OrgHolidaysDBLogicImpl.class);
	
	//加到当天零点上的偏移量(毫秒)
	private final static long addTime = 1000L;

	@Inject
	public OrgHolidaysDBLogicImpl(IOrgHolidaysMapper mapper) {
		super(mapper, OrgHolidaysEntity.class);
	}

	@Override
	public OrgHolidaysEntity getHoliday(Long corpId, Long dayTime) {
		if (corpId == null || dayTime == null){
			return null;
		}
		OrgHolidaysEntity holiday = new OrgHolidaysEntity();
		holiday.setOrgId(corpId);
		holiday.setOrgType(OrgTypeEnum.corp.getIndex());
		// Any time within a day maps to the same key, e.g. 15:30 becomes that day's midnight plus
		// 1000 ms.
		holiday.setDayTime(TimeUtils.getBeginOfDay(dayTime) + addTime);
		List<OrgHolidaysEntity> lists = find(holiday, null, 0, 3);
        if (lists != null && !lists.isEmpty()) {
            // Guava throws IllegalArgumentException when two or more records match one corp and
            // day, so duplicates surface instead of one being picked silently.
            Preconditions.checkArgument(
                    lists.size() < 2);
            return lists.get(0);
        }
        return null;
	}

	@Override
	public OrgHolidaysEntity addholiday(Long corpId, Long dayTime, String title) {
		// Any failure, including from save, is logged and turned into a null result, so callers
		// must check for null.
		try {
			OrgHolidaysEntity holiday = new OrgHolidaysEntity();
			holiday.setOrgId(corpId);
			holiday.setOrgType(OrgTypeEnum.corp.getIndex());
			holiday.setDayTime(TimeUtils.getBeginOfDay(dayTime) + addTime);
			holiday.setTitle(HomeKeepingUtils.trimString(title, 64));
			return save(holiday);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

}
