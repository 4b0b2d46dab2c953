package com.obbedex.housekeeping.webbase.module.mgr.holidays.logic;

import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.mgr.holidays.mapper.IOrgHolidaysMapper;

/**
 * 节假日管理操作
 *
 */
public interface IOrgHolidaysDBLogic extends IEntityLogic<OrgHolidaysEntity>{

    /**
     * Returns the injected mapper field, which is separate from the instance handed to the
     * superclass constructor.
     */
    public IOrgHolidaysMapper getDao();
    
    /**
     * 获取节假日信息
     * @param corpId 机构ID
     * @param dayTime 日期
     * @return 节假日信息，如果没有返回null
     */
    public OrgHolidaysEntity getHoliday(Long corpId, Long dayTime);
    
    /**
     * 添加节假日
     * @param corpId 机构ID
     * @param dayTime 日期
     * @param title 名称
     * @return 返回添加后的信息,可能为空
     */
    public OrgHolidaysEntity addholiday(Long corpId, Long dayTime, String title);
}
