/*
 * Service contract for activity reward log entries, with no operations beyond the generic entity
 * data service.
 */
package com.obbedex.housekeeping.basicservice.module.activity.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.activity.entity.log.UserRewardLog4ActiveEntity;

public interface IUserRewardLog4ActivityService extends IEntityDataService<UserRewardLog4ActiveEntity>{

}
