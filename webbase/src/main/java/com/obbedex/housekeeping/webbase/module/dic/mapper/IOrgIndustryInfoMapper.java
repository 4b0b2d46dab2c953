/*
 * Gives OrgIndustryInfoEntity a data mapper by extending the shared generic EntityMapper, with no
 * methods of its own.
 */
package com.obbedex.housekeeping.webbase.module.dic.mapper;

import com.obbedex.housekeeping.basicservice.module.dic.entity.OrgIndustryInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgIndustryInfoMapper extends EntityMapper<OrgIndustryInfoEntity>{

}
