/*
 * Logic contract for user operation logs: besides the generic entity operations from IEntityLogic,
 * addDoLog records one action by a user with its IP, reason and message parameters.
 */
package com.obbedex.housekeeping.webbase.module.platform.log.logic;

import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.module.platform.log.entity.UserDoLogsEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IDoLogLogic extends IEntityLogic<UserDoLogsEntity> {

    void addDoLog(OrgUserEntity user, String userIp, LogCommonReasons.ILogReason logReason, Object... params);
}
