/*
 * Org service layer over OrgPdServiceEntity, adding a name lookup to the generic data operations.
 */
package com.obbedex.housekeeping.basicservice.module.product.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;

import java.util.List;

/**
 * 
 * 机构服务Service描述
 */
public interface IOrgPdServiceService extends IEntityDataService<OrgPdServiceEntity> {
	
	/**
	 * Takes no org type, although IOrgPdServiceDao.findByName also filters on org_type.
	 */
	public List<OrgPdServiceEntity> findByName(Long orgId, String name);
}
