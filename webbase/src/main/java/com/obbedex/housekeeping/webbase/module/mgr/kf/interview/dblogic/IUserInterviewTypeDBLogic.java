package com.obbedex.housekeeping.webbase.module.mgr.kf.interview.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.interview.entity.UserInterviewTypeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 用户访问类型对象db操作
 *
 */
public interface IUserInterviewTypeDBLogic extends IEntityLogic<UserInterviewTypeEntity>{


}
