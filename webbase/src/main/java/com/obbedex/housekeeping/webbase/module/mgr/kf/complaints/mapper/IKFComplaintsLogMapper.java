package com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 客户投诉日志Mapper
 *
 */
public interface IKFComplaintsLogMapper extends EntityMapper<KFComplaintsLogEntity> {

}
