/*
 * Declares a mapper for GroupGoodsLinkEntity with no own methods, so every operation comes from
 * EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.product.mapper;

import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IGroupGoodsLinkMapper extends EntityMapper<GroupGoodsLinkEntity>
{

}
