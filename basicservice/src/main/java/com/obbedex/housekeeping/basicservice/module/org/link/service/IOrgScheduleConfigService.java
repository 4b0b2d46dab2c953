/*
 * Declares the schedule config service: the generic entity data operations plus a lookup of the
 * schedule config rows for one organization and its org type.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;

import java.util.List;

public interface IOrgScheduleConfigService extends IEntityDataService<OrgScheduleConfigEntity> {

	List<OrgScheduleConfigEntity> getScheduleConfigList(Long orgId,Integer orgType);

}
