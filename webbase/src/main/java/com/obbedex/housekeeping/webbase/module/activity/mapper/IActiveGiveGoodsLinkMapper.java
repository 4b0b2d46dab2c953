/*
 * Declares the mapper for ActivityRewardGoodsLinkEntity rows; it adds no methods, so every
 * operation it offers comes from EntityMapper.
 */
package com.obbedex.housekeeping.webbase.module.activity.mapper;

import com.obbedex.housekeeping.basicservice.module.activity.entity.link.ActivityRewardGoodsLinkEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.EntityMapper;

public interface IActiveGiveGoodsLinkMapper extends EntityMapper<ActivityRewardGoodsLinkEntity> {
}
