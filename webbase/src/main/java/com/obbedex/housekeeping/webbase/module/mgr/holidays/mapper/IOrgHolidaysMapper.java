package com.obbedex.housekeeping.webbase.module.mgr.holidays.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.holidays.entity.OrgHolidaysEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 节假日管理mybatis操作 
 *
 */
public interface IOrgHolidaysMapper extends EntityMapper<OrgHolidaysEntity> {

}
