package com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.mapper;

import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsTypeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * 投诉类型Mapper
 *
 */
public interface IKFComplaintsTypeMapper extends EntityMapper<KFComplaintsTypeEntity> {

}
