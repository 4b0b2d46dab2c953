package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.link.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mapper.EntityMapper;

/**
 * Mapper for OrgHotGoodsLinkEntity, with only the inherited EntityMapper operations.
 */
public interface IOrgHotGoodsLinkMapper extends EntityMapper<OrgHotGoodsLinkEntity>
{

}
