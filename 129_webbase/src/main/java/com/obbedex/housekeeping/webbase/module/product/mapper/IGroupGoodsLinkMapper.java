package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.product.entity.link.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mapper.EntityMapper;

/**
 * Mapper for GroupGoodsLinkEntity, with only the inherited EntityMapper operations.
 */
public interface IGroupGoodsLinkMapper extends EntityMapper<GroupGoodsLinkEntity>
{

}
