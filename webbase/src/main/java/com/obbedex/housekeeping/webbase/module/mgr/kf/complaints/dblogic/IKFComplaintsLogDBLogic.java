package com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsLogEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 客户投诉日志
 *
 */
public interface IKFComplaintsLogDBLogic extends IEntityLogic<KFComplaintsLogEntity>{

}
