/*
 * Adds a department lookup by owning org id, org type and name on top of the generic entity
 * operations.
 */
package com.obbedex.housekeeping.webbase.module.org.department.logic;

import com.obbedex.housekeeping.basicservice.module.org.department.OrgDepartmentEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrgDepartmentDBLogic extends
	IEntityLogic<OrgDepartmentEntity>{


	/**
	 * get by name
	 * @param name
	 * @return
	 */
	public abstract OrgDepartmentEntity getOrgDepartment(Long orgId, Integer orgType, String name);

}
