/*
 * Binds the generic entity mapper to business-partner records and declares no queries of its own.
 */
package com.obbedex.housekeeping.webbase.module.org.bp.mapper;

import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IBPartnersInfoMapper extends EntityMapper<BPartnersInfoEntity> {
}
