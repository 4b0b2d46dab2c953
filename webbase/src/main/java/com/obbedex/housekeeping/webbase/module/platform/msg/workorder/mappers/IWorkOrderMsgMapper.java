/*
 * Mapper for work-order message entities with only inherited EntityMapper operations;
 * WorkOrderMsgLogicImpl hands it to MapperDao.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.workorder.mappers;

import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.entity.WorkOrderMsgEntity;

public interface IWorkOrderMsgMapper extends EntityMapper<WorkOrderMsgEntity> {

}
