/*
 * Maps department rows, with every operation inherited from the generic entity mapper.
 */
package com.obbedex.housekeeping.webbase.module.org.department.mapper;

import com.obbedex.housekeeping.basicservice.module.org.department.OrgDepartmentEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgDepartmentMapper extends EntityMapper<OrgDepartmentEntity> {
}
