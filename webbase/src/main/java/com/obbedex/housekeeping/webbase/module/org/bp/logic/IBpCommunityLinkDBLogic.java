package com.obbedex.housekeeping.webbase.module.org.bp.logic;

import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BpCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;

/**
 * Entity logic for the communities a business partner serves.
 */
public interface IBpCommunityLinkDBLogic extends IEntityLogic<BpCommunityLinkEntity> {
}
