/*
 * Declares the lookup that finds the single pay-type link for an organisation id, organisation
 * type and pay type.
 */
package com.obbedex.housekeeping.webbase.module.org.common.logic;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

public interface IOrgPayTypeLinkDBLogic extends IEntityLogic<OrgPayTypeLinkEntity>
{
    OrgPayTypeLinkEntity getOrgPayType(Long orgId, Integer orgType, Integer payType);
}
