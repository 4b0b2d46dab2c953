package com.obbedex.housekeeping.webbase.module.mgr.kf.communication.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.communication.entity.UserCommunicationLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 用户访问日志DB操作接口
 *
 */
public interface IUserCommunicationLogDBLogic extends IEntityLogic<UserCommunicationLogEntity>{

}
