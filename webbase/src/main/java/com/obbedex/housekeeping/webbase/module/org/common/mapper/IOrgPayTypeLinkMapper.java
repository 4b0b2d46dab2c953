/*
 * Mapper for pay-type link entities, with nothing beyond the generic EntityMapper;
 * OrgPayTypeLinkDBLogicImpl receives it.
 */
package com.obbedex.housekeeping.webbase.module.org.common.mapper;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgPayTypeLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgPayTypeLinkMapper extends EntityMapper<OrgPayTypeLinkEntity>
{
}
