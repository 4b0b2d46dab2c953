/*
 * Service contract for business-partner entities that adds nothing beyond the generic
 * IEntityDataService operations.
 */
package com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;

public interface IBPartnersInfoService extends IEntityDataService<BPartnersInfoEntity>{
}
