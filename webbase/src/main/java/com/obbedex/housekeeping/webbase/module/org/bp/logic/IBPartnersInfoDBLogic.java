/*
 * Adds a single-partner lookup by owning org, org type and name to the generic entity logic for
 * business-partner records.
 */
package com.obbedex.housekeeping.webbase.module.org.bp.logic;

import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IBPartnersInfoDBLogic extends IEntityLogic<BPartnersInfoEntity> {

    BPartnersInfoEntity getbPartnersByName(Long orgId, Integer orgType, String name);
}
