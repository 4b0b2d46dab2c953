package com.obbedex.housekeeping.webbase.module.mgr.kf.complaints.dblogic;

import com.obbedex.housekeeping.basicservice.module.mgr.complaints.entity.KFComplaintsTypeEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * 投诉类型
 *
 */
public interface IKFComplaintsTypeDBLogic extends IEntityLogic<KFComplaintsTypeEntity>{

}
