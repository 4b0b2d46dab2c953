/*
 * Contract for job records, adding a lookup by user id, user type, job code and status.
 */
package com.obbedex.housekeeping.basicservice.module.platform.job;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;

/**
 * Job接口
 */
public interface IMyJobInfoService extends IEntityDataService<MyJobInfoEntity> {
	MyJobInfoEntity getMyJob(Long userId, Integer userType, String jobCode, Integer nstatus);
}
