/*
 * Binds the generic entity mapper to buy-give goods link entities and adds no queries of its own.
 */
package com.obbedex.housekeeping.webbase.module.activity.mapper;

import com.obbedex.housekeeping.basicservice.module.activity.entity.BuyGiveActiveGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IBuyGiveActiveGoodsLinkMapper extends EntityMapper<BuyGiveActiveGoodsLinkEntity>
{
}
