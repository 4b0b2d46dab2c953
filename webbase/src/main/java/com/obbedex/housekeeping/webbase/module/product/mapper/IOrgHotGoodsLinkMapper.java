/*
 * Declares a mapper for OrgHotGoodsLinkEntity with no own methods, so every operation comes from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.OrgHotGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IOrgHotGoodsLinkMapper extends EntityMapper<OrgHotGoodsLinkEntity>
{

}
