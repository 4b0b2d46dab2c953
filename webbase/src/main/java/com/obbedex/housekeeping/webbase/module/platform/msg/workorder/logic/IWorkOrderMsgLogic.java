/*
 * Logic contract for work-order message entities that adds nothing to IEntityLogic, so callers get
 * only the generic operations.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.workorder.logic;

import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.entity.WorkOrderMsgEntity;

public interface IWorkOrderMsgLogic extends IEntityLogic<WorkOrderMsgEntity> {

}
