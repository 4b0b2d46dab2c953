/*
 * Declares the pay-type link service: the generic entity data operations plus a lookup of the
 * pay-type links for one organization and org type.
 */
package com.obbedex.housekeeping.basicservice.module.org.link.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;

import java.util.List;

public interface IOrgPayTypeLinkService extends IEntityDataService<OrgPayTypeLinkEntity> {

	List<OrgPayTypeLinkEntity> getOrgPayList(Long orgId,Integer orgType);
}
