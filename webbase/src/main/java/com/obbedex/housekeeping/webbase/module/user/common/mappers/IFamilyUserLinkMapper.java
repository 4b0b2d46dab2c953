/*
 * Binds the generic MyBatis entity mapper to FamilyUserLinkEntity and adds no queries beyond the
 * inherited ones.
 */
package com.obbedex.housekeeping.webbase.module.user.common.mappers;

import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IFamilyUserLinkMapper extends EntityMapper<FamilyUserLinkEntity> {

}
