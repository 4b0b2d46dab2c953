package com.obbedex.housekeeping.webbase.module.org.bp.mapper;

import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BpCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

/**
 * MyBatis mapper for business-partner community links, with only the shared entity methods.
 */
public interface IBpCommunityLinkMapper extends EntityMapper<BpCommunityLinkEntity> {
}
