/*
 * Extends the generic entity data service for group info with a list filtered by last time,
 * organisation and type, and a lookup by group id.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.group.dbservice;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;

import java.util.List;

/**
 * 团Group服务
 */
public interface IGroupInfoService extends IEntityDataService<GroupInfoEntity> {

	 List<GroupInfoEntity> getGroupList(Long lastTime, Integer orgId, Integer type);

	GroupInfoEntity getGroup(Long groupId);
}
