/*
 * Stores and looks up holidays of a corp-type organisation through the mapper behind MapperDao.
 * getHoliday and addholiday both turn any timestamp into one day key, start of day plus one
 * second, so a holiday saved at any time of a day is found by a lookup at any other time of it.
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

/**
 * 机构节假日DB操作
 *
 */
public class OrgHolidaysDBLogicImpl extends MapperDao<OrgHolidaysEntity>  implements IOrgHolidaysDBLogic{

    protected final static Logger logger = LoggerFactory.getLogger(OrgHolidaysDBLogicImpl.class);
    
    /**
     * Guice sets this field after the constructor runs, so it is still null inside the
     * constructor.
     */
    @Inject IOrgHolidaysMapper _dao;
    
    @Inject
    public OrgHolidaysDBLogicImpl(IOrgHolidaysMapper dao) {
        super(dao, OrgHolidaysEntity.class);
    }

    @Override
    public IOrgHolidaysMapper getDao() {
        return _dao;
    }

    @Override
    public OrgHolidaysEntity getHoliday(Long corpId, Long dayTime) {
        if(corpId==null || dayTime==null){
            return null;
        }
        
        OrgHolidaysEntity entity = new OrgHolidaysEntity();
        entity.setOrgId(corpId);
        entity.setOrgType(OrgTypeEnum.corp.getIndex());
        
        // 节假日按当天开始时间加1秒存储
        entity.setDayTime(TimeUtils.getBeginOfDay(dayTime) + 1000);
        
        // Example: a dayTime of 15:30 on a day starting at T queries key T + 1000, the key
        // addholiday stores for 09:00 that day.
        List<OrgHolidaysEntity> lists = this.find(entity, null, 0, 3);
        
        if(lists==null || lists.isEmpty()){
            return null;
        }
        
        // Guava throws IllegalArgumentException if two or more rows match one org and day, rather
        // than picking one.
        Preconditions.checkArgument(lists.size() < 2);
        
        return lists.get(0);
    }

    @Override
    public OrgHolidaysEntity addholiday(Long corpId, Long dayTime, String title) {
        try {
            OrgHolidaysEntity entity = new OrgHolidaysEntity();
            entity.setOrgId(corpId);
            entity.setOrgType(OrgTypeEnum.corp.getIndex());
            
            // Same day key as getHoliday; change both together or saved holidays stop being found.
            entity.setDayTime(TimeUtils.getBeginOfDay(dayTime) + 1000);
            entity.setTitle(HomeKeepingUtils.trimString(title, 64));
            
            return this.save(entity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

}
