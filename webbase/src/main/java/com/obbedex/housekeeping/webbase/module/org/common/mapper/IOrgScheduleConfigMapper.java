/*
 * Mapper for schedule configuration entities, handed to OrgScheduleConfigDBLogicImpl; it adds
 * nothing to the generic EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.org.common.mapper;

import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgScheduleConfigMapper extends EntityMapper<OrgScheduleConfigEntity>
{
}
