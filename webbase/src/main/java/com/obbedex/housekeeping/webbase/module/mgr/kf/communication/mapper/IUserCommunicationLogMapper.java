package com.obbedex.housekeeping.webbase.module.mgr.kf.communication.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.communication.entity.UserCommunicationLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 用户访问日志mapper
 *
 */
public interface IUserCommunicationLogMapper extends EntityMapper<UserCommunicationLogEntity> {

}
