/*
 * MyBatis mapper for community link entities; it adds no methods to the generic EntityMapper it
 * extends.
 */
package com.obbedex.housekeeping.webbase.module.org.common.mapper;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgCommunityLinkMapper extends EntityMapper<OrgCommunityLinkEntity>
{
}
