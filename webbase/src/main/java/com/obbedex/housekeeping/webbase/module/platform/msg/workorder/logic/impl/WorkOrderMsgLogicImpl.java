/*
 * Supplies the work-order message logic entirely through MapperDao, wired by Guice with the
 * work-order message mapper.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.workorder.logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.webbase.common.mybatis.MapperDao;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.entity.WorkOrderMsgEntity;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.logic.IWorkOrderMsgLogic;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.mappers.IWorkOrderMsgMapper;

public class WorkOrderMsgLogicImpl extends MapperDao<WorkOrderMsgEntity> implements IWorkOrderMsgLogic{
    @Inject
    public WorkOrderMsgLogicImpl(IWorkOrderMsgMapper _msgPhoneMapper) {
        super(_msgPhoneMapper, WorkOrderMsgEntity.class);
    }
}
