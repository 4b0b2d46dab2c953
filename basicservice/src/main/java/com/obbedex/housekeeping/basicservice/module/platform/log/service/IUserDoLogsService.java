/*
 * Contract for recording an operation a user performed, together with the caller's IP, a log
 * reason and parameters for that reason.
 */
package com.obbedex.housekeeping.basicservice.module.platform.log.service;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public interface IUserDoLogsService {
	public void addDoLog(OrgUserEntity user,String userIp,LogCommonReasons.ILogReason logReason,Object... params);
}
